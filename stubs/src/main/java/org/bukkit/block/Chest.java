// Stand-in for the Bukkit API: the state of a chest block, whose inventory is the block's live inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {

    public Chest(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return block.getInventory();
    }

    public Inventory getBlockInventory() {
        return block.getInventory();
    }
}
