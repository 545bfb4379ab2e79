package dratanex.chessure.particles;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dratanex.chessure.Chessure;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

public class ParticleUsage {

    // Mapa de emisores de partículas activos por identificador
    private static final Map<UUID, ParticleSystem.ParticleEmitter> activeEmitters = new HashMap<>();
    /**
     * Location equality covers world, coordinates, yaw and pitch. A second effect at an equal
     * location replaces the earlier entry, so only the newest one can be stopped by location,
     * while older ones stay reachable by UUID.
     */
    private static final Map<Location, UUID> locationToEmitterMap = new HashMap<>(); // Relación entre ubicación y emisor de partículas

    /**
     * Inicia un efecto de partículas en una ubicación específica.
     *
     * @param location     La ubicación donde se generarán las partículas.
     * @param particleName El nombre de la partícula configurada.
     * @param continuous   Si las partículas deben ser continuas (true) o temporales (false).
     * @return UUID del emisor de partículas para rastreo y detención.
     */
    public static UUID startParticleEffect(Location location, String particleName, boolean continuous) {
        // Cargar y validar la configuración de la partícula
        ParticleSystem.ParticleConfig particle = new ParticleSystem.ParticleConfig(particleName);

        // A null return means nothing was scheduled. Callers must check for it before storing or
        // stopping the ID.
        if (!ParticleSystem.ParticleValidator.validate(particle)) {
            return null; // Validación fallida
        }

        // Crear el emisor de partículas utilizando el sistema existente
        ParticleSystem.ParticleEmitter emitter = new ParticleSystem.ParticleEmitter(
                Chessure.instance, location, particle, continuous);

        UUID emitterId = UUID.randomUUID(); // Generar un identificador único
        // Both maps are filled before the task is scheduled, so removeEmitter can find the entry
        // when a temporary emitter expires.
        activeEmitters.put(emitterId, emitter);
        locationToEmitterMap.put(location, emitterId); // Relacionar ubicación y emisor
        // The zero delay makes the first spawn happen on the next server tick, and it then repeats
        // every tick.
        emitter.runTaskTimer(Chessure.instance, 0L, 1L); // Ejecutar el emisor cada tick.

        return emitterId;
    }

    /**
     * Detiene un efecto de partículas activo.
     *
     * @param emitterId El identificador único del emisor a detener.
     */
    public static void stopParticleEffect(UUID emitterId) {
        ParticleSystem.ParticleEmitter emitter = activeEmitters.get(emitterId);
        // Unknown, already stopped or null IDs are ignored.
        if (emitter != null) {
            emitter.cancel(); // Cancelar el emisor
            activeEmitters.remove(emitterId);
            // This removes every location mapped to this ID, not just the most recent one.
            locationToEmitterMap.values().removeIf(id -> id.equals(emitterId)); // Eliminar relación
        }
    }

    /**
     * Olvida un emisor temporal que ya terminó su vida.
     *
     * @param emitter El emisor que se canceló a sí mismo.
     */
    static void removeEmitter(ParticleSystem.ParticleEmitter emitter) {
        // The match uses identity and scans all entries linearly. An emitter that is already
        // stopped is not found, so this does nothing.
        activeEmitters.entrySet().stream().filter(entry -> entry.getValue() == emitter).map(Map.Entry::getKey)
                .findFirst().ifPresent(ParticleUsage::stopParticleEffect);
    }

    /**
     * Detiene un efecto de partículas basado únicamente en su ubicación.
     *
     * @param location La ubicación donde se iniciaron las partículas.
     */
    public static void stopParticlesAtLocation(Location location) {
        // Lookup needs a Location equal to the one passed at start, including yaw and pitch.
        UUID emitterId = locationToEmitterMap.get(location);
        if (emitterId != null) {
            stopParticleEffect(emitterId); // Detener usando el ID asociado
        }
    }

    /**
     * Detiene todas las partículas activas.
     */
    public static void stopAllParticleEffects() {
        // cancel does not call back into removeEmitter, so iterating the values while cancelling
        // does not modify the map.
        activeEmitters.values().forEach(BukkitRunnable::cancel); // Cancelar todos los emisores
        activeEmitters.clear();
        locationToEmitterMap.clear(); // Limpiar todos los mapas
    }
}
