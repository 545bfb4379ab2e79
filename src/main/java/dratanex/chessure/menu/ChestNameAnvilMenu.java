/*
 * Asks a player for a chest name through an anvil screen and stores accepted input as that
 * player's pending name for the creation menu.
 */
package dratanex.chessure.menu;

import dratanex.chessure.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ChestNameAnvilMenu {
    
    public static void openAnvilMenu(Player player) {
        // The paper in the first anvil slot gives the player an item to rename; the typed name
        // reaches handleAnvilInput.
        Inventory anvil = Bukkit.createInventory(player, InventoryType.ANVIL, ChatUtil.chat("Enter Chest Name"));
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatUtil.chat("Chest Name"));
        item.setItemMeta(meta);
        anvil.setItem(0, item);
        player.openInventory(anvil);
    }
    
    public static void handleAnvilInput(Player player, String input) {
        // Null, empty or whitespace-only input is refused with a message and leaves any earlier
        // pending name in place; accepted input is stored as typed, untrimmed.
        if (input != null && !input.trim().isEmpty()) {
            ChestCreationMenu.setChestName(player, input);
            player.sendMessage(ChatUtil.chat("&aChest name set to: &e" + input));
            ChestCreationMenu.openChestCreationMenu(player); // Return to creation menu
        } else {
            player.sendMessage(ChatUtil.chat("&cInvalid chest name!"));
        }
    }
}
