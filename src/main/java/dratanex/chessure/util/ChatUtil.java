/*
 * Replaces {prefix} with the configured prefix (empty when unset), then turns "&" colour codes
 * into Minecraft's section-sign codes.
 */
package dratanex.chessure.util;

import dratanex.chessure.Chessure;

import org.bukkit.ChatColor;

public class ChatUtil {

    public static String chat(String message) {
        String prefix = Chessure.config.getConfig().getString("prefix", "");
        return ChatColor.translateAlternateColorCodes('&', message.replace("{prefix}", prefix));
    }
}
