/*
 * Formats seconds as minutes and seconds, so 125 gives "2m 5s".
 */
package dratanex.chessure.util;

public class TimeManager {

    public static String convertSecondsToReadableFormat(long seconds) {
        return (seconds / 60) + "m " + (seconds % 60) + "s";
    }
}
