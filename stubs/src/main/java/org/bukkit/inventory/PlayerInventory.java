// Stand-in for the Bukkit API: a player's own 36 slots.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/**
 * Only 36 slots; Bukkit's also holds armor and off-hand.
 */
public class PlayerInventory extends Inventory {

    public PlayerInventory(Player player) {
        super(player, 36, "Inventory");
    }
}
