// Stand-in for the Bukkit API: a flat world (solid ground up to y = 63, air above) with blocks, entities and
// a tally of the particles spawned in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    public static final int GROUND_LEVEL = 63;

    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        // One Block object is kept per position here, while Bukkit returns a new Block object on
        // each call.
        return blocks.computeIfAbsent(x + "," + y + "," + z, key ->
                new Block(this, x, y, z, y <= GROUND_LEVEL ? Material.STONE : Material.AIR));
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            return addEntity(type.getConstructor(Location.class).newInstance(location.clone()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
    }

    public Item dropItem(Location location, ItemStack item) {
        return addEntity(new Item(location.clone(), item));
    }

    private <T extends Entity> T addEntity(T entity) {
        entities.put(entity.getUniqueId(), entity);
        return entity;
    }

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities.values());
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUniqueId());
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // Counts one per call here and ignores count, location, offsets and extra, while Bukkit
        // shows the particles to nearby players.
        particles.merge(particle, 1, Integer::sum);
    }

    /** The particle spawns counted by type since the last call, which starts a new count. */
    public Map<Particle, Integer> takeParticleCounts() {
        Map<Particle, Integer> counts = new EnumMap<>(particles);
        particles.clear();
        return counts;
    }

    @Override
    public String toString() {
        return "World{" + name + "}";
    }
}
