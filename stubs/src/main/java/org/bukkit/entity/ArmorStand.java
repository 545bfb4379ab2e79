// Stand-in for the Bukkit API: an armor stand, which Chessure uses as a hologram line.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    public ArmorStand(Location location) {
        super(location);
    }

    public void setVisible(boolean visible) {
    }

    public void setMarker(boolean marker) {
    }

    public void setCollidable(boolean collidable) {
    }
}
