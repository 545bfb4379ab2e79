/*
 * Shows whether a chest's hologram is enabled and flips that flag in the config. Both reading and
 * toggling find the chest's location key by name and use the hologram.enabled value under it. A
 * missing value or an unknown chest counts as disabled. After a toggle the menu is rebuilt so its
 * lore shows the new state.
 */
package dratanex.chessure.menu;

import dratanex.chessure.util.ChatUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class HologramMenu {

    private static final String TITLE = "&6Hologram Settings: &e{name}";
    
    public static void openHologramMenu(Player player, String chestName) {
        Inventory inv = MenuUtil.createInventory(player, 27, TITLE.replace("{name}", chestName));
        boolean enabled = isHologramEnabled(chestName);
        
        inv.setItem(12, MenuUtil.createMenuItem(Material.ENDER_EYE, "&eToggle Hologram", 
            "&7Current: " + (enabled ? "&aEnabled" : "&cDisabled"),
            "&7Click to toggle"));
        
        inv.setItem(14, MenuUtil.createMenuItem(Material.BOOK, "&eEdit Text", 
            "&7Change hologram text"));
        
        inv.setItem(22, MenuUtil.createMenuItem(Material.ARROW, "&cBack", 
            "&7Return to edit menu"));
        
        MenuUtil.openMenu(player, inv);
    }
    
    public static void handleHologramMenuClick(Player player, ItemStack clickedItem, InventoryClickEvent event) {
        event.setCancelled(true);
        String itemName = clickedItem.getItemMeta().getDisplayName();
        // Same title parsing as the other chest menus: the text after ': ' minus its two-character
        // color prefix.
        String chestName = event.getView().getTitle().split(": ")[1].substring(2);
        
        if (itemName.equals(ChatUtil.chat("&eToggle Hologram"))) {
            toggleHologram(player, chestName);
            // Reopening rebuilds the lore from the config value just saved.
            openHologramMenu(player, chestName);
        } else if (itemName.equals(ChatUtil.chat("&eEdit Text"))) {
            player.sendMessage(ChatUtil.chat("&eUse /chessure hologram <text> to change hologram text"));
        } else if (itemName.equals(ChatUtil.chat("&cBack"))) {
            ChestEditMenu.openChestEditMenu(player, chestName);
        }
    }
    
    private static void toggleHologram(Player player, String chestName) {
        String locKey = ChestEditMenu.findChestLocationKey(chestName);
        // An unknown chest name is ignored without a message and without a save.
        if (locKey == null) return;
        
        // Example: a missing flag reads as false, so the first toggle writes true and reports
        // "enabled".
        boolean current = MenuManager.getConfig().getBoolean("chests." + locKey + ".hologram.enabled", false);
        MenuManager.getConfig().set("chests." + locKey + ".hologram.enabled", !current);
        MenuManager.saveConfig();
        
        player.sendMessage(ChatUtil.chat("&aHologram " + (!current ? "enabled" : "disabled") + "!"));
    }
    
    private static boolean isHologramEnabled(String chestName) {
        String locKey = ChestEditMenu.findChestLocationKey(chestName);
        return locKey != null && MenuManager.getConfig().getBoolean("chests." + locKey + ".hologram.enabled", false);
    }
}
