/*
 * Holds static, process-wide state shared by the chest GUI classes, keyed by player UUID.
 * pendingChests maps each player to the block being registered, and activeChatListeners marks
 * players whose next chat line is captured.
 */
package dratanex.chessure.Gui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dratanex.chessure.Chessure;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;

public class ChestManager {

    // === ESTRUCTURAS DE DATOS PRINCIPALES ===
    public static final Map<UUID, Location> pendingChests = new HashMap<>();
    public static final NamespacedKey dataKey = new NamespacedKey(Chessure.instance, "chest-data");
    public static final Set<UUID> activeChatListeners = new HashSet<>();

    public static final Map<UUID, Inventory> openMenus = new HashMap<>();
    public static final Map<UUID, Integer> chestPages = new HashMap<>();
    public static final Map<UUID, Integer> particlePages = new HashMap<>();

}
