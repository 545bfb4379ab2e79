// Stand-in for the Bukkit API: the kind of inventory Chessure asks for by type, and its size.
package org.bukkit.event.inventory;

/**
 * Only ANVIL exists here; Bukkit defines many more types.
 */
public enum InventoryType {
    ANVIL(3);

    private final int defaultSize;

    InventoryType(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getDefaultSize() {
        return defaultSize;
    }
}
