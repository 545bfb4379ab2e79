/*
 * Tells a player when the first line of text at the configured update-checker.url differs from the
 * plugin's version. The download runs on an async task, and the message goes back to the main
 * thread through runTask. A blank or unset URL skips the check, and a failed read is only logged.
 */
package dratanex.chessure.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import dratanex.chessure.Chessure;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class UpdateChecker {

    public static void checkForUpdates(Player player) {
        String url = Chessure.config.getConfig().getString("update-checker.url", "");
        if (url == null || url.isBlank()) return;

        String currentVersion = Chessure.instance.getDescription().getVersion();
        // La consulta se hace fuera del hilo principal
        Bukkit.getScheduler().runTaskAsynchronously(Chessure.instance, () -> {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                String latestVersion = line == null ? "" : line.trim();
                // Any difference counts, not only a higher version, so "1.2" found against "1.3"
                // installed also sends the message.
                if (!latestVersion.isEmpty() && !latestVersion.equals(currentVersion)) {
                    Bukkit.getScheduler().runTask(Chessure.instance, () -> player.sendMessage(ChatUtil.chat(
                            "{prefix} &eHay una nueva versión de Chessure: &f" + latestVersion
                                    + " &7(tienes la " + currentVersion + ")")));
                }
            } catch (IOException e) {
                // MalformedURLException is an IOException, so a badly formed URL is logged here as
                // well.
                Chessure.logger.warn("Could not check for updates at " + url + ": " + e.getMessage());
            }
        });
    }
}
