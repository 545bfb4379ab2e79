/*
 * Builds and handles a 27-slot options menu for the chest the player currently has selected,
 * showing the hologram flag stored at chests.<location key>.hologram in the menu config.
 * openAdditionalMenu reads that flag, lays out four buttons and fills the remaining slots with
 * blank panes. handleHologramMenuClick dispatches on the clicked item's material; the hologram
 * toggle writes the flag back, saves, reloads chests and reopens the menu so its lore shows the
 * new value.
 */
package dratanex.chessure.menu;

import java.util.ArrayList;
import java.util.List;

import dratanex.chessure.Chessure;
import dratanex.chessure.ChestManager;
import dratanex.chessure.events.PlayerChestInteractEvent;
import dratanex.chessure.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AdditionalOptions {

    /**
     * The config path is built from the chest's location string, so each chest block keeps its own
     * flag; a missing key reads as false and shows Disabled.
     */
    public static void openAdditionalMenu(Player player) {
        Inventory hologramMenu = Bukkit.createInventory(null, 27, ChatUtil.chat("&6Chest Configuration"));

        Chest chest = PlayerChestInteractEvent.getPlayerChest(player);
        Location chestLocation = chest.getLocation();
        boolean hologramEnabled = Chessure.menu.getConfig().getBoolean("chests." + ChestManager.locationToString(chestLocation) + ".hologram");

        String hologramStatus = hologramEnabled ? "&aEnabled" : "&cDisabled";
        ItemStack hologramToggle = createMenuItem(Material.NAME_TAG, "&bHologram Status",
                "&7Current status: " + hologramStatus, "&7Click to toggle.");

        ItemStack particleOption = createMenuItem(Material.FIREWORK_STAR, "&bChoose Particle",
                "&7Click to choose a particle effect.");

        ItemStack deleteChest = createMenuItem(Material.BARRIER, "&cDelete Chest",
                "&7Click to delete the chest.");

        ItemStack backOption = createMenuItem(Material.ARROW, "&7Back",
                "&7Click to return to the previous menu.");

        // Slots 10, 12, 14 and 16 are in the middle of the three rows of nine, with one gap
        // between buttons.
        hologramMenu.setItem(10, hologramToggle);
        hologramMenu.setItem(12, particleOption);
        hologramMenu.setItem(14, deleteChest);
        hologramMenu.setItem(16, backOption);

        ItemStack border = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.setDisplayName(ChatUtil.chat(" "));
        border.setItemMeta(borderMeta);

        // This must run after the buttons are placed because it fills only null slots, so 23 of
        // the 27 slots become panes.
        for (int i = 0; i < hologramMenu.getSize(); i++) {
            if (hologramMenu.getItem(i) == null) {
                hologramMenu.setItem(i, border);
            }
        }
        Inventorys.setInventory(player, hologramMenu);
        player.openInventory(hologramMenu);
    }

    /**
     * The name and every lore line go through ChatUtil.chat; with no lore arguments the item gets
     * an empty lore list.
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
     * A click on an empty slot returns before cancellation; every other click ends with the event
     * cancelled, whichever branch ran, so the menu items stay in place.
     */
    public static void handleHologramMenuClick(Player player, InventoryClickEvent event) {
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType() == Material.AIR) {
            return;
        }

        Chest chest = PlayerChestInteractEvent.getPlayerChest(player);
        if (chest == null) {
            player.sendMessage(ChatUtil.chat("&cNo hay un cofre válido seleccionado."));
            return;
        }

        Location chestLocation = chest.getLocation();
        String chestLocationKey = ChestManager.locationToString(chestLocation);

        // Example: with no key stored, the flag reads false, is flipped to true, written and
        // saved; the reopened menu then reads true and shows Enabled.
        if (clickedItem.getType() == Material.NAME_TAG) {
            boolean hologramEnabled = Chessure.menu.getConfig().getBoolean("chests." + chestLocationKey + ".hologram", false);
            hologramEnabled = !hologramEnabled;
            Chessure.menu.getConfig().set("chests." + chestLocationKey + ".hologram", hologramEnabled);
            Chessure.menu.save();

            player.sendMessage(ChatUtil.chat("&7Estado del holograma establecido a: " +
                    (hologramEnabled ? "&aHabilitado" : "&cDeshabilitado")));

            // Chest data is reloaded only after the save so that it picks up the changed flag; the
            // menu is closed and rebuilt because its lore is fixed when it is created.
            ChestManager.loadChestsFromConfig();
            player.closeInventory();
            openAdditionalMenu(player);

        } else if (clickedItem.getType() == Material.FIREWORK_STAR) {
            // The particle menu is given the chest's name from ChestManager rather than its
            // location key.
            ParticleMenu.openParticleMenu(player, ChestManager.getChestName(chestLocation));
        } else if (clickedItem.getType() == Material.BARRIER) {
            player.sendMessage(ChatUtil.chat("&c¡Cofre eliminado!"));
            player.closeInventory();
        } else if (clickedItem.getType() == Material.ARROW) {
            player.closeInventory();
        }
        event.setCancelled(true);
    }

}
