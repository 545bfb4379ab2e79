/*
 * Shows and acts on the settings of one saved chest, found by its display name. The chest is
 * located by scanning the chests config section for an entry whose name matches. That scan gives
 * the location key used by the regen time display and by deletion. The click handler recovers the
 * chest name from the menu title, so the title format and its parsing must stay in step. Each
 * button then hands off to another menu, or deletes the entry and returns to the chest list.
 */
package dratanex.chessure.menu;

import dratanex.chessure.ChestManager;
import dratanex.chessure.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ChestEditMenu {

    private static final String TITLE = "&6Edit Chest: &e{name}";
    
    public static void openChestEditMenu(Player player, String chestName) {
        // The inventory is built before the lookup, but when no chest has this name nothing is
        // opened and the player only gets a message.
        Inventory inv = MenuUtil.createInventory(player, 36, TITLE.replace("{name}", chestName));
        String locKey = findChestLocationKey(chestName);
        
        if (locKey == null) {
            player.sendMessage(ChatUtil.chat("&cChest not found!"));
            return;
        }
        
        inv.setItem(10, MenuUtil.createMenuItem(Material.NAME_TAG, "&eRename Chest", 
            "&7Change the chest name"));
        // A missing regen-time value reads as 0, the default of getInt.
        inv.setItem(12, MenuUtil.createMenuItem(Material.CLOCK, "&eSet Regen Time", 
            "&7Current: " + MenuManager.getConfig().getInt("chests." + locKey + ".regen-time") + "s"));
        inv.setItem(14, MenuUtil.createMenuItem(Material.CHEST, "&eEdit Items", 
            "&7Modify chest contents"));
        inv.setItem(16, MenuUtil.createMenuItem(Material.ENDER_EYE, "&eHologram Settings", 
            "&7Configure hologram"));
        inv.setItem(31, MenuUtil.createMenuItem(Material.BARRIER, "&cDelete Chest", 
            "&7Remove this chest"));
        inv.setItem(35, MenuUtil.createMenuItem(Material.ARROW, "&cBack", 
            "&7Return to chest list"));
        
        MenuUtil.openMenu(player, inv);
    }
    
    public static void handleChestEditClick(Player player, ItemStack clickedItem, InventoryClickEvent event) {
        event.setCancelled(true);
        String itemName = clickedItem.getItemMeta().getDisplayName();
        // Takes the text between the first and second ': ' in the open view's title and drops its
        // first two characters, the color prefix before the name in TITLE; a name that itself
        // contains ': ' is cut at that point.
        String chestName = event.getView().getTitle().split(": ")[1].substring(2);
        // May be null when no entry has this name; only the delete branch checks for that.
        String locKey = findChestLocationKey(chestName);
        
        if (itemName.equals(ChatUtil.chat("&eRename Chest"))) {
            ChestNameAnvilMenu.openAnvilMenu(player);
        } else if (itemName.equals(ChatUtil.chat("&eSet Regen Time"))) {
            RegenTimeMenu.openRegenTimeMenu(player, chestName);
        } else if (itemName.equals(ChatUtil.chat("&eEdit Items"))) {
            // A null result from ChestManager passes the cast and is answered by the items menu
            // with a message.
            ChestItemsMenuHandler.openChestItemsMenu(player, (Chest) ChestManager.getChestByName(chestName));
        } else if (itemName.equals(ChatUtil.chat("&eHologram Settings"))) {
            HologramMenu.openHologramMenu(player, chestName);
        } else if (itemName.equals(ChatUtil.chat("&cDelete Chest"))) {
            handleDeleteChest(player, chestName, locKey);
        } else if (itemName.equals(ChatUtil.chat("&cBack"))) {
            ChestListMenu.openChestListMenu(player);
        }
    }
    
    /**
     * Permission is checked before existence, so a player without chessure.delete gets the
     * permission message even for an unknown chest.
     */
    private static void handleDeleteChest(Player player, String chestName, String locKey) {
        if (!player.hasPermission("chessure.delete")) {
            player.sendMessage(ChatUtil.chat("&cNo permission!"));
            return;
        }
        if (locKey == null) {
            player.sendMessage(ChatUtil.chat("&cChest not found!"));
            return;
        }
        
        parseLocation(locKey);
        
        // Setting the section to null removes the whole entry, name, regen time, items and
        // hologram settings together, before the save and the reload of that key.
        MenuManager.getConfig().set("chests." + locKey, null);
        MenuManager.saveConfig();
        ChestManager.reloadChest(locKey);
        
        player.sendMessage(ChatUtil.chat("&aChest deleted successfully!"));
        ChestListMenu.openChestListMenu(player);
    }
    
    /**
     * Returns the first key whose name matches exactly, case included; with duplicate names the
     * earlier key in the section's order wins, and null means there is no chests section or no
     * match.
     */
    public static String findChestLocationKey(String chestName) {
        ConfigurationSection chests = MenuManager.getConfig().getConfigurationSection("chests");
        if (chests == null) return null;
        
        for (String key : chests.getKeys(false)) {
            if (chestName.equals(chests.getString(key + ".name"))) {
                return key;
            }
        }
        return null;
    }
    
    /**
     * Splits a key such as "world,10,64,-5" into world name and coordinates; a world that is not
     * loaded gives a null world, and a key with fewer than four parts throws.
     */
    public static Location parseLocation(String locKey) {
        String[] parts = locKey.split(",");
        return new Location(
            Bukkit.getWorld(parts[0]),
            Double.parseDouble(parts[1]),
            Double.parseDouble(parts[2]),
            Double.parseDouble(parts[3])
        );
    }
}
