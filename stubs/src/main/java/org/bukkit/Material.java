// Stand-in for the Bukkit API: the materials Chessure names, a few ground blocks and common loot items.
package org.bukkit;

/**
 * Only these constants exist here, unlike Bukkit, so getMaterial returns null for any other
 * material name.
 */
public enum Material {
    AIR, STONE(true), DIRT(true), GRASS_BLOCK(true), OAK_PLANKS(true),
    CHEST(true), TRAPPED_CHEST(true), ENDER_CHEST(true), BARRIER(true),
    GREEN_WOOL(true), RED_WOOL(true), WHITE_WOOL(true), LIME_CONCRETE(true),
    BLACK_STAINED_GLASS_PANE(true), BLUE_STAINED_GLASS_PANE(true), GRAY_STAINED_GLASS_PANE(true),
    LIGHT_BLUE_STAINED_GLASS_PANE(true), LIGHT_GRAY_STAINED_GLASS_PANE(true),
    TORCH, REDSTONE_TORCH, OAK_SIGN, POPPY, ARMOR_STAND, END_CRYSTAL,
    ARROW, BOOK, CLOCK, NAME_TAG, NETHER_STAR, PAPER, FIREWORK_STAR, GUNPOWDER, BLAZE_POWDER, GLOWSTONE_DUST,
    REDSTONE, GRAY_DYE, LIME_DYE, ENDER_EYE, ENDER_PEARL,
    DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, APPLE, BREAD, COOKED_BEEF, GOLDEN_APPLE;

    private final boolean solid;

    Material() {
        this(false);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
