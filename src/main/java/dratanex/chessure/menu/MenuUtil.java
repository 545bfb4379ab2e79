/*
 * Builds menu inventories and items whose title, name and lore pass through ChatUtil.chat, which
 * translates "&" codes and {prefix}. It opens a menu by handing the inventory to
 * Inventorys.setInventory before opening it for the player, who is also the inventory's holder.
 */
package dratanex.chessure.menu;

import java.util.Arrays;
import java.util.stream.Collectors;

import dratanex.chessure.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuUtil {

    public static Inventory createInventory(Player player, int size, String title) {
        return Bukkit.createInventory(player, size, ChatUtil.chat(title));
    }

    public static ItemStack createMenuItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatUtil.chat(name));
        // Each lore line is translated on its own, and no lore arguments give an empty lore list.
        meta.setLore(Arrays.stream(lore).map(ChatUtil::chat).collect(Collectors.toList()));
        item.setItemMeta(meta);
        return item;
    }

    public static void openMenu(Player player, Inventory inventory) {
        Inventorys.setInventory(player, inventory);
        player.openInventory(inventory);
    }
}
