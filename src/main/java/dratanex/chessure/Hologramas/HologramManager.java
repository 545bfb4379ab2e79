/*
 * Keeps floating text labels above chest blocks and saves each one to a holograms YAML file so it
 * can be rebuilt after a restart. Each label is a stack of invisible marker armor stands, one per
 * text line, and is keyed by world name plus block coordinates. One map holds the stand UUIDs for
 * each key; a second holds the chest name, time text and location for the same key. Every setter
 * first removes whatever label sits at the key, then spawns the new lines upward from a fixed
 * offset, fills both maps and writes the file entry. The stored time text "Regen Complete" or
 * "Looted" tells loadHolograms which kind of label to rebuild; any other value is rebuilt as the
 * regeneration countdown.
 */
package dratanex.chessure.Hologramas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import dratanex.chessure.Chessure;
import dratanex.chessure.ChestManager;
import dratanex.chessure.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

public class HologramManager {

    /**
     * Maps a label key to the UUIDs of its armor stands, bottom line first, in the same order as
     * the config lines that produced them; updateHologramTime relies on that order to pair stand i
     * with message i.
     */
    private static final Map<String, List<UUID>> holograms = new ConcurrentHashMap<>();
    /**
     * Uses the same keys as holograms and keeps the inputs each label was built from, so a label
     * can be refreshed or moved without reading the YAML file back.
     */
    private static final Map<String, HologramData> hologramData = new ConcurrentHashMap<>();

    /**
     * Builds the countdown label from Hologram.message, with {name} and {time} replaced. player
     * may be null, as on the load and move paths, and then only the log is written.
     */
    public static void createHologram(Player player, Location location, String chestName, String time) {
        if (location == null || location.getWorld() == null) {
            Chessure.logger.error("Attempt to create hologram at null location");
            return;
        }

        FileConfiguration config = Chessure.config.getConfig();
        if (!config.getBoolean("Hologram.enabled", true)) {
            if (player != null) {
                player.sendMessage(ChatUtil.chat("&cEl sistema de hologramas está deshabilitado globalmente."));
            }
            Chessure.logger.log("Hologram system is globally disabled");
            return;
        }

        String locationKey = formatLocationKey(location);
        // Must run before spawning: it despawns the previous stands at this key and deletes the
        // key's file entry, which saveHologramToFile writes again below.
        hideHologram(location); // Asegura que no haya hologramas duplicados

        List<String> messages = config.getStringList("Hologram.message");
        if (messages.isEmpty()) {
            messages = Arrays.asList("&e{name}", "&7Regeneración en: &f{time}", "&aDisponible");
            Chessure.logger.warn("Using default hologram messages");
        }

        // The 0.5 offsets centre the label over the block, and the first line sits 1.2 above it.
        // Each line then moves 0.3 higher, so three lines sit at y+1.2, y+1.5 and y+1.8, with the
        // first config line lowest.
        Location hologramLocation = location.clone().add(0.5, 1.2, 0.5);
        List<UUID> hologramUUIDs = new ArrayList<>();

        for (String line : messages) {
            // A line that fails is logged and skipped while the rest still spawn, so the UUID list
            // may hold fewer entries than there are messages.
            try {
                line = ChatUtil.chat(line
                        .replace("{name}", chestName)
                        .replace("{time}", time));
                ArmorStand hologram = spawnHologram(hologramLocation, line);
                hologramUUIDs.add(hologram.getUniqueId());
                hologramLocation.add(0, 0.3, 0);
            } catch (Exception e) {
                Chessure.logger.error("Error creating hologram line at " + locationKey + ": " + e.getMessage());
            }
        }

        // Registered even when no line spawned, so a later hideHologram or updateHologramTime
        // still finds the key.
        holograms.put(locationKey, hologramUUIDs);
        hologramData.put(locationKey, new HologramData(chestName, time, location));
        saveHologramToFile(locationKey, chestName, time, location);
        
        if (player != null) {
            player.sendMessage(ChatUtil.chat("&aHolograma creado en la ubicación: " + locationKey));
        }
        
        Chessure.logger.logChestEvent("HOLOGRAM-CREATE", location, "Lines: " + messages.size() + ", Name: " + chestName);
    }

