/*
 * Binds ConfigFile to menu.yml and turns its checked exceptions into logged errors.
 */
package dratanex.chessure.menu;

import java.io.IOException;
import java.io.UncheckedIOException;

import dratanex.chessure.Chessure;
import dratanex.chessure.config.ConfigFile;

import org.bukkit.configuration.InvalidConfigurationException;

public class ChessureMenuConfig extends ConfigFile {

    public ChessureMenuConfig(Chessure plugin) {
        super(plugin, "menu.yml");
    }

    @Override
    public void save() {
        try {
            super.save();
        } catch (IOException e) {
            Chessure.logger.error("Could not save menu.yml: " + e.getMessage());
            // After logging, the error is rethrown unchecked, so callers still see the failed
            // write.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void reloadConfig() {
        try {
            super.reloadConfig();
        } catch (IOException | InvalidConfigurationException e) {
            // Failures are only logged; since the parent swaps in new contents only after a
            // successful load, the previous menu data stays in use.
            Chessure.logger.error("Could not reload menu.yml: " + e.getMessage());
        }
    }
}
