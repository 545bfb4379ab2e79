// Stand-in for the Bukkit API: the particle types of Chessure's particles.yml.
package org.bukkit;

/**
 * Only FLAME and HEART here, while Bukkit has many more.
 */
public enum Particle {
    FLAME, HEART
}
