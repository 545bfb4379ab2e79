/*
 * Keeps the runtime state of loot chests, whose definitions live in the menu config under
 * "chests.<world,x,y,z>", and drives their refill cycle. loadChestsFromConfig and registerChest
 * read config entries into an in-memory map of due times. Player clicks go through
 * handleChestInteraction, which refills the chest from its item list once the due time has passed
 * and then restarts the countdown. Timers can be paused, resumed or reset by chest name, and a
 * separate per-player map limits how often each player may loot a given chest. Particles and
 * holograms are restarted around these steps, and all state sits in static maps shared by every
 * caller.
 */
package dratanex.chessure;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import dratanex.chessure.Hologramas.HologramManager;
import dratanex.chessure.particles.ParticleUsage;
import dratanex.chessure.tasks.ChestRegenTask;
import dratanex.chessure.util.ChatUtil;
import dratanex.chessure.util.TimeManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class ChestManager {
    // region Core Fields
    private static final Map<Location, Long> chestRegenTimes = new HashMap<>();
    /**
     * Per-player loot cooldowns: player UUID to chest location to the epoch millisecond before
     * which that player may not loot that chest again.
     */
    private static final Map<UUID, Map<Location, Long>> playerLootCooldowns = new HashMap<>();
    /**
     * A true entry marks a paused timer; while paused, the location has no entry in
     * chestRegenTimes.
     */
    private static final Map<Location, Boolean> chestPauseStatus = new HashMap<>();
    /**
     * Seconds left on a timer at the moment it was paused, read back by resumeChestTimer.
     */
    private static final Map<Location, Long> chestPausedTimeRemaining = new HashMap<>();
    private static final Random random = new Random();
    /**
     * Read once when the class is first loaded, so Chessure.config must already be set up by then;
     * afterwards setMaintenanceMode keeps the field and the stored config in step.
     */
    public static boolean maintenanceMode = Chessure.config.getConfig().getBoolean("chest-regen.maintenance-mode", false);
    // endregion

    private static Map<Location, Long> playerCooldowns;

    /**
     * Block types accepted as chests by isChestCreated and regenerateChest.
     */
    public static final Set<Material> CHEST_TYPES = Set.of(
            Material.CHEST,
            Material.TRAPPED_CHEST,
            Material.ENDER_CHEST
    );

    /**
     * Returns the display name of the chest registered at the location. It falls back to "Cofre"
     * for a null location, a missing entry or a blank name, so callers never receive null or blank
     * text.
     */
    public static String getChestName(Location location) {
        if (location == null) {
            Chessure.logger.error("Attempt to get chest name with null location");
            return "Cofre";
        }
        String locString = getLocationString(location);
        String name = Chessure.menu.getConfig().getString("chests." + locString + ".name", "Cofre");
        if (name == null || name.trim().isEmpty()) {
            Chessure.logger.warn("Empty chest name at location: " + locString);
            return "Cofre";
        }
        return name;
    }

    /**
     * Delegates to HologramManager and only logs a failure instead of rethrowing it, so a hologram
     * error cannot abort the caller.
     */
    public static void loadHolograms() {
        try {
            HologramManager.loadHolograms();
            Chessure.logger.log("Loaded all holograms successfully");
        } catch (Exception e) {
            Chessure.logger.error("Error loading holograms: " + e.getMessage());
        }
    }

    /**
     * Reapplies particles and hologram for one chest after its config entry changed; timers are
     * not touched. The key must use the "world,x,y,z" form from getLocationString. Existing
     * effects are stopped first, so a removed entry leaves no visuals behind and a changed one
     * does not stack a second effect.
     */
    public static void reloadChest(String locationKey) {
        if (locationKey == null || locationKey.isEmpty()) {
            Chessure.logger.error("Attempt to reload chest with null or empty locationKey");
            return;
        }

        Location location = parseLocationFromString(locationKey);
        if (location == null) {
            Chessure.logger.error("Failed to parse location from key in reloadChest: " + locationKey);
            return;
        }

        ParticleUsage.stopParticlesAtLocation(location);
        HologramManager.hideHologram(location);

        ConfigurationSection chestSection = Chessure.menu.getConfig().getConfigurationSection("chests." + locationKey);
        if (chestSection == null) {
            Chessure.logger.logChestEvent("UNLOADED", location, "Chest configuration removed.");
            return;
        }

        // Reactivate particles if enabled in the updated config
        if (chestSection.getBoolean("particles.enabled", false)) {
            String particleName = chestSection.getString("particles.name");
            if (particleName != null && !particleName.isEmpty()) {
                // Continuous defaults to true when the key is absent from the entry.
                boolean continuous = chestSection.getBoolean("particles.continuous", true);
                ParticleUsage.startParticleEffect(location, particleName, continuous);
            }
        }

        // Update hologram
        if (chestSection.getBoolean("hologram", true)) {
            String chestName = chestSection.getString("name", "Chest");
            // Shows the live countdown; for a chest with no timer getTimeRemaining gives -1, which
            // is passed to the formatter unchanged.
            long timeRemaining = getTimeRemaining(location);
            String timeString = TimeManager.convertSecondsToReadableFormat(timeRemaining);
            HologramManager.createHologram(null, location, chestName, timeString);
        }

        Chessure.logger.logChestEvent("RELOADED", location, "Visuals and settings updated.");
    }

    /**
     * Builds timer state for every registered chest. Each key is parsed back into a Location and
     * checked with validateChestState, and entries that fail either step are logged and skipped.
     * An exception on one entry is caught inside the loop, so the remaining entries still load.
     */
    public static void loadChestsFromConfig() {
        try {
            FileConfiguration config = Chessure.menu.getConfig();
            if (!config.contains("chests")) {
                Chessure.logger.log("No chests found in config");
                return;
            }

            ConfigurationSection chestsSection = config.getConfigurationSection("chests");
            if (chestsSection == null) {
                Chessure.logger.warn("Chests section is null in config");
                return;
            }

            for (String key : chestsSection.getKeys(false)) {
                try {
                    Location loc = parseLocationFromString(key);
                    if (loc == null) {
                        Chessure.logger.warn("Invalid location format in config: " + key);
                        continue;
                    }

                    if (!validateChestState(loc)) {
                        Chessure.logger.warn("Skipping invalid chest at location: " + key);
                        continue;
                    }

                    long regenTime = chestsSection.getLong(key + ".regen-time", 600L);
                    // regen-time is in seconds, default 600. getOrDefault keeps a due time already
                    // in memory, so calling this again, as registerChest does, does not restart
                    // running countdowns. Only chests seen for the first time get now plus
                    // regen-time; with the default 600, a new chest is due 600000 ms after
                    // loading.
                    long regenDue = chestRegenTimes.getOrDefault(loc, System.currentTimeMillis() + regenTime * 1000);
                    chestRegenTimes.put(loc, regenDue);
                    ChestRegenTask.addChestForRegen(loc, regenTime);

                    // Restore particle effect
                    if (chestsSection.getBoolean(key + ".particles.enabled", false)) {
                        String particleName = chestsSection.getString(key + ".particles.name");
                        boolean continuous = chestsSection.getBoolean(key + ".particles.continuous", true);
                        // Stopping before starting keeps repeated loads from running two effects
                        // at the same location.
                        ParticleUsage.stopParticlesAtLocation(loc);
                        ParticleUsage.startParticleEffect(loc, particleName, continuous);
                    }

                    Chessure.logger.logChestEvent("LOAD", loc, "Regen time: " + regenTime + "s");
                } catch (Exception e) {
                    Chessure.logger.error("Error loading chest at location " + key + ": " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Chessure.logger.error("Error loading chests from config: " + e.getMessage());
        }
    }

    // region Chest Validation Methods

    public static boolean validateChestState(Location location) {
        // A chest is valid only if its world is loaded, a config entry exists for its key, its
        // name is non-blank and its item list has at least one entry; each failure is logged with
        // its reason.
        if (location == null || location.getWorld() == null) {
            Chessure.logger.error("Invalid location in validateChestState");
            return false;
        }

        String locString = getLocationString(location);
        if (!Chessure.menu.getConfig().contains("chests." + locString)) {
            Chessure.logger.warn("Chest not registered in config: " + locString);
            return false;
        }

        String name = getChestName(location);
        if (name == null || name.trim().isEmpty()) {
            Chessure.logger.warn("Chest has empty name: " + locString);
            return false;
        }

        List<String> items = Chessure.menu.getConfig().getStringList("chests." + locString + ".items");
        if (items == null || items.isEmpty()) {
            Chessure.logger.warn("Chest has no items: " + locString);
            return false;
        }

        return true;
    }

    // endregion

    public static boolean isChestCreated(Location location) {
        // True only when the block is still one of CHEST_TYPES and a config entry exists, so a
        // registered chest whose block was broken or replaced reads as not created.
        if (location == null) return false;
        Block block = location.getBlock();
        if (!CHEST_TYPES.contains(block.getType())) return false;
        return Chessure.menu.getConfig().contains("chests." + getLocationString(location));
    }

    public static boolean isMaintenanceMode() {
        return maintenanceMode;
    }

    /**
     * Updates the field, writes the flag to the plugin config and saves it. If the save fails, the
     * IOException is rethrown unchecked after the field and in-memory config have already changed,
     * and the log line is not written.
     */
    public static void setMaintenanceMode(boolean enabled) {
        maintenanceMode = enabled;
        Chessure.config.getConfig().set("chest-regen.maintenance-mode", enabled);
        try {
            Chessure.config.save();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Chessure.logger.log("Maintenance mode " + (enabled ? "enabled" : "disabled"));
    }

    /**
     * Refills the chest from its configured item list and starts the next countdown. It returns
     * false, with a log entry, for a missing world, a block outside CHEST_TYPES or without an
     * inventory, a missing config section or an empty item list. Any exception is also logged and
     * gives false.
     */
    public static boolean regenerateChest(Location location) {
        if (location == null || location.getWorld() == null) {
            Chessure.logger.error("Attempt to regenerate chest at null location");
            return false;
        }

        try {
            Block block = location.getBlock();
            if (!CHEST_TYPES.contains(block.getType())) {
                Chessure.logger.warn("Block at " + getLocationString(location) + " is not a valid chest");
                return false;
            }

            if (!(block.getState() instanceof InventoryHolder holder)) {
                Chessure.logger.warn("Block at " + getLocationString(location) + " has no inventory to regenerate");
                return false;
            }
            // Clearing first means every refill starts from an empty inventory, so an item whose
            // roll fails stays absent instead of carrying over from the last fill.
            holder.getInventory().clear();

            String locationKey = getLocationString(location);
            ConfigurationSection chestSection = Chessure.menu.getConfig().getConfigurationSection("chests." + locationKey);
            if (chestSection == null) {
                Chessure.logger.warn("No configuration found for chest at " + locationKey);
                return false;
            }

            String chestName = chestSection.getString("name");
            if (chestName == null || chestName.trim().isEmpty()) {
                Chessure.logger.warn("Chest at " + locationKey + " has no name, using default");
                chestName = "Cofre Desconocido";
            }

            List<String> itemSlots = chestSection.getStringList("items");
            if (itemSlots == null || itemSlots.isEmpty()) {
                Chessure.logger.warn("No items configured for chest at " + locationKey);
                return false;
            }

            // Each entry is rolled on its own; a malformed entry is logged inside processItemSlot
            // and does not stop the others.
            for (String itemSlot : itemSlots) {
                processItemSlot(holder.getInventory(), itemSlot);
            }

            long regenTime = chestSection.getLong("regen-time", 600L);
            // The next due time counts from this moment; for example, regen-time 300 gives now
            // plus 300000 ms.
            chestRegenTimes.put(location, System.currentTimeMillis() + regenTime * 1000);
            ChestRegenTask.setRegenCompleteAnnounced(location, true);

            updateHologramAfterRegen(location, chestName);

            if (Chessure.config.getConfig().getBoolean("chest-regen.announce-regen", false)) {
                String defaultMessage = "¡El cofre {chest_name} en {location} ha sido regenerado!";
                // The chest name and the "world,x,y,z" key are substituted into the configured
                // text, or into the built-in default when that key is missing.
                String regenMessage = Chessure.config.getConfig().getString("messages.regen-complete", defaultMessage)
                        .replace("{chest_name}", chestName)
                        .replace("{location}", locationKey);
                Bukkit.getOnlinePlayers().forEach(player ->
                        player.sendMessage(ChatUtil.chat(regenMessage)));
            }

            Chessure.logger.logChestEvent("REGENERATED", location, "Successfully regenerated");
            return true;
        } catch (Exception e) {
            Chessure.logger.error("Error regenerating chest at " + getLocationString(location) + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Switches the hologram to its regen-complete state, then schedules a countdown refresh.
     * Failures are only logged, so regenerateChest still reports success.
     */
    private static void updateHologramAfterRegen(Location location, String chestName) {
        try {
            HologramManager.hideHologram(location);
            HologramManager.setRegenCompleteHologram(location, chestName);

            // The task runs 100 ticks later, about five seconds at the server's normal 20 ticks
            // per second. It only updates the text if, at that point, the chest is still
            // registered and still a chest block.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (isChestCreated(location)) {
                        long timeRemaining = getTimeRemaining(location);
                        String timeString = TimeManager.convertSecondsToReadableFormat(timeRemaining);
                        HologramManager.updateHologramTime(location, timeString);
                    }
                }
            }.runTaskLater(Chessure.instance, 100L);

            Chessure.logger.logChestEvent("HOLOGRAM-UPDATE", location, "Updated after regeneration");
        } catch (Exception e) {
            Chessure.logger.error("Error updating hologram at " + getLocationString(location) + ": " + e.getMessage());
        }
    }

    /**

     * Parses an item definition and, depending on its probability, places the item in the inventory.

     *

     * @param inventory The chest's inventory.

     * @param itemSlot  The string defining the item to add.

     */

    private static void processItemSlot(Inventory inventory, String itemSlot) {

        try {

            if (itemSlot == null || itemSlot.trim().isEmpty()) {

                Chessure.logger.warn("Empty item slot string provided.");

                return;

            }



            int slot;

            String materialName;

            int amount;

            double probability;



            // Try parsing the NEW format first: "slot:material:amount:probability"

            final String[] newFormatParts = itemSlot.split(":");

            // A line with exactly four colon-separated fields is the compact form; for example
            // "3:DIAMOND:2:0.25" gives slot 3, material DIAMOND, amount 2 and probability 0.25.
            // The legacy text "Slot 0: DIAMOND x1 probability 0.5" holds a single colon, splits
            // into two parts and so falls through to the else branch.
            if (newFormatParts.length == 4) {

                slot = Integer.parseInt(newFormatParts[0]);

                materialName = newFormatParts[1];

                amount = Integer.parseInt(newFormatParts[2]);

                probability = Double.parseDouble(newFormatParts[3]);

            } else {

                // If not, try parsing the OLD format: "Slot 0: MATERIAL x1 probability 0.5"

                final String[] oldParts = itemSlot.split(": ");

                // Legacy lines are split at ": ", so the first part holds "Slot N" and the second
                // holds "MATERIAL xN" with an optional " probability P".
                if (oldParts.length < 2) {

                    Chessure.logger.warn("Invalid item format (legacy check failed): " + itemSlot);

                    return;

                }



                // For "Slot 0: DIAMOND x1 probability 0.5" this yields slot 0, material DIAMOND,
                // amount 1 and probability 0.5. A line without " x" makes materialParts[1] throw,
                // and a bad number throws NumberFormatException. Both reach the catch below, and
                // only this entry is skipped.
                slot = Integer.parseInt(oldParts[0].replace("Slot ", "").trim());

                final String[] materialParts = oldParts[1].split(" x");

                materialName = materialParts[0].trim();

                final String[] amountProbParts = materialParts[1].split(" probability ");

                amount = Integer.parseInt(amountProbParts[0].trim());

                // Without a probability suffix the value is 1.0, and since nextDouble is always
                // below 1.0 the item is always placed.
                probability = amountProbParts.length > 1 ? Double.parseDouble(amountProbParts[1].trim()) : 1.0;

            }



            // nextDouble is uniform in [0, 1), so probability 0.25 places the item on roughly one
            // refill in four. A value of 1 or more always places it, and 0 or less never does.
            if (random.nextDouble() < probability) {

                // Matching is case-insensitive because the name is upper-cased before the lookup
                // by enum name.
                final Material material = Material.getMaterial(materialName.toUpperCase());

                if (material != null) {

                    // An out-of-range slot makes setItem throw, which the catch below logs.
                    inventory.setItem(slot, new ItemStack(material, amount));

                } else {

                    // Unknown or legacy material name

                    Chessure.logger.warn("Material not found: '" + materialName + "' in config. It might be an invalid or legacy item name.");

                }

            }

        } catch (Exception e) {

            Chessure.logger.error("Could not process item slot: '" + itemSlot + "'. Error: " + e.getMessage());

        }

    }

    /**
     * Returns true and starts a fresh cooldown when the player has none for this chest or it has
     * expired. Otherwise it sends the remaining time and returns false. The check and the new
     * cooldown happen in one call, so each true result uses up a loot.
     */
    public static boolean canPlayerLoot(Player player, Location location) {
        if (player == null || location == null) {
            Chessure.logger.error("Null player or location in canPlayerLoot");
            return false;
        }

        // Fetches the player's inner map or creates a new one; the put further down stores it
        // back, and that put is what keeps a newly created map.
        playerCooldowns = playerLootCooldowns.getOrDefault(player.getUniqueId(), new HashMap<>());
        long currentTime = System.currentTimeMillis();

        // Check cooldown
        if (playerCooldowns.containsKey(location)) {
            long cooldown = playerCooldowns.get(location);
            if (currentTime < cooldown) {
                long remainingTimeMillis = cooldown - currentTime;
                long remainingTimeSeconds = remainingTimeMillis / 1000;
                String formattedTime = TimeManager.convertSecondsToReadableFormat(remainingTimeSeconds);
                // The minute and second placeholders come from splitting the readable time at
                // spaces and stripping the unit letters; if it read "4m 10s", minutes would be "4"
                // and seconds "10".
                String[] parts = formattedTime.split(" ");
                String minutes = parts[0].replace("m", "");
                String seconds = parts[1].replace("s", "");

                String lootedMessage = Chessure.config.getConfig().getString("messages.chest-looted");
                lootedMessage = lootedMessage.replace("{time_remaining}", formattedTime)
                        .replace("{minutes}", minutes)
                        .replace("{seconds}", seconds);

                player.sendMessage(ChatUtil.chat(lootedMessage));
                Chessure.logger.logAction("LOOT-COOLDOWN", player, location,
                        "Time remaining: " + formattedTime);
                return false;
            }
        }

        // Set new cooldown
        long resetTime = Chessure.config.getConfig().getLong("chest-regen.reset-time", 300L) * 1000;
        // reset-time is in seconds, default 300; for example, a loot at time T blocks this player
        // from the same chest until T plus 300000 ms.
        playerCooldowns.put(location, currentTime + resetTime);
        playerLootCooldowns.put(player.getUniqueId(), playerCooldowns);

        Chessure.logger.logAction("LOOT-ALLOWED", player, location, "Player can loot the chest");
        return true;
    }

    // region Chest Interaction Methods

    public static void handleChestInteraction(Player player, Location location) {
        // A chest counts as registered when it has a running timer or is paused. When it is due,
        // it is refilled and the player is told; if the refill fails, no message is sent.
        // Otherwise the player gets the countdown, which for a paused chest is the frozen
        // remaining time.
        if (player == null || location == null) {
            Chessure.logger.error("Null player or location in handleChestInteraction");
            return;
        }

        // Check if chest is registered
        if (!chestRegenTimes.containsKey(location) && !isChestPaused(location)) {
            player.sendMessage(ChatUtil.chat(Chessure.config.getConfig().getString("messages.no-chest")));
            Chessure.logger.logAction("CHEST-INTERACTION", player, location, "Chest not registered");
            return;
        }

        if (isReadyToRegen(location)) {
            if (!regenerateChest(location)) return;
            player.sendMessage(ChatUtil.chat(
                    Chessure.config.getConfig().getString("messages.regen-start")
                            .replace("{location}", locationToString(location))));
            Chessure.logger.logAction("CHEST-REGEN", player, location,
                    "Chest regeneration started");
        } else {
            long timeRemaining = getTimeRemaining(location);
            String timeString = TimeManager.convertSecondsToReadableFormat(timeRemaining);
            player.sendMessage(ChatUtil.chat(
                    Chessure.config.getConfig().getString("messages.chest-empty")
                            .replace("{time}", timeString)));
            Chessure.logger.logAction("CHEST-EMPTY", player, location,
                    "Time remaining: " + timeString);
        }
    }

    // endregion

    // region Chest Time Management Methods

    public static boolean isReadyToRegen(Location location) {
        // A chest is due when a stored time exists, the clock has reached it and the chest is not
        // paused; a paused chest has no entry in chestRegenTimes anyway.
        if (location == null) return false;
        return chestRegenTimes.containsKey(location) &&
                System.currentTimeMillis() >= chestRegenTimes.get(location) &&
                !isChestPaused(location);
    }

    /**
     * Gives seconds until the next refill, truncated and floored at 0 once due; for example, 90500
     * ms left gives 90. Returns -1 for a null location or a chest with no timer.
     */
    public static long getTimeRemaining(Location location) {
        if (location == null) return -1;
        // Paused timers are removed from chestRegenTimes, so check the pause state first
        if (isChestPaused(location)) return chestPausedTimeRemaining.getOrDefault(location, -1L);
        if (!chestRegenTimes.containsKey(location)) return -1;
        return Math.max(0, (chestRegenTimes.get(location) - System.currentTimeMillis()) / 1000);
    }

    /**
     * Produces the same "world,x,y,z" form from block coordinates as getLocationString, so its
     * output is also a valid config key.
     */
    public static String locationToString(Location location) {
        if (location == null || location.getWorld() == null) return "null,null,null,null";
        return location.getWorld().getName() + "," + location.getBlockX() + "," +
                location.getBlockY() + "," + location.getBlockZ();
    }

    // endregion

    // region Utility Methods

    public static Location parseLocationFromString(String locString) {
        // Reverses getLocationString. It needs exactly four comma-separated parts, a loaded world
        // and integer coordinates, such as "world,10,64,-3"; any failure is logged and returns
        // null instead of throwing.
        if (locString == null || locString.trim().isEmpty()) {
            Chessure.logger.error("Empty location string in parseLocationFromString");
            return null;
        }

        try {
            String[] parts = locString.split(",");
            if (parts.length != 4) {
                Chessure.logger.error("Invalid location format: " + locString);
                return null;
            }

            World world = Bukkit.getWorld(parts[0]);
            if (world == null) {
                Chessure.logger.error("World not found: " + parts[0]);
                return null;
            }

            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);

            return new Location(world, x, y, z);
        } catch (Exception e) {
            Chessure.logger.error("Error parsing location from string: " + locString + " - " + e.getMessage());
            return null;
        }
    }

    /**
     * Builds the key used under "chests." in the config. Fractional positions are reduced to block
     * coordinates, so every point inside one block maps to the same key.
     */
    public static String getLocationString(Location location) {
        if (location == null || location.getWorld() == null) return "null,null,null,null";
        return location.getWorld().getName() + "," + location.getBlockX() + "," +
                location.getBlockY() + "," + location.getBlockZ();
    }

    // endregion

    // region Timer Control Methods

    public static void pauseChestTimer(String nombre) {
        // Only a chest with a running timer can be paused. The remaining seconds are read before
        // the pause flag is set and the map entry removed, because getTimeRemaining would return
        // -1 after either of those steps.
        if (nombre == null || nombre.trim().isEmpty()) {
            Chessure.logger.error("Attempt to pause chest with empty name");
            return;
        }

        Location location = getChestCoordinatesByName(nombre);
        if (location == null) {
            Chessure.logger.error("Chest not found with name: " + nombre);
            return;
        }

        if (!chestRegenTimes.containsKey(location)) {
            Chessure.logger.warn("Chest timer not found at location: " + getLocationString(location));
            return;
        }

        long timeRemaining = getTimeRemaining(location);
        chestPausedTimeRemaining.put(location, timeRemaining);
        chestPauseStatus.put(location, true);
        chestRegenTimes.remove(location);
        Chessure.logger.logChestEvent("TIMER-PAUSED", location,
                "Time remaining: " + timeRemaining + "s");
    }

    public static void resumeChestTimer(String nombre) {
        if (nombre == null || nombre.trim().isEmpty()) {
            Chessure.logger.error("Attempt to resume chest with empty name");
            return;
        }

        Location location = getChestCoordinatesByName(nombre);
        if (location == null) {
            Chessure.logger.error("Chest not found with name: " + nombre);
            return;
        }

        if (!chestPauseStatus.getOrDefault(location, false)) {
            Chessure.logger.warn("Chest timer not paused at location: " + getLocationString(location));
            return;
        }

        long timeRemaining = chestPausedTimeRemaining.get(location);
        // Resuming restarts the countdown from now with the stored seconds; for example, a timer
        // paused with 45 s left becomes due 45000 ms later. The fraction of a second dropped when
        // pausing is not restored.
        chestRegenTimes.put(location, System.currentTimeMillis() + timeRemaining * 1000);
        chestPauseStatus.put(location, false);
        chestPausedTimeRemaining.remove(location);
        Chessure.logger.logChestEvent("TIMER-RESUMED", location,
                "Time remaining: " + timeRemaining + "s");
    }

    /**
     * Restarts the full regen-time countdown from now and clears any pause, whether the timer was
     * running, paused or absent.
     */
    public static void resetChestTimer(String nombre) {
        if (nombre == null || nombre.trim().isEmpty()) {
            Chessure.logger.error("Attempt to reset chest with empty name");
            return;
        }

        Location location = getChestCoordinatesByName(nombre);
        if (location == null) {
            Chessure.logger.error("Chest not found with name: " + nombre);
            return;
        }

        long regenTime = Chessure.menu.getConfig().getLong("chests." + getLocationString(location) + ".regen-time", 600L);
        chestRegenTimes.put(location, System.currentTimeMillis() + regenTime * 1000);
        chestPauseStatus.put(location, false);
        chestPausedTimeRemaining.remove(location);
        Chessure.logger.logChestEvent("TIMER-RESET", location,
                "New regen time: " + regenTime + "s");
    }

    public static boolean isChestPaused(Location location) {
        if (location == null) return false;
        return chestPauseStatus.getOrDefault(location, false);
    }

    // endregion

    // region Chest Location Methods

    public static Location getChestCoordinatesByName(String chestName) {
        // Searches config entries for a name equal to chestName, ignoring case. It returns the
        // first match in key order whose key parses and whose world is loaded. Coordinates parse
        // as doubles, giving values such as 10.0, the same as parseLocationFromString, so the
        // result matches stored map keys.
        if (chestName == null || chestName.trim().isEmpty()) {
            Chessure.logger.error("Attempt to find chest with empty name");
            return null;
        }

        FileConfiguration config = Chessure.menu.getConfig();
        ConfigurationSection chestsSection = config.getConfigurationSection("chests");
        if (chestsSection != null) {
            for (String chestLocation : chestsSection.getKeys(false)) {
                String name = chestsSection.getString(chestLocation + ".name");
                if (name != null && name.equalsIgnoreCase(chestName)) {
                    try {
                        String[] locationParts = chestLocation.split(",");
                        if (locationParts.length != 4) continue;

                        String worldName = locationParts[0];
                        double x = Double.parseDouble(locationParts[1]);
                        double y = Double.parseDouble(locationParts[2]);
                        double z = Double.parseDouble(locationParts[3]);

                        World world = Bukkit.getWorld(worldName);
                        if (world == null) {
                            Chessure.logger.warn("World not found for chest: " + chestName);
                            continue;
                        }

                        return new Location(world, x, y, z);
                    } catch (Exception e) {
                        Chessure.logger.error("Error parsing location for chest: " + chestName + " - " + e.getMessage());
                        continue;
                    }
                }
            }
        }

        Chessure.logger.warn("Chest not found with name: " + chestName);
        return null;
    }

    /**
     * Returns null when no chest has that name or when its block no longer holds an inventory.
     */
    public static InventoryHolder getChestByName(String chestName) {
        Location location = getChestCoordinatesByName(chestName);
        if (location == null) return null;

        if (location.getBlock().getState() instanceof InventoryHolder) {
            return (InventoryHolder) location.getBlock().getState();
        }
        return null;
    }

    // endregion

    // region Chest Registration Methods

    public static boolean registerChest(Location location, String name, long regenTime, List<String> items,
                                        boolean particlesEnabled, String particleName, boolean particlesContinuous,
                                        boolean hologramEnabled) {
        // Writes a new config entry, saves it, then reloads all chests so the new one gets its
        // timer and particles. createSection replaces any entry already at the same key, so
        // registering twice at one location overwrites the earlier settings. A false result means
        // either an argument check failed or an exception was logged.
        if (location == null || location.getWorld() == null) {
            Chessure.logger.error("Attempt to register chest with null location");
            return false;
        }

        if (name == null || name.trim().isEmpty()) {
            Chessure.logger.error("Attempt to register chest with empty name");
            return false;
        }

        if (items == null || items.isEmpty()) {
            Chessure.logger.error("Attempt to register chest with no items");
            return false;
        }

        try {
            String locString = getLocationString(location);
            ConfigurationSection chestSection = Chessure.menu.getConfig().createSection("chests." + locString);

            chestSection.set("name", name);
            chestSection.set("regen-time", regenTime);
            chestSection.set("items", items);

            // Save particle configuration
            ConfigurationSection particlesSection = chestSection.createSection("particles");
            particlesSection.set("enabled", particlesEnabled);
            particlesSection.set("name", particleName);
            particlesSection.set("continuous", particlesContinuous);

            // Set hologram configuration
            chestSection.set("hologram", hologramEnabled);

            // Set chest type
            chestSection.set("type", location.getBlock().getType().toString());

            Chessure.menu.save();

            // Refresh the chests from config to include the new chest's particles
            ChestManager.loadChestsFromConfig();

            Chessure.logger.logChestEvent("REGISTERED", location,
                    "Name: " + name + ", RegenTime: " + regenTime + "s");

            return true;
        } catch (Exception e) {
            Chessure.logger.error("Error registering chest at " + getLocationString(location) +
                    ": " + e.getMessage());
            return false;
        }
    }

    // endregion
}
