/*
 * Collects a chest name per player and turns the chest the player has selected into a saved config
 * entry. setChestName puts the name into a map keyed by player UUID. The menu shows that name on
 * its name-tag button when it opens. Confirm Creation requires the name, then writes name, regen
 * time, hologram flag and the chest's current contents under a key built from world and block
 * coordinates. After a successful save the pending name is dropped, chests are reloaded from the
 * config and the main menu reopens.
 */
package dratanex.chessure.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dratanex.chessure.ChestManager;
import dratanex.chessure.events.PlayerChestInteractEvent;
import dratanex.chessure.util.ChatUtil;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ChestCreationMenu {

    private static final String TITLE = "&6Create New Chest";
    /**
     * Pending names outlive the menu: an entry is removed only after a successful save, so a
     * refused save or an abandoned menu leaves it for the next opening.
     */
    private static final Map<UUID, String> chestNames = new HashMap<>();

    public static void openChestCreationMenu(Player player) {
        String chestName = chestNames.get(player.getUniqueId());
        Inventory inv = MenuUtil.createInventory(player, 27, TITLE);
        // A missing or whitespace-only name shows the prompt lore instead of the current name.
        if ( chestName == null || chestName.trim().isEmpty()) {
            inv.setItem(11, MenuUtil.createMenuItem(Material.NAME_TAG, "&eSet Chest Name", 
                "&7Click to name the chest"));
        } else {
            inv.setItem(11, MenuUtil.createMenuItem(Material.NAME_TAG, "&eSet Chest Name", 
            "&7Current: " + chestName));
        }
        inv.setItem(13, MenuUtil.createMenuItem(Material.PAPER, "&eSet Description", 
            "&7Click to set description"));
        inv.setItem(15, MenuUtil.createMenuItem(Material.GREEN_WOOL, "&aConfirm Creation", 
            "&7Save the new chest"));
        MenuUtil.openMenu(player, inv);
    }

    /**
     * Buttons are told apart by comparing the clicked item's display name with the same
     * color-translated labels used when the menu was built, so a label changed in one place must
     * be changed in the other; the description button matches no branch and does nothing.
     */
    public static void handleChestCreationClick(Player player, ItemStack clickedItem, InventoryClickEvent event) {
        // Cancelling first keeps the button items from being moved out of the menu, whatever
        // branch follows.
        event.setCancelled(true);
        String itemName = clickedItem.getItemMeta().getDisplayName();
        String chestName = chestNames.get(player.getUniqueId());
        
        if (itemName.equals(ChatUtil.chat("&eSet Chest Name"))) {
            ChestNameAnvilMenu.openAnvilMenu(player);
        } else if (itemName.equals(ChatUtil.chat("&aConfirm Creation"))) {
            Chest chest = PlayerChestInteractEvent.getPlayerChest(player);
            if (chest == null) {
                player.sendMessage(ChatUtil.chat("&cNo chest selected!"));
                return;
            }
            
            // This check rejects only null or empty names; a whitespace-only name passes here.
            if (chestName == null || chestName.isEmpty()) {
                player.sendMessage(ChatUtil.chat("&cPlease set a chest name first!"));
                return;
            }
            
            Location loc = chest.getLocation();
            // The pending name stays when the save is refused, so the player can confirm again
            // later.
            if (!handleSaveChest(player, loc, chest, chestName)) return;
            chestNames.remove(player.getUniqueId());
            player.sendMessage(ChatUtil.chat("&aChest created successfully!"));
            MainMenu.openMainMenu(player);
        }
    }

    /**
     * Returns false only when the player lacks chessure.create; otherwise it overwrites any
     * existing entry at the same location.
     */
    private static boolean handleSaveChest(Player player, Location loc, Chest chest, String chestName) {
        if (!player.hasPermission("chessure.create")) {
            player.sendMessage(ChatUtil.chat("&cNo permission!"));
            return false;
        }

        // Example: a chest at block 10, 64, -5 in world "world" is stored under
        // chests.world,10,64,-5; the edit and list menus read entries back by this same key form.
        String path = "chests." + loc.getWorld().getName() + ","
                + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();

        MenuManager.getConfig().set(path + ".name", chestName);
        MenuManager.getConfig().set(path + ".regen-time", 600); // Default 10 minutes
        MenuManager.getConfig().set(path + ".hologram.enabled", true);

        // Only non-empty slots are recorded, each as slot:MATERIAL:amount, so 5 diamonds in slot 3
        // become "3:DIAMOND:5"; item names, enchantments and other item data are not kept.
        ItemStack[] items = chest.getBlockInventory().getContents();
        List<String> itemData = new ArrayList<>();

        for (int slot = 0; slot < items.length; slot++) {
            ItemStack item = items[slot];
            if (item != null && item.getAmount() > 0) {
                itemData.add(slot + ":" + item.getType() + ":" + item.getAmount());
            }
        }

        MenuManager.getConfig().set(path + ".items", itemData);
        MenuManager.saveConfig();
        // Reloading after the save makes the new entry known to ChestManager at once.
        ChestManager.loadChestsFromConfig();
        return true;
    }
    
    /**
     * Replaces any earlier pending name for the same player.
     */
    public static void setChestName(Player player, String chestName) {
        chestNames.put(player.getUniqueId(), chestName);
    }
}
