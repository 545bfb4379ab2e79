/*
 * Bukkit listener that controls chests registered with ChestManager. It applies permission checks
 * and maintenance mode to opening, editing, breaking and picking up those chests, and lets a
 * player move a chest elsewhere. On sneak-left-click the chest's timer is paused, and the chest
 * becomes a named chest item. The static items and chests maps remember that item and the old
 * location under the chest's name. When a placed item is similar to a remembered one, the config
 * items for the old location go into the new chest. The config section is then moved to the new
 * key and the hologram follows. Ops get an update check on join.
 */
package dratanex.chessure.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import dratanex.chessure.Chessure;
import dratanex.chessure.ChestManager;
import dratanex.chessure.Hologramas.HologramManager;
import dratanex.chessure.particles.ParticleUsage;
import dratanex.chessure.util.ChatUtil;
import dratanex.chessure.util.ItemBuilder;
import dratanex.chessure.util.TimeManager;
import dratanex.chessure.util.UpdateChecker;
import dratanex.chessure.util.permission.Permissions;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerChestInteractEvent implements Listener {

    private final Chessure plugin;
    /**
     * Keyed weakly by Player, so an entry disappears once the Player object is no longer
     * referenced elsewhere. It is static, so every listener instance shares it, and getPlayerChest
     * reads it.
     */
    private static final Map<Player, Chest> playerChestMap = new WeakHashMap<>();
    /**
     * Keyed by the chest's configured display name, so two chests with the same name overwrite
     * each other's pending entry.
     */
    private static final Map<String, ItemStack> items = new HashMap<>();
    /**
     * Holds the pre-removal location under the same name as items; both entries are written
     * together and removed together.
     */
    private static final Map<String, Location> chests = new HashMap<>();

    public PlayerChestInteractEvent(Chessure plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (player.isOp()) {
            UpdateChecker.checkForUpdates(player);
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        try {
            Player player = event.getPlayer();
            Action action = event.getAction();
            Block block = event.getClickedBlock();
    
            // Blocks outside ChestManager.CHEST_TYPES are ignored before any state lookup.
            if (block == null || !ChestManager.CHEST_TYPES.contains(block.getType())) {
                return;
            }
    
            Chest chest = getChestFromBlock(block);
            if (chest == null) {
                return;
            }
    
            Location chestLocation = chest.getLocation();
            // Registered chests get the full permission and regeneration handling; unregistered
            // ones only get the maintenance timer pause.
            if (ChestManager.isChestCreated(chestLocation)) {
                handleRegisteredChestInteraction(player, chest, chestLocation, action, event);
            } else {
                handleUnregisteredChestInteraction(player, chest, chestLocation, action, event);
            }
        } catch (Exception e) {
            Chessure.logger.error("Error in player interact event: " + e.getMessage());
        }
    }

    private void handleRegisteredChestInteraction(Player player, Chest chest, Location chestLocation,
            Action action, PlayerInteractEvent event) {
        // Maintenance mode blocks every action on a registered chest unless the player has the
        // maintenance permission. Cancelling the event also stops the chest from opening.
        if (ChestManager.isMaintenanceMode() && !Permissions.hasPermission(player, Permissions.PERMISSION_MAINTENANCE)) {
            player.sendMessage(ChatUtil.chat(plugin.getConfig().getString("messages.maintenance-active")));
            event.setCancelled(true);
            return;
        }

        // Sneak plus right-click goes to the edit branch, and sneak plus left-click goes to
        // removal. Everything else, including plain clicks, takes the normal open path.
        if (action == Action.RIGHT_CLICK_BLOCK && player.isSneaking()) {
            handleAdminInteraction(player, chest, event);
        } else if (action == Action.LEFT_CLICK_BLOCK && player.isSneaking()) {
            handleChestRemoval(player, chest, chestLocation, event);
        } else {
            handleNormalChestInteraction(player, chest, chestLocation, event);
        }
    }

    private void handleAdminInteraction(Player player, Chest chest, PlayerInteractEvent event) {
        // Editing requires both the admin and the edit permission.
        boolean hasEditPermission = Permissions.hasPermission(player, Permissions.PERMISSION_ADMIN)
                && Permissions.hasPermission(player, Permissions.PERMISSION_EDIT);

        if (hasEditPermission) {
            // A player holding the maintenance permission passes the earlier check, so maintenance
            // is tested again here. In that case the chest is not recorded for the player.
            if (ChestManager.isMaintenanceMode()) {
                player.sendMessage(ChatUtil.chat(plugin.getConfig().getString("messages.maintenance-active")));
            } else {
                // Records the chest so getPlayerChest can return it later; the player is pointed
                // to the menu command.
                playerChestMap.put(player, chest);
                player.sendMessage(ChatUtil
                        .chat("{prefix} &4These options are under maintenance. Please try with /css menu"));
            }
            // The event is cancelled in every branch, so a sneak-right-click never opens the chest
            // inventory.
            event.setCancelled(true);
        } else {
            player.sendMessage(ChatUtil.chat("&cNo tienes permiso para editar cofres."));
            event.setCancelled(true);
        }
    }

    private void handleChestRemoval(Player player, Chest chest, Location chestLocation, PlayerInteractEvent event) {
        if (!Permissions.hasPermission(player, Permissions.PERMISSION_REMOVE)) {
            player.sendMessage(ChatUtil.chat("&cNo tienes permiso para editar cofres."));
            event.setCancelled(true);
            return;
        }

        // The timer is paused by chest name before the check. If the location still does not
        // report as paused, removal is refused and the block stays.
        ChestManager.pauseChestTimer(ChestManager.getChestName(chestLocation));
        if (!ChestManager.isChestPaused(chestLocation)) {
            player.sendMessage(ChatUtil.chat("&cEste cofre no puede ser modificado, necesitas pausar el tiempo."));
            event.setCancelled(true);
            return;
        }

        // The hologram and particles are cleared while the old location is still valid, before the
        // block turns to air.
        HologramManager.hideHologram(chestLocation);
        ParticleUsage.stopParticlesAtLocation(chestLocation);
        
        // Looks up the name under "chests.<world,x,y,z>.name" in the menu config, with a fallback
        // name if it is missing.
        String chestName = Chessure.menu.getConfig()
                .getString("chests." + locationToString(chestLocation) + ".name", "&6Cofre Desconocido");
        
        // Remembering the item and the old location under the name lets onPlayerPlaceItem
        // recognise the item and find the old config section.
        ItemStack customItem = createCustomChestItem(chestName);
        items.put(chestName, customItem);
        chests.put(chestName, chestLocation);
        
        player.getInventory().addItem(customItem);
        // Items later put into the new chest come from the config item list for the old location,
        // not from this block.
        chestLocation.getBlock().setType(Material.AIR);
        event.setCancelled(true);
        player.sendMessage(ChatUtil.chat("&aHas recibido un cofre. El holograma y las partículas han sido eliminados."));
        
        Chessure.logger.logAction("CHEST-REMOVAL", player, chestLocation, 
            "Chest removed: " + chestName);
    }

    private void handleNormalChestInteraction(Player player, Chest chest, Location chestLocation, PlayerInteractEvent event) {
        if (!Permissions.hasPermission(player, Permissions.PERMISSION_OPEN)) {
            player.sendMessage(ChatUtil.chat("&cNo tienes permiso para abrir cofres especiales."));
            event.setCancelled(true);
            return;
        }

        // An empty chest is handled as a regeneration request and does not open. A non-empty one
        // opens normally, and the open is logged as a loot.
        if (isChestEmpty(chest)) {
            handleEmptyChestInteraction(player, chestLocation);
            event.setCancelled(true);
        } else {
            Chessure.logger.logAction("CHEST-LOOT", player, chestLocation, "Player looted chest");
        }
    }

    private void handleEmptyChestInteraction(Player player, Location chestLocation) {
        // When the chest is ready, it is regenerated and the hologram shows completion. The
        // regen-start message has {location} replaced by the world,x,y,z key.
        if (ChestManager.isReadyToRegen(chestLocation)) {
            ChestManager.regenerateChest(chestLocation);
            String chestName = ChatUtil
                    .chat(Chessure.menu.getConfig()
                    .getString("chests." + ChestManager.locationToString(chestLocation) + ".name"));
            HologramManager.setRegenCompleteHologram(chestLocation, chestName);
            player.sendMessage(ChatUtil.chat(Chessure.config.getConfig()
                    .getString("messages.regen-start")
                    .replace("{location}", ChestManager.locationToString(chestLocation))));
            Chessure.logger.logAction("CHEST-REGEN", player, chestLocation, "Chest regenerated");
        } else {
            long timeRemainingSeconds = ChestManager.getTimeRemaining(chestLocation);
            // The remaining seconds are split for the message, so 125 seconds gives minutes "2"
            // and seconds "5", shown as 2m 5s.
            String minutes = String.valueOf(timeRemainingSeconds / 60);
            String seconds = String.valueOf(timeRemainingSeconds % 60);

            String chestEmptyMessage = Chessure.config.getConfig()
                    .getString("messages.chest_empty",
                            "&cEl cofre está vacío. Regenerando en {minutes}m {seconds}s.");
            chestEmptyMessage = chestEmptyMessage
                    .replace("{minutes}", minutes)
                    .replace("{seconds}", seconds);
            player.sendMessage(ChatUtil.chat(chestEmptyMessage));
            
            // The readable format is used only for the log line; the player sees the
            // {minutes}/{seconds} message above.
            String formattedTime = TimeManager.convertSecondsToReadableFormat(timeRemainingSeconds);
            Chessure.logger.logAction("CHEST-EMPTY", player, chestLocation, 
                "Time remaining: " + formattedTime);
        }
    }

    private void handleUnregisteredChestInteraction(Player player, Chest chest, Location chestLocation,
            Action action, PlayerInteractEvent event) {
        // Only players with the maintenance permission trigger a timer pause by name here. The
        // event is never cancelled, so the chest opens as usual.
        if (Permissions.hasPermission(player, Permissions.PERMISSION_MAINTENANCE)) {
            String chestName = ChestManager.getChestName(chestLocation);
            ChestManager.pauseChestTimer(chestName);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        try {
            Block block = event.getBlock();
            Player player = event.getPlayer();
            
            // Only plain CHEST blocks are examined here.
            if (block.getType() != Material.CHEST) {
                return;
            }
    
            Location chestLocation = block.getLocation();
            if (ChestManager.isChestCreated(chestLocation)) {
                // With permission the break goes ahead, but drops are suppressed and the hologram
                // and particles at the location are removed.
                if (Permissions.hasPermission(player, Permissions.PERMISSION_BREAK)) {
                    // Prevent any drops
                    event.setDropItems(false);
                    
                    // Handle the special chest removal
                    HologramManager.hideHologram(chestLocation);
                    ParticleUsage.stopParticlesAtLocation(chestLocation);
                    
                    Chessure.logger.logAction("CHEST-BREAK", player, chestLocation, 
                        "Special chest broken");
                } else {
                    // Cancel the event completely if the player doesn't have permission
                    event.setCancelled(true);
                    player.sendMessage(ChatUtil.chat("&cNo puedes romper cofres especiales."));
                }
            }
        } catch (Exception e) {
            Chessure.logger.error("Error in block break event: " + e.getMessage());
        }
    }

    @EventHandler
    public void onPlayerPlaceItem(BlockPlaceEvent event) {
        try {
            Player player = event.getPlayer();
            ItemStack itemInHand = event.getItemInHand();
            Location placedBlockLocation = event.getBlock().getLocation();

            // Check if this is a special chest being placed
            for (Map.Entry<String, ItemStack> entry : items.entrySet()) {
                if (itemInHand.isSimilar(entry.getValue())) {
                    // A player without the place permission has the placement cancelled, and the
                    // remembered entry is kept for a later attempt.
                    if (!Permissions.hasPermission(player, Permissions.PERMISSION_PLACE)) {
                        player.sendMessage(ChatUtil.chat("&cNo tienes permiso para colocar cofres especiales."));
                        event.setCancelled(true);
                        return;
                    }

                    // The remaining steps depend on their order. Config items are read from the
                    // old key before its section is moved and the old key deleted. The old
                    // location is still needed for the hologram key, so the map entries are
                    // cleared last. If the placed block's state is not a Chest, the cast fails and
                    // the catch logs it, and both entries stay.
                    String itemName = entry.getKey();
                    player.sendMessage(ChatUtil.chat("&eHas colocado el cofre especial."));

                    // Remove one chest from player's inventory
                    ItemStack singleItem = itemInHand.clone();
                    // An amount of 1 makes removeItem take exactly one chest from the inventory.
                    singleItem.setAmount(1);
                    player.getInventory().removeItem(singleItem);

                    // Get the placed chest block
                    Chest chest = (Chest) placedBlockLocation.getBlock().getState();

                    // Transfer items from config to the chest
                    transferItemsToChest(chest, itemName, chests.get(itemName));

                    // Update location in configuration
                    updateChestLocationInConfig(chests.get(itemName), placedBlockLocation);

                    // Transfer hologram to new location
                    Location loc = chests.get(itemName);
                    // The old location string (for example "world,10,64,-5") identifies the
                    // hologram to show at the placed block.
                    HologramManager.showHologramAtNewLocation(placedBlockLocation, locationToString(loc));

                    // Clean up maps
                    chests.remove(itemName);
                    // Dropping both entries means the same item will not match again on a later
                    // placement.
                    items.remove(itemName);
                    
                    Chessure.logger.logAction("CHEST-PLACE", player, placedBlockLocation, 
                        "Special chest placed: " + itemName);
                    // Leaving the loop right after removing entries avoids iterating a map changed
                    // during the loop.
                    break;
                }
            }
        } catch (Exception e) {
            Chessure.logger.error("Error in block place event: " + e.getMessage());
        }
    }

    /**
     * Returns without changes when either the chest or the old location is missing.
     */
    private void transferItemsToChest(Chest chest, String itemName, Location fromLocation) {
        // Validate parameters
        if (chest == null || fromLocation == null) {
            return;
        }

        // Try to get items from config
        List<ItemStack> configItems = getItemsFromConfig(fromLocation);

        // Add items to chest if we found any
        if (configItems != null) {
            // getBlockInventory adds only to this block's own inventory, even when the block is
            // half of a double chest.
            configItems.forEach(item -> chest.getBlockInventory().addItem(item));
        }
    }

    /**
     * Builds the same world,x,y,z key as locationToString, then parses the list stored under
     * "chests.<key>.items". The result is never null; it is empty when there is no list or no
     * usable entries.
     */
    private List<ItemStack> getItemsFromConfig(Location location) {
        // Create the location key
        String locationKey = location.getWorld().getName() + "," +
                location.getBlockX() + "," +
                location.getBlockY() + "," +
                location.getBlockZ();

        // Get the items list from config
        List<String> configItems = Chessure.menu.getConfig()
                .getStringList("chests." + locationKey + ".items");

        // Convert config strings back to ItemStacks
        List<ItemStack> itemsList = new ArrayList<>();
        for (String configItem : configItems) {
            try {
                // Second part is the material, third the amount
                String[] parts = configItem.split(":");
                // Entries with fewer than three parts, or with an unknown material name, are
                // skipped silently. A non-numeric amount throws, and the entry is logged as an
                // error and skipped.
                if (parts.length >= 3) {
                    Material material = Material.getMaterial(parts[1]);
                    int amount = Integer.parseInt(parts[2]);
                    if (material != null) {
                        itemsList.add(new ItemStack(material, amount));
                    }
                }
            } catch (Exception e) {
                Chessure.logger.error("Error parsing item from config: " + configItem);
            }
        }

        return itemsList;
    }

    /**
     * Moves a chest's whole config section from the old world,x,y,z key to the new one.
     * getValues(true) copies nested keys, the old key is then cleared, and the config is saved and
     * reloaded into ChestManager.
     */
    private void updateChestLocationInConfig(Location oldLocation, Location newLocation) {
        if (oldLocation == null || newLocation == null) {
            return;
        }

        String oldLocationKey = locationToString(oldLocation);
        String newLocationKey = locationToString(newLocation);

        ConfigurationSection oldChestSection = Chessure.menu.getConfig()
                .getConfigurationSection("chests." + oldLocationKey);

        // If the old location has no section, nothing is moved, saved or logged.
        if (oldChestSection == null) {
            return;
        }

        try {
            Chessure.menu.getConfig().createSection("chests." + newLocationKey, oldChestSection.getValues(true));
            Chessure.menu.getConfig().set("chests." + oldLocationKey, null);

            Chessure.menu.save();
            // Reloading after the save makes ChestManager's chest data reflect the new key.
            ChestManager.loadChestsFromConfig();
            
            Chessure.logger.logChestEvent("CHEST-MOVE", newLocation, 
                "Moved from: " + oldLocationKey);
        } catch (Exception e) {
            Chessure.logger.error("Error updating chest location in config: " + e.getMessage());
        }
    }

    /**
     * A null location or world gives four null fields, matching the placeholder format
     * LoggerManager.logAction uses.
     */
    private String locationToString(Location location) {
        if (location == null || location.getWorld() == null) {
            return "null,null,null,null";
        }
        return location.getWorld().getName() + "," +
                location.getBlockX() + "," +
                location.getBlockY() + "," +
                location.getBlockZ();
    }

    /**
     * The item is identified only by its chest type, display name and lore. Chests sharing a name
     * therefore produce items that isSimilar treats as equal.
     */
    public static ItemStack createCustomChestItem(String name) {
        return new ItemBuilder(Material.CHEST)
                .displayName(ChatUtil.chat(name))
                .lore(ChatUtil.chat("&7Este cofre contiene un poder especial."), ChatUtil.chat("&eHaz click para activarlo."))
                .build();
    }

    private boolean isChestEmpty(Chest chest) {
        // A missing chest or inventory counts as empty.
        if (chest == null || chest.getInventory() == null) {
            return true;
        }

        // Null slots are dropped first, so a fully empty inventory gives an empty stream, and
        // allMatch on it returns true.
        return Arrays.stream(chest.getInventory().getContents())
                .filter(Objects::nonNull)
                .allMatch(item -> item.getType() == Material.AIR);
    }

    public static Chest getPlayerChest(Player player) {
        // Returns null for a player who has never sneak-right-clicked a chest with edit rights, or
        // whose entry has been collected.
        return playerChestMap.get(player);
    }

    public static Chest getChestFromBlock(Block block) {
        // Returns null for a null block or any block whose state is not a Chest.
        if (block == null || !(block.getState() instanceof Chest)) {
            return null;
        }
        return (Chest) block.getState();
    }
}
