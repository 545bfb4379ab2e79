/*
 * Loads one named particle effect's settings from the particles configuration, checks a few of
 * them, and replays the effect at a fixed location as a scheduled task. ParticleUsage builds a
 * ParticleConfig from a name and runs it through ParticleValidator. Only when that succeeds does
 * it wrap the config in a ParticleEmitter scheduled every tick. Each run of the emitter spawns one
 * batch of particles. A non-continuous emitter counts its runs against the configured lifespan,
 * then cancels itself and asks ParticleUsage to drop it from its maps.
 */
package dratanex.chessure.particles;

import dratanex.chessure.Chessure;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ParticleSystem {

    public static class ParticleConfig {
        public String type;
        public double size;
        public int red, green, blue, alpha;
        public double gravity;
        public int lifespan;
        public double velocityX, velocityY, velocityZ;
        public double accelerationX, accelerationY, accelerationZ;
        public boolean scaleOverLifetimeEnabled;
        public double startScale, endScale;
        public boolean rotationOverLifetimeEnabled;
        public double startRotation, endRotation;
        public int emissionRate;
        public boolean burstEnabled;
        public int burstCount;
        public double burstInterval;
        public String emitterShapeType;
        public double emitterLength;
        public double emitterAngle;
        public boolean collisionEnabled;

        /**
         * Reads every field from the path particles.<name>. in the particles configuration.
         * Missing keys do not fail: Bukkit returns null for strings, 0 for numbers and false for
         * booleans. An unknown name therefore yields size 0 and lifespan 0, which the validator
         * rejects.
         */
        public ParticleConfig(String name) {
            FileConfiguration config = Chessure.particles.getConfig();


            System.out.println(name);
            this.type = config.getString("particles."+name+".type");
            this.size = config.getDouble("particles."+name+".basic_properties.size");
            this.red = config.getInt("particles."+name+".basic_properties.color.red");
            this.green = config.getInt("particles."+name+".basic_properties.color.green");
            this.blue = config.getInt("particles."+name+".basic_properties.color.blue");
            this.alpha = config.getInt("particles."+name+".basic_properties.color.alpha");
            this.gravity = config.getDouble("particles."+name+".physics.gravity");
            this.lifespan = config.getInt("particles."+name+".physics.lifespan");
            this.velocityX = config.getDouble("particles."+name+".physics.velocity.x");
            this.velocityY = config.getDouble("particles."+name+".physics.velocity.y");
            this.velocityZ = config.getDouble("particles."+name+".physics.velocity.z");
            this.accelerationX = config.getDouble("particles."+name+".physics.acceleration.x");
            this.accelerationY = config.getDouble("particles."+name+".physics.acceleration.y");
            this.accelerationZ = config.getDouble("particles."+name+".physics.acceleration.z");
            this.scaleOverLifetimeEnabled = config.getBoolean("particles."+name+".animations.scale_over_lifetime.enabled");
            this.startScale = config.getDouble("particles."+name+".animations.scale_over_lifetime.start_scale");
            this.endScale = config.getDouble("particles."+name+".animations.scale_over_lifetime.end_scale");
            this.rotationOverLifetimeEnabled = config.getBoolean("particles."+name+".animations.rotation_over_lifetime.enabled");
            this.startRotation = config.getDouble("particles."+name+".animations.rotation_over_lifetime.start_rotation");
            this.endRotation = config.getDouble("particles."+name+".animations.rotation_over_lifetime.end_rotation");
            this.emissionRate = config.getInt("particles."+name+".emission.rate");
            this.burstEnabled = config.getBoolean("particles."+name+".emission.burst.enabled");
            this.burstCount = config.getInt("particles."+name+".emission.burst.count");
            this.burstInterval = config.getDouble("particles."+name+".emission.burst.interval");
            this.emitterShapeType = config.getString("particles."+name+".emitter_shape.type");
            this.emitterLength = config.getDouble("particles."+name+".emitter_shape.length");
            this.emitterAngle = config.getDouble("particles."+name+".emitter_shape.angle");
            this.collisionEnabled = config.getBoolean("particles."+name+".collision");
        }
    }

    /**
     * ParticleUsage schedules this with a one-tick period, so one run equals one tick and
     * ticksLived counts ticks.
     */
    public static class ParticleEmitter extends BukkitRunnable {
        private final JavaPlugin plugin;
        private final Location location;
        private final ParticleConfig config;
        private final boolean continuous;
        private int ticksLived;

        public ParticleEmitter(JavaPlugin plugin, Location location, ParticleConfig config, boolean continuous) {
            this.plugin = plugin;
            this.location = location;
            this.config = config;
            this.continuous = continuous;
            this.ticksLived = 0;
        }

        @Override
        public void run() {
            // The stop check comes before spawning. With a lifespan of 3, the runs at ticksLived
            // 0, 1 and 2 spawn particles, and the fourth run cancels the task and unregisters it.
            // Continuous emitters skip this check and run until cancelled from outside.
            if (!continuous && ticksLived >= config.lifespan) {
                this.cancel();
                ParticleUsage.removeEmitter(this);
                return;
            }

            // The type is looked up in the Particle enum on every run, after upper-casing. A name
            // that is not an enum constant makes valueOf throw IllegalArgumentException, and a
            // null type throws NullPointerException.
            Particle particle = Particle.valueOf(config.type.toUpperCase());
            // Bukkit reads these arguments as count, x/y/z offset spread and the extra value. So
            // emissionRate is the number of particles per run, the velocity values act as the
            // random spread around the location, and size goes in as the extra value.
            location.getWorld().spawnParticle(
                    particle,
                    location,
                    config.emissionRate,
                    config.velocityX,
                    config.velocityY,
                    config.velocityZ,
                    config.size
            );

            ticksLived++;
        }
    }

    public static class ParticleValidator {
        /**
         * Checks only size, then the four colour channels (each inclusive 0 to 255), then
         * lifespan, and returns false with a printed message at the first failure. For example,
         * size 0.5 with red 300 fails on colour, while size 0 fails before colour is looked at.
         */
        public static boolean validate(ParticleConfig particle) {
            if (particle.size <= 0) {
                System.out.println("Error: Particle size must be greater than 0.: "+ particle.size);
                return false;
            }
            if (particle.red < 0 || particle.red > 255 ||
                    particle.green < 0 || particle.green > 255 ||
                    particle.blue < 0 || particle.blue > 255 ||
                    particle.alpha < 0 || particle.alpha > 255) {
                System.out.println("Error: Color values must be between 0 and 255.");
                return false;
            }
            if (particle.lifespan <= 0) {
                System.out.println("Error: Lifespan must be greater than 0.:"+ particle.lifespan);
                return false;
            }
            System.out.println("Particle successfully validated.");
            return true;
        }
    }
}
