/*
 * Appends timestamped lines to a text log file inside the plugin data folder; the on/off switch
 * and file path are read once from plugin config at construction. Every file write goes through
 * log(String). That method opens the file in append mode on each call and holds one shared
 * ReentrantLock, so lines from concurrent callers never interleave. The tagged helpers (action,
 * chest, player) only build a line and delegate to it, while error and warn also echo to the
 * plugin logger. rotateLogs archives an oversized file under a time-based name and recreates an
 * empty one.
 */
package dratanex.chessure.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LoggerManager {
    private final JavaPlugin plugin;
    private final boolean enableLogs;
    private final File logFile;
    /**
     * Guards both file access and the SimpleDateFormat below, which is not thread-safe and so is
     * only used while this lock is held.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LoggerManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // Logging defaults to on, and the path defaults to logs/chessure.log resolved against the
        // data folder.
        this.enableLogs = plugin.getConfig().getBoolean("logging.enable-logs", true);
        String logFilePath = plugin.getConfig().getString("logging.log-file", "logs/chessure.log");
        this.logFile = new File(plugin.getDataFolder(), logFilePath);

        // With logging disabled no file or directory is created, and every log method returns
        // early.
        if (enableLogs) {
            initializeLogFile();
        }
    }

    private void initializeLogFile() {
        lock.lock();
        try {
            // mkdirs creates every missing directory level of the configured path, so a nested
            // path such as logs/sub/x.log works.
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (IOException e) {
            // A failure is only reported to the plugin logger; construction still completes.
            plugin.getLogger().severe("No se pudo crear el archivo de log: " + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    public void log(String message) {
        // Checked before taking the lock so disabled logging costs nothing.
        if (!enableLogs) return;

        lock.lock();
        try {
            // The writer is opened in append mode and closed by try-with-resources on every call,
            // so each line is flushed to disk before the lock is released.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                String timestamp = dateFormat.format(new Date());
                String logMessage = String.format("[%s] %s", timestamp, message);
                writer.write(logMessage);
                writer.newLine();
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Error al escribir en el log: " + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    public void log(String action, Location location, String details) {
        if (!enableLogs) return;

        // A location in world "world" at block 10, 64, -5 becomes "world,10,64,-5"; a null
        // location is written as "null".
        String locationStr = location != null ?
                String.format("%s,%d,%d,%d",
                        location.getWorld().getName(),
                        location.getBlockX(),
                        location.getBlockY(),
                        location.getBlockZ()) : "null";

        // The action is upper-cased, so action "open" yields "[OPEN] Location: ... | Details:
        // ...", and log() then adds the timestamp in front.
        log(String.format("[%s] Location: %s | Details: %s",
                action.toUpperCase(),
                locationStr,
                details));
    }

    /**
     * Unlike the helpers, error and warn always reach the plugin logger, even when file logging is
     * disabled.
     */
    public void error(String message) {
        log("[ERROR] " + message);
        plugin.getLogger().severe(message);
    }

    public void error(String context, Exception e) {
        String errorMsg = String.format("%s: %s", context, e.getMessage());
        log("[ERROR] " + errorMsg);
        plugin.getLogger().severe(errorMsg);
        // Prints the stack trace to standard error in addition to the one-line message.
        e.printStackTrace();
    }

    public void warn(String message) {
        log("[WARN] " + message);
        plugin.getLogger().warning(message);
    }

    public void debug(String message) {
        // The config is read on each call, so toggling logging.debug takes effect without a
        // restart; the line is still dropped when file logging is off.
        if (plugin.getConfig().getBoolean("logging.debug", false)) {
            log("[DEBUG] " + message);
        }
    }

    // Logging específico para eventos de cofres
    public void logChestEvent(String eventType, Location location, String details) {
        if (!enableLogs) return;

        // Same world,x,y,z format as log(action, location, details), but the tag is prefixed with
        // CHEST-.
        String locStr = location != null ?
                String.format("%s,%d,%d,%d",
                        location.getWorld().getName(),
                        location.getBlockX(),
                        location.getBlockY(),
                        location.getBlockZ()) : "null";

        log(String.format("[CHEST-%s] Location: %s | %s",
                eventType.toUpperCase(),
                locStr,
                details));
    }

    // Logging para acciones de usuario
    public void logAction(String action, Player player, Location location, String details) {
        if (!enableLogs) return;

        String playerName = player != null ? player.getName() : "null";
        // A missing world becomes "null" inside the string, and a missing location becomes four
        // null fields so the column count stays the same.
        String worldName = (location != null && location.getWorld() != null) ? location.getWorld().getName() : "null";
        String locString = location != null ?
            String.format("%s,%d,%d,%d",
                    worldName,
                    location.getBlockX(),
                    location.getBlockY(),
                    location.getBlockZ()) : "null,null,null,null";

        String logMessage = String.format("[ACTION-%s] Player: %s | Location: %s | Details: %s",
                action.toUpperCase(),
                playerName,
                locString,
                details);

        log(logMessage);
    }

    // Logging para acciones de jugador
    public void logPlayerAction(Player player, String action, Location location, String details) {
        if (!enableLogs) return;

        String playerName = player != null ? player.getName() : "null";
        String locStr = location != null ?
                String.format("%s,%d,%d,%d",
                        location.getWorld().getName(),
                        location.getBlockX(),
                        location.getBlockY(),
                        location.getBlockZ()) : "null";

        log(String.format("[PLAYER-%s] User: %s | Location: %s | %s",
                action.toUpperCase(),
                playerName,
                locStr,
                details));
    }

    // Rotar logs
    public void rotateLogs() {
        // Checked without the lock; the size test below runs under it.
        if (!enableLogs || !logFile.exists()) return;

        lock.lock();
        try {
            // The comparison is strict, so a file of exactly 10485760 bytes is not rotated.
            if (logFile.length() > 10 * 1024 * 1024) { // 10MB
                // The archive sits next to the log file and is named from the current time at
                // second resolution.
                String archiveName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
                        .format(new Date()) + ".log";
                File archive = new File(logFile.getParentFile(), archiveName);
                logFile.renameTo(archive);
                // The lock is reentrant, so initializeLogFile can take it again while this method
                // already holds it.
                initializeLogFile();
            }
        } finally {
            lock.unlock();
        }
    }
}
