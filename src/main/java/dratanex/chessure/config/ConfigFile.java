/*
 * Wraps one YAML file in the plugin's data folder. The constructor copies the bundled default out
 * of the jar when the file is missing, then loads it; save writes the in-memory copy back, and
 * reloadConfig replaces it from disk.
 */
package dratanex.chessure.config;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigFile {
    private final File file;
    private FileConfiguration config;

    public ConfigFile(JavaPlugin plugin, String fileName) {
        this.file = new File(plugin.getDataFolder(), fileName);
        // Escribe el archivo por defecto del jar si todavía no existe
        if (!file.exists() && plugin.getResource(fileName) != null) {
            plugin.saveResource(fileName, false);
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void save() throws IOException {
        config.save(file);
    }

    public void reloadConfig() throws IOException, InvalidConfigurationException {
        YamlConfiguration reloaded = new YamlConfiguration();
        // A missing file leaves the new configuration empty; a failed load throws before the swap
        // below, so the old contents stay in use.
        if (file.exists()) {
            reloaded.load(file);
        }
        config = reloaded;
    }
}
