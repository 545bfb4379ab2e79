// Stand-in for the Bukkit API: how a slot is clicked.
package org.bukkit.event.inventory;

/**
 * Only three of Bukkit's many click types.
 */
public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT;

    public boolean isLeftClick() {
        return this != RIGHT;
    }

    public boolean isRightClick() {
        return this == RIGHT;
    }

    public boolean isShiftClick() {
        return this == SHIFT_LEFT;
    }
}
