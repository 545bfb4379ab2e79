/*
 * Sends debug messages to the server console, but only when debug output was enabled at
 * construction.
 */
package dratanex.chessure.config;

import org.bukkit.Bukkit;

public class DebugManager {
    private final boolean enabled;

    public DebugManager(boolean enabled) {
        this.enabled = enabled;
    }

    public void debug(String message) {
        if (enabled) {
            Bukkit.getConsoleSender().sendMessage("§8[§bDebug§8] §7" + message);
        }
    }
}
