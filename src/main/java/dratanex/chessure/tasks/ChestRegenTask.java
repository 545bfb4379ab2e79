/*
 * Runnable that keeps, for each chest location, the time at which the chest should regenerate, and
 * on each run either regenerates the chests that are due or refreshes their countdown hologram and
 * messages to nearby players. Static methods add chests and save or restore the schedule, and run
 * walks that shared static map. On each entry it skips paused chests, passes due entries to
 * handleRegeneration and passes the rest to handlePendingRegeneration. A static per-location flag
 * records whether the completion message was sent: adding a chest and every pending tick clear it,
 * and a successful regeneration sets it. Per-instance maps limit how often announcements go out,
 * per chest and per player.
 */
package dratanex.chessure.tasks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import dratanex.chessure.Chessure;
import dratanex.chessure.ChestManager;
import dratanex.chessure.Hologramas.HologramManager;
import dratanex.chessure.util.ChatUtil;
import dratanex.chessure.util.TimeManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class ChestRegenTask implements Runnable {
    private final Chessure plugin;
    /**
     * Last time in milliseconds that a countdown announcement was triggered for each chest; it
     * limits announcements to one per announce interval and is cleared when the chest regenerates.
     */
    private final Map<Location, Long> lastAnnouncementTimes = new HashMap<>();
    /**
     * Scheduled regeneration instant, in epoch milliseconds, per chest location; it is static so
     * addChestForRegen and the save and restore accessors can reach it without an instance.
     */
    private static final Map<Location, Long> chestRegenTimes = new HashMap<>();
    /**
     * Weak keys let entries for players no longer referenced elsewhere be dropped; each value is
     * the last time that player got a countdown message.
     */
    private final Map<Player, Long> lastPlayerAnnouncementTimes = new WeakHashMap<>();
    private static final Map<Location, Boolean> regenCompleteAnnounced = new HashMap<>();
    /**
     * Minimum gap between countdown messages to one player, shared across all chests.
     */
    private final long playerAnnouncementCooldown = 30000; // 30 seconds

    public ChestRegenTask(Chessure plugin) {
        this.plugin = plugin;
    }

    public static void addChestForRegen(Location loc, long regenTimeInSeconds) {
        if (loc == null || loc.getWorld() == null) {
            Chessure.logger.error("Attempt to add null location for regeneration");
            return;
        }

        // Example: 120 seconds added at current time T gives T + 120000; putting an existing
        // location replaces its entry and restarts its countdown.
        long regenTimeInMillis = System.currentTimeMillis() + (regenTimeInSeconds * 1000);
        chestRegenTimes.put(loc, regenTimeInMillis);
        setRegenCompleteAnnounced(loc, false);
        Chessure.logger.logChestEvent("ADD-REGEN", loc, 
            "Regen time: " + regenTimeInSeconds + "s (" + 
            TimeManager.convertSecondsToReadableFormat(regenTimeInSeconds) + ")");
    }

    public static boolean isRegenCompleteAnnounced(Location location) {
        return regenCompleteAnnounced.getOrDefault(location, false);
    }

    public static void setRegenCompleteAnnounced(Location location, boolean announced) {
        if (location != null) {
            regenCompleteAnnounced.put(location, announced);
        }
    }

    public static void clearRegenCompleteAnnounced(Location location) {
        if (location != null) {
            regenCompleteAnnounced.remove(location);
        }
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        // Config values are read in seconds and converted to milliseconds; the defaults are a 60 s
        // interval and a 300 s pre-announce window.
        long announceInterval = Chessure.config.getConfig().getLong("chest-regen.announce-interval", 60) * 1000;
        long preAnnounceTime = Chessure.config.getConfig().getLong("chest-regen.pre-announce-time", 300) * 1000;
        boolean preAnnounceEnabled = Chessure.config.getConfig().getBoolean("chest-regen.pre-announce-regen", true);

        // The explicit iterator lets the handlers remove entries during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Location, Long>> iterator = chestRegenTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Location, Long> entry = iterator.next();
            Location loc = entry.getKey();
            long regenTime = entry.getValue();

            try {
                // A paused chest keeps its entry and scheduled time, so a chest resumed after its
                // time has passed regenerates on the next run.
                if (ChestManager.isChestPaused(loc)) {
                    Chessure.logger.logChestEvent("SKIP-PAUSED", loc, "Skipping paused chest");
                    continue;
                }

                if (currentTime >= regenTime) {
                    handleRegeneration(loc, iterator);
                } else {
                    handlePendingRegeneration(loc, currentTime, regenTime, announceInterval, preAnnounceTime, preAnnounceEnabled);
                }
            } catch (Exception e) {
                Chessure.logger.error("Error processing chest at " + ChestManager.getLocationString(loc) + ": " + e.getMessage());
                // Any exception drops the chest from the schedule, so a failing entry is not
                // retried on every run.
                iterator.remove();
            }
        }
    }

    private void handleRegeneration(Location loc, Iterator<Map.Entry<Location, Long>> iterator) {
        // The entry is kept, so regeneration is tried again on each run until maintenance mode
        // ends.
        if (ChestManager.isMaintenanceMode()) {
            Chessure.logger.logChestEvent("REGEN-BLOCKED", loc, "Maintenance mode active");
            return;
        }

        if (!ChestManager.isChestCreated(loc)) {
            Chessure.logger.logChestEvent("REGEN-SKIP", loc, "Chest no longer exists");
            iterator.remove();
            return;
        }

        boolean regenerated = ChestManager.regenerateChest(loc);
        // Clearing the stored time makes the next countdown for this location announce at once,
        // because the 0 default always exceeds the interval.
        lastAnnouncementTimes.remove(loc);

        // If regenerateChest returns false, the entry is still removed below, but no hologram or
        // message is produced.
        if (regenerated && !isRegenCompleteAnnounced(loc)) {
            String chestName = getValidChestName(loc);
            HologramManager.setRegenCompleteHologram(loc, ChatUtil.chat(chestName));
            announceRegenCompleteToNearbyPlayers(loc, chestName);
            setRegenCompleteAnnounced(loc, true);
            Chessure.logger.logChestEvent("REGEN-COMPLETE", loc, "Chest regenerated");
        }

        iterator.remove();
    }

    private void handlePendingRegeneration(Location loc, long currentTime, long regenTime, 
            long announceInterval, long preAnnounceTime, boolean preAnnounceEnabled) {
        // Resetting the flag on every pending tick means the completion announcement fires once
        // when the chest becomes due.
        setRegenCompleteAnnounced(loc, false);
        long timeRemaining = regenTime - currentTime;

        updateHologram(loc, timeRemaining);

        // Example with the defaults: a chest 240000 ms away is inside the 300000 ms window and may
        // announce, while one 400000 ms away only updates its hologram.
        if (preAnnounceEnabled && timeRemaining <= preAnnounceTime) {
            handleAnnouncements(loc, currentTime, timeRemaining, announceInterval);
        }
    }

    private void updateHologram(Location loc, long timeRemaining) {
        try {
            // Integer division truncates, so 59999 ms shows as 59 seconds.
            long secondsRemaining = timeRemaining / 1000;
            String timeString = TimeManager.convertSecondsToReadableFormat(secondsRemaining);
            HologramManager.updateHologramTime(loc, timeString);
        } catch (Exception e) {
            Chessure.logger.error("Error updating hologram at " + ChestManager.getLocationString(loc) + ": " + e.getMessage());
        }
    }

    private void handleAnnouncements(Location loc, long currentTime, long timeRemaining, long announceInterval) {
        // A missing entry defaults to 0, so the first call inside the window always announces.
        long lastAnnouncementTime = lastAnnouncementTimes.getOrDefault(loc, 0L);
        if (currentTime - lastAnnouncementTime >= announceInterval) {
            lastAnnouncementTimes.put(loc, currentTime);
            announceToNearbyPlayers(loc, timeRemaining);
        }
    }

    private String getValidChestName(Location loc) {
        String name = Chessure.menu.getConfig().getString("chests." + ChestManager.getLocationString(loc) + ".name");
        // Missing or blank names from the menu config fall back to "Cofre".
        return (name == null || name.trim().isEmpty()) ? "Cofre" : name;
    }

    private void announceToNearbyPlayers(Location chestLocation, long timeRemaining) {
        long currentTime = System.currentTimeMillis();
        long secondsRemaining = timeRemaining / 1000;
        String timeString = TimeManager.convertSecondsToReadableFormat(secondsRemaining);

        String chestName = ChestManager.getChestName(chestLocation);
        // Without a chest name, the message names the world and block coordinates instead.
        if (chestName == null || chestName.isEmpty()) {
            chestName = chestLocation.getWorld().getName() + " (" + chestLocation.getBlockX() + ", " +
                    chestLocation.getBlockY() + ", " + chestLocation.getBlockZ() + ")";
        }

        String message = Chessure.config.getConfig().getString("messages.chest-regen-time",
                "&aEl cofre {chest_name} se regenerar\u00e1 en {time}.");
        message = ChatUtil.chat(message.replace("{chest_name}", chestName).replace("{time}", timeString));

        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                // The world check comes first because Bukkit's Location.distance throws when the
                // locations are in different worlds; the reach is 50 blocks.
                if (chestLocation.getWorld().equals(player.getWorld()) && chestLocation.distance(player.getLocation()) <= 50) {
                    long lastPlayerAnnouncement = lastPlayerAnnouncementTimes.getOrDefault(player, 0L);
                    // This per-player cooldown comes on top of the per-chest interval, so a player
                    // near two chests gets at most one countdown message every 30 seconds.
                    if (currentTime - lastPlayerAnnouncement >= playerAnnouncementCooldown) {
                        player.sendMessage(message);
                        lastPlayerAnnouncementTimes.put(player, currentTime);
                        Chessure.logger.logAction("ANNOUNCE-PLAYER", player, chestLocation, 
                            "Time remaining: " + timeString);
                    }
                }
            } catch (Exception e) {
                Chessure.logger.error("Error announcing to player " + player.getName() + 
                    " at " + ChestManager.getLocationString(chestLocation) + ": " + e.getMessage());
            }
        }
    }

    private void announceRegenCompleteToNearbyPlayers(Location chestLocation, String chestName) {
        String message = Chessure.config.getConfig().getString("messages.chest-regen-complete",
                "&aEl cofre {chest_name} ha sido regenerado y est\u00e1 listo para ser abierto.");
        message = ChatUtil.chat(message.replace("{chest_name}", chestName));

        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                // Completion messages bypass the per-player cooldown, so every nearby player gets
                // one each time a chest regenerates.
                if (chestLocation.getWorld().equals(player.getWorld()) && chestLocation.distance(player.getLocation()) <= 50) {
                    player.sendMessage(message);
                    Chessure.logger.logAction("REGEN-ANNOUNCE", player, chestLocation, 
                        "Chest regenerated: " + chestName);
                }
            } catch (Exception e) {
                Chessure.logger.error("Error announcing regeneration to player " + player.getName() + 
                    " at " + ChestManager.getLocationString(chestLocation) + ": " + e.getMessage());
            }
        }
    }

    // Public accessor methods for regen times
    public static Map<Location, Long> getChestRegenTimes() {
        return new HashMap<>(chestRegenTimes); // Return a copy to prevent external modification
    }

    /**
     * This replaces the whole schedule but leaves the completion flags and the per-chest
     * announcement times as they were.
     */
    public static void setChestRegenTimes(Map<Location, Long> newRegenTimes) {
        chestRegenTimes.clear();
        chestRegenTimes.putAll(newRegenTimes);
    }
}
