/*
 * Builds the top-level menu and dispatches its three buttons to chest creation, the chest list or
 * the maintenance toggle. The maintenance button's lore reads ChestManager's current mode each
 * time the menu is built, which is why the toggle reopens the menu afterwards.
 */
package dratanex.chessure.menu;

import dratanex.chessure.ChestManager;
import dratanex.chessure.util.ChatUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MainMenu {

    private static final String TITLE = "&6Chessure Menu";
    
    public static void openMainMenu(Player player) {
        Inventory inv = MenuUtil.createInventory(player, 27, TITLE);
        inv.setItem(11, MenuUtil.createMenuItem(Material.CHEST, "&aCreate Chest", "&7Create a new regenerating chest"));
        inv.setItem(13, MenuUtil.createMenuItem(Material.BOOK, "&eManage Chests", "&7View and edit your chests"));
        inv.setItem(15, MenuUtil.createMenuItem(Material.REDSTONE, "&cMaintenance Mode", 
            "&7Current: " + (ChestManager.isMaintenanceMode() ? "&aON" : "&cOFF"), 
            "&7Toggle maintenance mode"));
        MenuUtil.openMenu(player, inv);
    }
    
    public static void handleMainMenuClick(Player player, ItemStack clickedItem, InventoryClickEvent event) {
        event.setCancelled(true);
        // Buttons are matched by their color-translated display names, so these labels must equal
        // those set in openMainMenu.
        String itemName = clickedItem.getItemMeta().getDisplayName();
        
        if (itemName.equals(ChatUtil.chat("&aCreate Chest"))) {
            ChestCreationMenu.openChestCreationMenu(player);
        } else if (itemName.equals(ChatUtil.chat("&eManage Chests"))) {
            ChestListMenu.openChestListMenu(player);
        } else if (itemName.equals(ChatUtil.chat("&cMaintenance Mode"))) {
            toggleMaintenanceMode(player);
        }
    }
    
    private static void toggleMaintenanceMode(Player player) {
        // Without chessure.admin the mode stays as it is and the menu is not rebuilt.
        if (!player.hasPermission("chessure.admin")) {
            player.sendMessage(ChatUtil.chat("&cNo permission!"));
            return;
        }
        
        // The new value comes from ChestManager's current mode, not from the lore shown, so
        // clicking in an older copy of the menu still flips the real state.
        boolean newMode = !ChestManager.isMaintenanceMode();
        ChestManager.setMaintenanceMode(newMode);
        player.sendMessage(ChatUtil.chat("&aMaintenance mode " + (newMode ? "enabled" : "disabled") + "!"));
        openMainMenu(player); // Refresh menu
    }
}
