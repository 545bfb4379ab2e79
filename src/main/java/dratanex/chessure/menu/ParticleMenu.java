/*
 * Builds a 27-slot inventory that lets a player pick or turn off a particle effect for a named
 * chest, and handles clicks in it. openParticleMenu places one item per entry in PARTICLE_EFFECTS,
 * plus disable and back buttons. The click handler matches the clicked item's display name against
 * those same coloured names. Each choice is written under the chest's location key in the shared
 * MenuManager config and saved at once, then the menu is rebuilt so every status line shows the
 * new setting. The chest name passes between calls only through the inventory title.
 */
package dratanex.chessure.menu;

import dratanex.chessure.util.ChatUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ParticleMenu {

    private static final String TITLE = "&6Particle Effects: &e{name}";
    /**
     * Each entry's name is the value stored in config, and its display name is what the click
     * handler matches on, so when two entries share a display name only the first can be chosen.
     */
    private static final ParticleEffect[] PARTICLE_EFFECTS = {
        new ParticleEffect("flame", Material.BLAZE_POWDER, "&6Flame", "&7Creates fire particles"),
        new ParticleEffect("heart", Material.POPPY, "&dHeart", "&7Heart particles"),
        new ParticleEffect("cloud", Material.WHITE_WOOL, "&fCloud", "&7White cloud particles"),
        new ParticleEffect("redstone", Material.REDSTONE, "&cRedstone", "&7Redstone particles"),
        new ParticleEffect("portal", Material.ENDER_PEARL, "&5Portal", "&7End portal particles"),
        new ParticleEffect("spark", Material.GLOWSTONE_DUST, "&eSpark", "&7Glowing spark particles")
    };

    public static void openParticleMenu(Player player, String chestName) {
        Inventory inv = MenuUtil.createInventory(player, 27, TITLE.replace("{name}", chestName));

        // The cap of 21 keeps effect items in slots 0 to 20, clear of the disable button at 22 and
        // the back button at 26; the six current effects fill only slots 0 to 5.
        for (int i = 0; i < PARTICLE_EFFECTS.length && i < 21; i++) {
            ParticleEffect effect = PARTICLE_EFFECTS[i];
            inv.setItem(i, MenuUtil.createMenuItem(
                effect.material, 
                effect.displayName,
                effect.description,
                getCurrentStatusLine(player, chestName, effect.name))
            );
        }

        inv.setItem(22, MenuUtil.createMenuItem(
            Material.BARRIER,
            "&cDisable Particles",
            "&7Turn off particle effects"));
        inv.setItem(26, MenuUtil.createMenuItem(
            Material.ARROW,
            "&cBack",
            "&7Return to edit menu"));

        MenuUtil.openMenu(player, inv);
        // Records the player's current menu as "particle_menu" once the inventory is open.
        Inventorys.setCurrentMenuType(player, "particle_menu");
    }

    public static void handleParticleMenuClick(Player player, ItemStack clickedItem, InventoryClickEvent event) {
        // Cancelling first stops the player from taking or moving any menu item, even when the
        // click lands on an empty slot.
        event.setCancelled(true);
        if (clickedItem == null) return;

        String itemName = clickedItem.getItemMeta().getDisplayName();
        // The title ends with the chest name after a two-character colour code
        String chestName = event.getView().getTitle().split(": ")[1].substring(2);

        // Names are compared after ChatUtil.chat formats the same codes used to build the items,
        // so the text here must stay in step with openParticleMenu.
        if (itemName.equals(ChatUtil.chat("&cBack"))) {
            ChestEditMenu.openChestEditMenu(player, chestName);
            return;
        }

        if (itemName.equals(ChatUtil.chat("&cDisable Particles"))) {
            disableParticles(player, chestName);
            // Reopening rebuilds every item so the status lines show that no effect is selected.
            openParticleMenu(player, chestName);
            return;
        }

        for (ParticleEffect effect : PARTICLE_EFFECTS) {
            if (itemName.equals(ChatUtil.chat(effect.displayName))) {
                setParticleEffect(player, chestName, effect.name);
                openParticleMenu(player, chestName);
                return;
            }
        }
    }

    /**
     * Both keys are set before the single save; an unknown chest name gives no location key, so
     * nothing is stored and no message is sent.
     */
    private static void setParticleEffect(Player player, String chestName, String effectName) {
        String locKey = ChestEditMenu.findChestLocationKey(chestName);
        if (locKey == null) return;

        MenuManager.getConfig().set("chests." + locKey + ".particle.effect", effectName);
        MenuManager.getConfig().set("chests." + locKey + ".particle.enabled", true);
        MenuManager.saveConfig();
        player.sendMessage(ChatUtil.chat("&aParticle effect set to: &e" + effectName));
    }

    private static void disableParticles(Player player, String chestName) {
        String locKey = ChestEditMenu.findChestLocationKey(chestName);
        if (locKey == null) return;

        // Only the enabled flag is cleared and the stored effect name stays, but
        // getCurrentStatusLine ignores that name while the flag is false.
        MenuManager.getConfig().set("chests." + locKey + ".particle.enabled", false);
        MenuManager.saveConfig();
        player.sendMessage(ChatUtil.chat("&cParticles disabled for this chest"));
    }

    /**
     * Example: with enabled true and effect "flame", the Flame item gets "&aCurrently selected"
     * and the other five get "&7Click to select"; the match ignores case, and an unknown chest
     * gives an empty line.
     */
    private static String getCurrentStatusLine(Player player, String chestName, String effectName) {
        String locKey = ChestEditMenu.findChestLocationKey(chestName);
        if (locKey == null) return "";

        boolean enabled = MenuManager.getConfig().getBoolean("chests." + locKey + ".particle.enabled", false);
        String currentEffect = MenuManager.getConfig().getString("chests." + locKey + ".particle.effect", "");

        if (enabled && currentEffect.equalsIgnoreCase(effectName)) {
            return "&aCurrently selected";
        }
        return "&7Click to select";
    }

    private static class ParticleEffect {
        String name;
        Material material;
        String displayName;
        String description;

        public ParticleEffect(String name, Material material, String displayName, String description) {
            this.name = name;
            this.material = material;
            this.displayName = displayName;
            this.description = description;
        }
    }
}
