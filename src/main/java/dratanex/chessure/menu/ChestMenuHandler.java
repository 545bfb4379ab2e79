/*
 * Opens and handles the chest configuration menu that is reached by sneak-right-clicking a block.
 * openAdminMenu checks the admin permission. openConfigMenu picks one of two layouts, depending on
 * whether ChestManager already records a chest at the selected location. handleMenuClick routes
 * clicks by item material to the naming anvil, the chest contents view or the additional options
 * menu.
 */
package dratanex.chessure.menu;

import java.util.ArrayList;
import java.util.List;

import dratanex.chessure.ChestManager;
import dratanex.chessure.events.PlayerChestInteractEvent;
import dratanex.chessure.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ChestMenuHandler {

    /**
     * Only sneaking right-clicks on a block are handled, and the interaction is cancelled whether
     * or not the player has permission; every other action passes through untouched.
     */
    public static void openAdminMenu(Player player, PlayerInteractEvent event) {
        if (player.isSneaking() && event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            if (player.hasPermission("dratanex.chessure.admin")) {
                openConfigMenu(player);
                event.setCancelled(true);
            } else {
                player.sendMessage(ChatUtil.chat("&cYou don't have permission to configure chests."));
                event.setCancelled(true);
            }
        }
    }

    public static void openConfigMenu(Player player) {
        Inventory configMenu = Bukkit.createInventory(null, 27, ChatUtil.chat("&6Chest Configuration"));

        // The menu is built for the chest that PlayerChestInteractEvent currently holds for this
        // player, so that chest must be set before this call.
        Chest chest = PlayerChestInteractEvent.getPlayerChest(player);
        Location chestLocation = chest.getLocation();

        // A chest that has not been created gets only a Create button in the centre slot 13, with
        // the other 26 slots filled by panes, and the method returns early.
        if (!ChestManager.isChestCreated(chestLocation)) {
            ItemStack endCrystal = createMenuItem(Material.END_CRYSTAL, "&aCreate", "&7Click to create or upgrade a chest.");
            configMenu.setItem(13, endCrystal);

            ItemStack border = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta borderMeta = border.getItemMeta();
            borderMeta.setDisplayName(ChatUtil.chat(" "));
            border.setItemMeta(borderMeta);

            for (int i = 0; i < configMenu.getSize(); i++) {
                if (configMenu.getItem(i) == null) {
                    configMenu.setItem(i, border);
                }
            }
            Inventorys.setInventory(player, configMenu);
            player.openInventory(configMenu);
            return;
        }

        // A created chest gets three buttons in slots 11, 13 and 15 of the middle row, and the end
        // crystal is relabelled Upgrade Chest.
        ItemStack endCrystal = createMenuItem(Material.END_CRYSTAL, "&aUpgrade Chest", "&7Click to create or upgrade a chest.");
        ItemStack chestItems = createMenuItem(Material.CHEST, "&bView Chest Items", "&7Click to view current items in the chest.");

        ItemStack configOption = createMenuItem(Material.REDSTONE, "&cAdditional Config Options", "&7Click to view additional configuration options.");

        configMenu.setItem(11, endCrystal);
        configMenu.setItem(13, chestItems);
        configMenu.setItem(15, configOption);

        ItemStack border = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.setDisplayName(ChatUtil.chat(" "));
        border.setItemMeta(borderMeta);

        // This fills only empty slots, so it must follow the button placement; 24 panes result.
        for (int i = 0; i < configMenu.getSize(); i++) {
            if (configMenu.getItem(i) == null) {
                configMenu.setItem(i, border);
            }
        }
        Inventorys.setInventory(player, configMenu);
        player.openInventory(configMenu);
    }

    /**
     * Works like the helper in AdditionalOptions: the name and each lore line are passed through
     * ChatUtil.chat.
     */
    private static ItemStack createMenuItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatUtil.chat(name));

        List<String> loreList = new ArrayList<>();
        for (String line : lore) {
            loreList.add(ChatUtil.chat(line));
        }
        meta.setLore(loreList);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Dispatch is by material alone. For the end crystal, the created state is checked again at
     * click time: an uncreated chest opens the naming anvil, while a created one only gets a
     * confirmation message and the menu closes.
     */
    public static void handleMenuClick(Player player, ItemStack clickedItem, InventoryClickEvent event) {
        if (clickedItem.getType() == Material.END_CRYSTAL) {
            Chest chest = PlayerChestInteractEvent.getPlayerChest(player);
            Location chestLocation = chest.getLocation();

            if (!ChestManager.isChestCreated(chestLocation)) {
                ChestNameAnvilMenu.openAnvilMenu(player);
                event.setCancelled(true);
            } else {
                player.sendMessage(ChatUtil.chat("&aChest created or upgraded!"));
                player.closeInventory();
            }
        } else if (clickedItem.getType() == Material.CHEST) {
            // The selected chest is looked up again here rather than kept from when the menu was
            // opened.
            ChestItemsMenuHandler.openChestItemsMenu(player, PlayerChestInteractEvent.getPlayerChest(player));
        } else if (clickedItem.getType() == Material.REDSTONE) {
            AdditionalOptions.openAdditionalMenu(player);
        }
    }
}
