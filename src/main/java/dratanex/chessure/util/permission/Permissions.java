/*
 * Permission node names for the plugin, plus a check that grants every node to server operators
 * before falling back to the player's own permission lookup.
 */
package dratanex.chessure.util.permission;

import org.bukkit.entity.Player;

public class Permissions {
    public static final String PERMISSION_ADMIN = "kfs.chessure.admin";

    public static final String PERMISSION_EDIT = "kfs.chessure.edit";
    public static final String PERMISSION_PLACE = "kfs.chessure.place";
    public static final String PERMISSION_OPEN = "kfs.chessure.open";
    public static final String PERMISSION_REMOVE = "kfs.chessure.remove";

    public static final String PERMISSION_VIEW_CONTENT = "kfs.chessure.viewcontent";
    public static final String PERMISSION_USE_SPECIAL_ITEM = "kfs.chessure.usespecialitem";
    public static final String PERMISSION_MODIFY_SETTINGS = "kfs.chessure.modifysettings";
    public static final String PERMISSION_BREAK = "kfs.chessure.break";

    public static final String PERMISSION_MAINTENANCE = "kfs.chessure.mantenimance";

    /**
     * Operators get true before any lookup, so they never need a node assigned; everyone else goes
     * through Bukkit's hasPermission.
     */
    public static boolean hasPermission(Player player, String permission) {
        if (player.isOp()) {
            return true;
        }
        return player.hasPermission(permission);
    }
}
