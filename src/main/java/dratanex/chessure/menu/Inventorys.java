package dratanex.chessure.menu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Both maps are keyed by Player, and entries leave only through removePlayerData or closeMenu.
 * Callers must clear them when a menu closes or the player leaves.
 */
public class Inventorys {
    // Храним открытые инвентари игроков
    private static final Map<Player, Inventory> playerInventories = new HashMap<>();
    // Храним тип текущего открытого меню
    private static final Map<Player, String> currentMenuType = new HashMap<>();
    
    /**
     * Устанавливает текущий инвентарь для игрока
     */
    public static void setInventory(Player player, Inventory inventory) {
        playerInventories.put(player, inventory);
    }
    
    /**
     * Устанавливает тип текущего меню для игрока
     */
    public static void setCurrentMenuType(Player player, String menuType) {
        currentMenuType.put(player, menuType);
    }
    
    /**
     * Получает текущий инвентарь игрока
     */
    public static Inventory getInventory(Player player) {
        return playerInventories.get(player);
    }
    
    /**
     * Получает тип текущего меню игрока
     */
    public static String getCurrentMenuType(Player player) {
        return currentMenuType.get(player);
    }
    
    /**
     * Удаляет данные игрока (при закрытии меню)
     */
    public static void removePlayerData(Player player) {
        playerInventories.remove(player);
        currentMenuType.remove(player);
    }
    
    /**
     * Проверяет, является ли инвентарь текущим для игрока
     */
    public static boolean isPlayerInventory(Player player, Inventory inventory) {
        Inventory activeInv = playerInventories.get(player);
        // Returns false when no inventory is tracked for the player.
        return activeInv != null && activeInv.equals(inventory);
    }
    
    /**
     * Проверяет, есть ли открытое меню у игрока
     */
    public static boolean hasMenuOpen(Player player) {
        // Only the inventory map is checked, so a menu type without an inventory does not count as
        // open.
        return playerInventories.containsKey(player);
    }
    
    /**
     * Закрывает все меню игрока
     */
    public static void closeMenu(Player player) {
        // Data is removed after closeInventory, so close handlers triggered by that call still
        // find the entry.
        if (hasMenuOpen(player)) {
            player.closeInventory();
            removePlayerData(player);
        }
    }
}
