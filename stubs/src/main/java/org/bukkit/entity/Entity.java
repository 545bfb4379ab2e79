// Stand-in for the Bukkit API: an entity of a world, found by its UUID until it is removed.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Location location;
    private String customName;
    private boolean dead;

    public Entity(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /**
     * This setter and the two below store nothing here, while Bukkit applies each one to the
     * entity.
     */
    public void setCustomNameVisible(boolean customNameVisible) {
    }

    public void setGravity(boolean gravity) {
    }

    public void setInvulnerable(boolean invulnerable) {
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        location.getWorld().removeEntity(this);
    }
}
