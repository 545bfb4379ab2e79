// Stand-in for the Bukkit API: a block of a world. A chest block keeps one live inventory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

/**
 * Bukkit's Block is an interface; this stub is a class. Here only CHEST and TRAPPED_CHEST hold an
 * inventory of 27 slots, and any other type drops it.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type;
    private Inventory inventory;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        setType(type);
    }

    public World getWorld() {
        return world;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        boolean container = type == Material.CHEST || type == Material.TRAPPED_CHEST;
        if (!container) {
            inventory = null;
        } else if (inventory == null) {
            inventory = new Inventory(new Chest(this), 27, "Chest");
        }
        this.type = type;
    }

    public boolean isEmpty() {
        return type.isAir();
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** A Chest for a chest block, a plain BlockState otherwise. */
    public BlockState getState() {
        return inventory != null ? new Chest(this) : new BlockState(this);
    }

    Inventory getInventory() {
        return inventory;
    }

    @Override
    public String toString() {
        return type + " at " + world.getName() + "," + x + "," + y + "," + z;
    }
}
