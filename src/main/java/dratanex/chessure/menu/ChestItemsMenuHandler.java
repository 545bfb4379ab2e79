/*
 * Shows the stored contents of a registered chest in a 54-slot menu. The top 45 slots mirror the
 * chest's saved item list, and the bottom row holds Save, Clear All and Back buttons. On opening,
 * the saved slot:MATERIAL:amount strings are read from the config into the menu. Save writes slots
 * 0–44 back in the same form and then copies them into the real chest. Clear All only empties the
 * menu, so nothing changes in the config or the chest until Save is clicked.
 */
package dratanex.chessure.menu;

import java.util.ArrayList;
import java.util.List;

import dratanex.chessure.ChestManager;
import dratanex.chessure.events.PlayerChestInteractEvent;
import dratanex.chessure.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ChestItemsMenuHandler {

    private static final String TITLE = "&6Edit Items: &e{name}";

    public static void openChestItemsMenu(Player player, Chest chest) {
        if (chest == null) {
            player.sendMessage(ChatUtil.chat("&cNo chest selected!"));
            return;
        }
        // The name comes from ChestManager by location; an unregistered chest stops here before
        // any menu is built.
        String chestName = ChestManager.getChestName(chest.getLocation());
        if (chestName == null) {
            player.sendMessage(ChatUtil.chat("&cChest not registered!"));
            return;
        }
        
        Inventory inv = MenuUtil.createInventory(player, 54, TITLE.replace("{name}", chestName));
        loadChestItems(player, chest, inv);
        // Buttons are placed after the items are loaded, so they replace any saved entry that
        // names slot 45, 49 or 53.
        inv.setItem(45, MenuUtil.createMenuItem(Material.GREEN_WOOL, "&aSave Items", "&7Save current items to chest"));
        inv.setItem(49, MenuUtil.createMenuItem(Material.RED_WOOL, "&cClear All", "&7Remove all items"));
        inv.setItem(53, MenuUtil.createMenuItem(Material.ARROW, "&cBack", "&7Return to edit menu"));
        MenuUtil.openMenu(player, inv);
    }
    
    /**
     * Each entry is slot:MATERIAL:amount; an entry that is too short, has a non-numeric part or
     * names an unknown material throws, is logged and skipped, and the remaining entries still
     * load, while a zero or negative amount is skipped without a log line.
     */
    private static void loadChestItems(Player player, Chest chest, Inventory inv) {
        String locKey = ChestManager.locationToString(chest.getLocation());
        List<String> itemData = MenuManager.getConfig().getStringList("chests." + locKey + ".items");
        
        for (String data : itemData) {
            try {
                String[] parts = data.split(":");
                int slot = Integer.parseInt(parts[0]);
                Material material = Material.valueOf(parts[1]);
                int amount = Integer.parseInt(parts[2]);
                
                if (material != null && amount > 0) {
                    inv.setItem(slot, new ItemStack(material, amount));
                }
            } catch (Exception e) {
                Bukkit.getLogger().warning("Invalid item data: " + data);
            }
        }
    }
    
    public static void handleItemsMenuClick(Player player, InventoryClickEvent event) {
        // Every click in this menu is cancelled before the button is identified.
        event.setCancelled(true);
        ItemStack clickedItem = event.getCurrentItem();
        // Clicks on empty slots end here.
        if (clickedItem == null) return;
        
        String itemName = clickedItem.getItemMeta().getDisplayName();
        // Same title parsing as the edit menu: the text after ': ' minus its two-character color
        // prefix.
        String chestName = event.getView().getTitle().split(": ")[1].substring(2);
        Chest chest = (Chest) ChestManager.getChestByName(chestName);
        
        if (itemName.equals(ChatUtil.chat("&aSave Items"))) {
            saveItemsToConfig(player, chest, event.getInventory());
            player.sendMessage(ChatUtil.chat("&aItems saved successfully!"));
        } else if (itemName.equals(ChatUtil.chat("&cClear All"))) {
            // Only the 45 item slots are emptied; the button row stays.
            for (int i = 0; i < 45; i++) {
                event.getInventory().setItem(i, null);
            }
            player.sendMessage(ChatUtil.chat("&cAll items cleared!"));
        } else if (itemName.equals(ChatUtil.chat("&cBack"))) {
            ChestEditMenu.openChestEditMenu(player, chestName);
        }
    }
    
    /**
     * Air and empty slots are skipped, so a menu holding only 16 stone in slot 2 saves
     * ["2:STONE:16"], and afterwards the chest holds just that stack.
     */
    private static void saveItemsToConfig(Player player, Chest chest, Inventory inv) {
        String locKey = ChestManager.locationToString(chest.getLocation());
        List<String> itemData = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                itemData.add(i + ":" + item.getType().name() + ":" + item.getAmount());
            }
        }
        MenuManager.getConfig().set("chests." + locKey + ".items", itemData);
        MenuManager.saveConfig();
        
        // Update the actual chest contents
        chest.getInventory().clear();
        // The chest is refilled from the strings just written rather than from the menu, so its
        // contents match the saved list exactly; the clear before this loop removes stacks the
        // menu no longer holds.
        for (String data : itemData) {
            String[] parts = data.split(":");
            int slot = Integer.parseInt(parts[0]);
            Material material = Material.valueOf(parts[1]);
            int amount = Integer.parseInt(parts[2]);
            chest.getInventory().setItem(slot, new ItemStack(material, amount));
        }
    }
}
