/*
 * Lists every saved chest as a clickable chest icon and routes clicks either back to the main menu
 * or to that chest's edit menu.
 */
package dratanex.chessure.menu;

import dratanex.chessure.util.ChatUtil;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ChestListMenu {

    private static final String TITLE = "&6Your Chests";

public static void openChestListMenu(Player player) {
    Inventory inv = MenuUtil.createInventory(player, 54, TITLE);
    
    ConfigurationSection chests = MenuManager.getConfig().getConfigurationSection("chests");
    if (chests == null || chests.getKeys(false).isEmpty()) {
        // Добавляем предмет-заглушку если сундуков нет
        inv.setItem(22, MenuUtil.createMenuItem(Material.BARRIER, "&cNo chests found", 
            "&7Create a chest first!"));
    } else {
        // Entries fill slots 0–52 in the config section's key order; the loop stops when the slot
        // reaches 53, so at most 53 chests are shown and the Back button in slot 53 is never
        // overwritten.
        int slot = 0;
        for (String key : chests.getKeys(false)) {
            if (slot == 53) break;
            String name = chests.getString(key + ".name", "Unnamed Chest");
            inv.setItem(slot++, MenuUtil.createMenuItem(Material.CHEST, "&e" + name, 
                "&7Location: " + key,
                "&7Click to edit"));
        }
    }
    
    // Всегда добавляем кнопку Back
    inv.setItem(53, MenuUtil.createMenuItem(Material.ARROW, "&cBack", 
        "&7Return to main menu"));
    
    MenuUtil.openMenu(player, inv);
}
    
    public static void handleChestListClick(Player player, ItemStack clickedItem, InventoryClickEvent event) {
        event.setCancelled(true);
        String itemName = clickedItem.getItemMeta().getDisplayName();
        
        if (itemName.equals(ChatUtil.chat("&cBack"))) {
            MainMenu.openMainMenu(player);
        } else if (clickedItem.getType() == Material.CHEST) {
            String chestName = itemName.substring(2); // Remove color code
            ChestEditMenu.openChestEditMenu(player, chestName);
        }
    }
}
