/*
 * Offers four preset regeneration times for a named chest in a 27-slot inventory and stores the
 * chosen time in seconds. The click handler reads the chest name back from the inventory title and
 * maps the clicked item's display name to a number of seconds. It saves that number under the
 * chest's location key in the MenuManager config, then returns the player to the chest edit menu.
 */
package dratanex.chessure.menu;

import dratanex.chessure.util.ChatUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class RegenTimeMenu {

    private static final String TITLE = "&6Set Regen Time: &e{name}";

    public static void openRegenTimeMenu(Player player, String chestName) {
        Inventory inv = MenuUtil.createInventory(player, 27, TITLE.replace("{name}", chestName));

        // The four presets sit in slots 10, 12, 14 and 16; their display names are the exact
        // strings handleRegenTimeClick compares against, so any change here needs the same change
        // there.
        inv.setItem(10, MenuUtil.createMenuItem(Material.CLOCK,
                "&e1 Minute",
                "&7Set to 60 seconds"));
        inv.setItem(12, MenuUtil.createMenuItem(Material.CLOCK,
                "&e5 Minutes",
                "&7Set to 300 seconds"));
        inv.setItem(14, MenuUtil.createMenuItem(Material.CLOCK,
                "&e10 Minutes",
                "&7Set to 600 seconds"));
        inv.setItem(16, MenuUtil.createMenuItem(Material.CLOCK,
                "&e30 Minutes",
                "&7Set to 1800 seconds"));

        inv.setItem(22, MenuUtil.createMenuItem(Material.ARROW,
                "&cBack",
                "&7Return to edit menu"));

        MenuUtil.openMenu(player, inv);
    }

    public static void handleRegenTimeClick(Player player, ItemStack clickedItem, InventoryClickEvent event) {
        event.setCancelled(true);
        if (clickedItem == null) return;
        String itemName = clickedItem.getItemMeta().getDisplayName();
        // The title ends with the chest name after a two-character colour code
        String chestName = event.getView().getTitle().split(": ")[1].substring(2);
        // Zero means no preset matched, so any other item reaches the return below without
        // touching config.
        int seconds = 0;

        if (itemName.equals(ChatUtil.chat("&e1 Minute"))) {
            seconds = 60;
        } else if (itemName.equals(ChatUtil.chat("&e5 Minutes"))) {
            seconds = 300;
        } else if (itemName.equals(ChatUtil.chat("&e10 Minutes"))) {
            seconds = 600;
        } else if (itemName.equals(ChatUtil.chat("&e30 Minutes"))) {
            seconds = 1800;
        } else if (itemName.equals(ChatUtil.chat("&cBack"))) {
            ChestEditMenu.openChestEditMenu(player, chestName);
            return;
        }

        if (seconds == 0) return;

        setRegenTime(player, chestName, seconds);
        // After saving, the player goes back to the edit menu rather than staying in this one.
        ChestEditMenu.openChestEditMenu(player, chestName);
    }

    private static void setRegenTime(Player player, String chestName, int seconds) {
        String locKey = ChestEditMenu.findChestLocationKey(chestName);
        // An unknown chest name gives no key, so nothing is saved and no message is sent, though
        // the caller still opens the edit menu.
        if (locKey == null) return;

        MenuManager.getConfig().set("chests." + locKey + ".regen-time", seconds);
        MenuManager.saveConfig();
        player.sendMessage(ChatUtil.chat("&aRegen time set to " + formatTime(seconds) + "!"));
    }

    private static String formatTime(int seconds) {
        // Integer division drops any remainder, so 90 gives "1 minutes" and 300 gives "5 minutes".
        if (seconds < 60) return seconds + " seconds";
        return (seconds / 60) + " minutes";
    }
}