    /**
     * Writes under a top-level section named by the key, for example "world,10,64,-3". The exact
     * double coordinates are stored, not the block integers used in the key.
     */
    private static void saveHologramToFile(String locationKey, String chestName, String time, Location location) {
        Chessure.holograms.getConfig().set(locationKey + ".world", location.getWorld().getName());
        Chessure.holograms.getConfig().set(locationKey + ".x", location.getX());
        Chessure.holograms.getConfig().set(locationKey + ".y", location.getY());
        Chessure.holograms.getConfig().set(locationKey + ".z", location.getZ());
        Chessure.holograms.getConfig().set(locationKey + ".chestName", chestName);
        Chessure.holograms.getConfig().set(locationKey + ".time", time);
        saveConfig();
    }

    /**
     * Setting the section to null drops the key and all its child values from the YAML.
     */
    private static void removeHologramFromFile(String locationKey) {
        Chessure.holograms.getConfig().set(locationKey, null);
        saveConfig();
    }

    /**
     * A failed save is only logged, not thrown, so callers carry on with in-memory state that may
     * differ from the file.
     */
    private static void saveConfig() {
        try {
            Chessure.holograms.save();
        } catch (IOException e) {
            Chessure.logger.error("Error saving holograms.yml: " + e.getMessage());
        }
    }

