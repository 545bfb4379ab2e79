/*
 * Holds one shared menu config object and passes get, save and reload calls on to it; initialize
 * must run first, because the other methods use the field it sets.
 */
package dratanex.chessure.menu;

import dratanex.chessure.Chessure;

import org.bukkit.configuration.file.FileConfiguration;

public class MenuManager {
     public static final String TITLE = "&6Name Your Chest";
     private static ChessureMenuConfig menuConfig;
     
     public static void initialize(Chessure plugin) {
         menuConfig = new ChessureMenuConfig(plugin);
     }
     
     public static FileConfiguration getConfig() {
         return menuConfig.getConfig();
     }
     
     public static void saveConfig() {
         menuConfig.save();
     }
     
     public static void reloadConfig() {
         menuConfig.reloadConfig();
     }
 }
