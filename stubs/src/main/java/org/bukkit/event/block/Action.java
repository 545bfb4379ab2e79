// Stand-in for the Bukkit API: how a player interacts with a block.
package org.bukkit.event.block;

/**
 * Bukkit also has LEFT_CLICK_AIR, RIGHT_CLICK_AIR and PHYSICAL.
 */
public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