    /**
     * Rebuilds every label listed in the file. Each entry has its own try block, so one bad entry
     * is logged and the rest still load.
     */
    public static void loadHolograms() {
        for (String locationKey : Chessure.holograms.getConfig().getKeys(false)) {
            try {
                String worldName = Chessure.holograms.getConfig().getString(locationKey + ".world");
                double x = Chessure.holograms.getConfig().getDouble(locationKey + ".x");
                double y = Chessure.holograms.getConfig().getDouble(locationKey + ".y");
                double z = Chessure.holograms.getConfig().getDouble(locationKey + ".z");
                String chestName = Chessure.holograms.getConfig().getString(locationKey + ".chestName");
                String time = Chessure.holograms.getConfig().getString(locationKey + ".time");

                // If the world is not loaded, the entry is skipped, but it stays in the file for a
                // later load.
                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    Chessure.logger.error("World not found for hologram: " + worldName);
                    continue;
                }

                Location location = new Location(world, x, y, z);
                // The stored time text chooses the kind of label: "Regen Complete" and "Looted"
                // rebuild those fixed labels, and anything else is passed as the countdown time.
                if ("Regen Complete".equals(time)) {
                    setRegenCompleteHologram(location, chestName);
                } else if ("Looted".equals(time)) {
                    setLootedHologram(location, chestName);
                } else {
                    createHologram(null, location, chestName, time);
                }
                
                // In maintenance mode, the label just rebuilt is replaced at once by the
                // maintenance label, which also rewrites the file entry with time "N/A".
                if (ChestManager.isMaintenanceMode()) {
                    setMaintenanceHologram(location);
                }
            } catch (Exception e) {
                Chessure.logger.error("Error loading hologram from file at " + locationKey + ": " + e.getMessage());
            }
        }
        Chessure.logger.log("Loaded all holograms from holograms.yml");
    }

    /**
     * Replaces the label with fixed maintenance text; no placeholders are substituted. The chest
     * name is looked up from ChestManager rather than passed in, and is only stored, not shown.
     */
    public static void setMaintenanceHologram(Location location) {
        if (location == null || location.getWorld() == null) {
            Chessure.logger.error("Attempt to set maintenance hologram at null location");
            return;
        }

        FileConfiguration config = Chessure.config.getConfig();
        if (!config.getBoolean("Hologram.enabled", true)) {
            Chessure.logger.log("Hologram system disabled, skipping maintenance hologram");
            return;
        }

        String locationKey = formatLocationKey(location);
        hideHologram(location);

        List<String> maintenanceMessages = config.getStringList("Hologram.maintenance");
        if (maintenanceMessages.isEmpty()) {
            maintenanceMessages = Arrays.asList("&c&lMANTENIMIENTO", "&7El cofre no está disponible", "&4Vuelve más tarde");
            Chessure.logger.warn("Using default maintenance hologram messages");
        }

        // Starts at 1.5 above the block, higher than the countdown label's 1.2, and still climbs
        // 0.3 per line.
        Location hologramLocation = location.clone().add(0.5, 1.5, 0.5);
        List<UUID> hologramUUIDs = new ArrayList<>();
        
        for (String line : maintenanceMessages) {
            try {
                line = ChatUtil.chat(line);
                ArmorStand hologram = spawnHologram(hologramLocation, line);
                hologramUUIDs.add(hologram.getUniqueId());
                hologramLocation.add(0, 0.3, 0);
            } catch (Exception e) {
                Chessure.logger.error("Error creating maintenance hologram line at " + locationKey + ": " + e.getMessage());
            }
        }

        holograms.put(locationKey, hologramUUIDs);
        String chestName = ChestManager.getChestName(location);
        // "N/A" is stored as the time, and loadHolograms does not treat it as a fixed label type.
        hologramData.put(locationKey, new HologramData(chestName, "N/A", location));
        saveHologramToFile(locationKey, chestName, "N/A", location);
        Chessure.logger.logChestEvent("HOLOGRAM-MAINTENANCE", location, "Maintenance mode activated");
    }

    /**
     * Shows the "regenerated" label with {name} replaced. It stores the time as "Regen Complete"
     * so a reload picks this method again.
     */
    public static void setRegenCompleteHologram(Location location, String chestName) {
        if (location == null || location.getWorld() == null) {
            Chessure.logger.error("Attempt to set regen complete hologram at null location");
            return;
        }

        FileConfiguration config = Chessure.config.getConfig();
        if (!config.getBoolean("Hologram.enabled", true)) {
            Chessure.logger.log("Hologram system disabled, skipping regen complete hologram");
            return;
        }

        String locationKey = formatLocationKey(location);
        hideHologram(location);

        List<String> regenCompleteMessages = config.getStringList("Hologram.regen-complete");
        if (regenCompleteMessages.isEmpty()) {
            regenCompleteMessages = Arrays.asList("&a&lREGENERADO", "&f{name}", "&a¡Listo para saquear!");
            Chessure.logger.warn("Using default regen complete hologram messages");
        }

        Location hologramLocation = location.clone().add(0.5, 1.5, 0.5);
        List<UUID> hologramUUIDs = new ArrayList<>();
        
        for (String line : regenCompleteMessages) {
            try {
                line = ChatUtil.chat(line.replace("{name}", chestName));
                ArmorStand hologram = spawnHologram(hologramLocation, line);
                hologramUUIDs.add(hologram.getUniqueId());
                hologramLocation.add(0, 0.3, 0);
            } catch (Exception e) {
                Chessure.logger.error("Error creating regen complete hologram line at " + locationKey + ": " + e.getMessage());
            }
        }

        holograms.put(locationKey, hologramUUIDs);
        hologramData.put(locationKey, new HologramData(chestName, "Regen Complete", location));
        saveHologramToFile(locationKey, chestName, "Regen Complete", location);
        Chessure.logger.logChestEvent("HOLOGRAM-REGEN-COMPLETE", location, "Chest: " + chestName);
    }

    /**
     * Shows the "looted" label with {name} replaced. It stores the time as "Looted" so a reload
     * picks this method again.
     */
    public static void setLootedHologram(Location location, String chestName) {
        if (location == null || location.getWorld() == null) {
            Chessure.logger.error("Attempt to set looted hologram at null location");
            return;
        }

        FileConfiguration config = Chessure.config.getConfig();
        if (!config.getBoolean("Hologram.enabled", true)) {
            Chessure.logger.log("Hologram system disabled, skipping looted hologram");
            return;
        }

        String locationKey = formatLocationKey(location);
        hideHologram(location);

        List<String> lootedMessages = config.getStringList("Hologram.looted");
        if (lootedMessages.isEmpty()) {
            lootedMessages = Arrays.asList("&c&lSAQUEADO", "&f{name}", "&7Regenerando...");
            Chessure.logger.warn("Using default looted hologram messages");
        }

        Location hologramLocation = location.clone().add(0.5, 1.5, 0.5);
        List<UUID> hologramUUIDs = new ArrayList<>();
        
        for (String line : lootedMessages) {
            try {
                line = ChatUtil.chat(line.replace("{name}", chestName));
                ArmorStand hologram = spawnHologram(hologramLocation, line);
                hologramUUIDs.add(hologram.getUniqueId());
                hologramLocation.add(0, 0.3, 0);
            } catch (Exception e) {
                Chessure.logger.error("Error creating looted hologram line at " + locationKey + ": " + e.getMessage());
            }
        }

        holograms.put(locationKey, hologramUUIDs);
        hologramData.put(locationKey, new HologramData(chestName, "Looted", location));
        saveHologramToFile(locationKey, chestName, "Looted", location);
        Chessure.logger.logChestEvent("HOLOGRAM-LOOTED", location, "Chest: " + chestName);
    }

    /**
     * Does nothing when no label is registered at the key, which lets every setter call it
     * unconditionally. Stands that are already gone or dead are skipped, while the maps and the
     * file entry are still cleared.
     */
    public static void hideHologram(Location location) {
        if (location == null) {
            Chessure.logger.error("Attempt to hide hologram at null location");
            return;
        }

        // A location whose world is null gets the key "null,null,null,null", which is normally not
        // registered, so the call returns early.
        String locationKey = formatLocationKey(location);
        if (!holograms.containsKey(locationKey)) return;

        try {
            for (UUID uuid : holograms.get(locationKey)) {
                // Bukkit.getEntity looks up any loaded entity by UUID, and returns null when the
                // stand is missing or in an unloaded chunk.
                ArmorStand hologram = (ArmorStand) Bukkit.getEntity(uuid);
                if (hologram != null && !hologram.isDead()) {
                    hologram.remove();
                }
            }
            holograms.remove(locationKey);
            hologramData.remove(locationKey);
            removeHologramFromFile(locationKey);
            Chessure.logger.logChestEvent("HOLOGRAM-REMOVE", location, "Hologram removed");
        } catch (Exception e) {
            Chessure.logger.error("Error removing hologram at " + locationKey + ": " + e.getMessage());
        }
    }

    /**
     * Despawns every registered stand, then empties both maps. It also deletes every top-level key
     * in the file, including entries not present in the maps.
     */
    public static void removeAllHolograms() {
        try {
            for (List<UUID> hologramList : holograms.values()) {
                for (UUID uuid : hologramList) {
                    ArmorStand hologram = (ArmorStand) Bukkit.getEntity(uuid);
                    if (hologram != null && !hologram.isDead()) {
                        hologram.remove();
                    }
                }
            }
            holograms.clear();
            hologramData.clear();
            // Deleting keys while iterating the set returned by getKeys assumes that set is
            // separate from the live section.
            Chessure.holograms.getConfig().getKeys(false).forEach(key -> Chessure.holograms.getConfig().set(key, null));
            saveConfig();
            Chessure.logger.log("All holograms removed successfully");
        } catch (Exception e) {
            Chessure.logger.error("Error removing all holograms: " + e.getMessage());
        }
    }

    /**
     * Renames the existing stands in place instead of respawning them. It always uses the
     * countdown lines from Hologram.message, whichever kind of label is currently shown at the
     * key.
     */
    public static void updateHologramTime(Location location, String timeRemaining) {
        if (location == null || timeRemaining == null) {
            Chessure.logger.error("Attempt to update hologram with null location or time");
            return;
        }

        String locationKey = formatLocationKey(location);
        // Both maps are checked: a key can be present in holograms while its data entry is
        // missing, and both are needed to rebuild the text.
        if (!holograms.containsKey(locationKey)) {
            Chessure.logger.log("No hologram found to update at " + locationKey);
            return;
        }

        HologramData data = hologramData.get(locationKey);
        if (data == null) {
            Chessure.logger.warn("No hologram data found for " + locationKey);
            return;
        }

        try {
            // Actualizar directamente el tiempo
            List<String> messages = Chessure.config.getConfig().getStringList("Hologram.message");
            if (messages.isEmpty()) {
                messages = Arrays.asList("&e{name}", "&7Regeneración en: &f{time}", "&aDisponible");
            }

            List<UUID> hologramUUIDs = holograms.get(locationKey);
            // Stand i gets message i, and the loop stops at the shorter list. For example, three
            // stands and two config lines update only the bottom two stands; the top one keeps its
            // old text.
            for (int i = 0; i < hologramUUIDs.size() && i < messages.size(); i++) {
                ArmorStand hologram = (ArmorStand) Bukkit.getEntity(hologramUUIDs.get(i));
                if (hologram != null && !hologram.isDead()) {
                    String line = ChatUtil.chat(messages.get(i)
                            .replace("{name}", data.getChestName())
                            .replace("{time}", timeRemaining));
                    hologram.setCustomName(line);
                }
            }

            // Replaces the record with the new time and rewrites the file entry, so a reload
            // rebuilds the countdown at this time.
            hologramData.put(locationKey, new HologramData(data.getChestName(), timeRemaining, location));
            saveHologramToFile(locationKey, data.getChestName(), timeRemaining, location);
            Chessure.logger.logChestEvent("HOLOGRAM-UPDATE", location, "Updated time to: " + timeRemaining);
        } catch (Exception e) {
            Chessure.logger.error("Error updating hologram time at " + locationKey + ": " + e.getMessage());
        }
    }

    /**
     * Moves a label by rebuilding it as a countdown at newLocation, using the stored name and
     * time, and then removing the old one through its stored location.
     */
    public static void showHologramAtNewLocation(Location newLocation, String oldLocationKey) {
        if (newLocation == null || oldLocationKey == null) {
            Chessure.logger.error("Attempt to move hologram with null location");
            return;
        }

        if (!hologramData.containsKey(oldLocationKey)) {
            Chessure.logger.log("No hologram data found for old location: " + oldLocationKey);
            return;
        }

        try {
            HologramData data = hologramData.get(oldLocationKey);
            // The new label is created before the old one is hidden, so the old stands stay
            // visible until the new ones exist.
            createHologram(null, newLocation, data.getChestName(), data.getTime());
            Location oldLocation = data.getLocation();
            hideHologram(oldLocation);
            Chessure.logger.logChestEvent("HOLOGRAM-MOVE", newLocation, "Moved from: " + oldLocationKey);
        } catch (Exception e) {
            Chessure.logger.error("Error moving hologram from " + oldLocationKey + ": " + e.getMessage());
        }
    }

    /**
     * Invisible, gravity-free marker stands show only their custom name. Being a marker shrinks
     * the hitbox, and together with invulnerability and no collision, players cannot push or break
     * the line.
     */
    private static ArmorStand spawnHologram(Location location, String text) {
        ArmorStand armorStand = location.getWorld().spawn(location, ArmorStand.class);
        armorStand.setVisible(false);
        armorStand.setGravity(false);
        armorStand.setCustomName(text);
        armorStand.setCustomNameVisible(true);
        armorStand.setMarker(true);
        armorStand.setInvulnerable(true);
        armorStand.setCollidable(false);
        return armorStand;
    }

    /**
     * Uses block coordinates, so every point inside one block gives the same key. getBlockX
     * floors, so x 10.7 gives 10 and x -0.5 gives -1.
     */
    private static String formatLocationKey(Location location) {
        if (location == null || location.getWorld() == null) {
            return "null,null,null,null";
        }
        return location.getWorld().getName() + "," + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }

    /**
     * Reverses the key format "world,x,y,z", reading the integer coordinates as doubles. It
     * returns null on empty input, a part count other than four, an unloaded world or a number
     * that fails to parse.
     */
    private static Location parseLocationFromString(String locString) {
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
            
            double x = Double.parseDouble(parts[1]);
            double y = Double.parseDouble(parts[2]);
            double z = Double.parseDouble(parts[3]);
            return new Location(world, x, y, z);
        } catch (Exception e) {
            Chessure.logger.error("Error parsing location from string: " + locString + " - " + e.getMessage());
            return null;
        }
    }

    /**
     * Immutable record of the name, time text and location a label was built from; updates replace
     * it with a new instance instead of changing it.
     */
    private static class HologramData {
        private final String chestName;
        private final String time;
        private final Location location;

        public HologramData(String chestName, String time, Location location) {
            this.chestName = chestName;
            this.time = time;
            this.location = location;
        }

        public String getChestName() {
            return chestName;
        }

        public String getTime() {
            return time;
        }

        public Location getLocation() {
            return location;
        }
    }
}
