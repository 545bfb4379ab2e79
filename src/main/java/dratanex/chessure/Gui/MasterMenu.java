/*
 * Builds and drives the plugin's administration inventory menus: a main panel, a paged chest list,
 * a paged particle list, a per-chest editor, and a one-shot chat prompt for renaming a chest. Each
 * open method builds a fresh inventory and marks the player as navigating. The click handler
 * recognises a menu by its colour-translated title, cancels the click, and routes it by the
 * clicked item's material, often reading a chest location or particle name tagged on that item.
 * State that spans several clicks (the chest being edited, a particle chosen for applying, a
 * pending chat prompt) lives in the player's persistent data container, and the close handler
 * wipes it when a menu is closed other than by switching screens. Chest edits change only the
 * in-memory menu config until saveMenuConfig writes it, and discarding reloads the config.
 */
package dratanex.chessure.Gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import dratanex.chessure.Chessure;
import dratanex.chessure.Hologramas.HologramManager;
import dratanex.chessure.particles.ParticleUsage;
import dratanex.chessure.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles click and close events for its own menus. The nested ChatInputListener registers and
 * unregisters itself separately.
 */
public class MasterMenu implements Listener {

    private final Chessure plugin;
    /**
     * Per-player flag meaning the next close of a Chessure menu comes from switching screens, so
     * onMenuClose consumes it and keeps pending state. It is held only in memory, unlike the
     * player data keys.
     */
    private final Map<UUID, Boolean> isNavigating = new WeakHashMap<>();


    /**
     * String tag keys. The first two mark menu items with a chest location or a particle name. The
     * last three are stored on the player to carry an edit, a chosen particle or a pending chat
     * prompt between clicks. All are built from the static Chessure.instance when this object is
     * constructed.
     */
    private final NamespacedKey CHEST_LOCATION_KEY = new NamespacedKey(Chessure.instance, "chest-location");
    private final NamespacedKey PARTICLE_NAME_KEY = new NamespacedKey(Chessure.instance, "particle-name");
    private final NamespacedKey EDITING_CHEST_KEY = new NamespacedKey(Chessure.instance, "editing-chest");
    private final NamespacedKey PARTICLE_SELECTION_KEY = new NamespacedKey(Chessure.instance, "particle-selection");
    private final NamespacedKey CHAT_INPUT_TYPE_KEY = new NamespacedKey(Chessure.instance, "chat-input-type");


    public MasterMenu(Chessure plugin) {
        this.plugin = plugin;
    }

    public void closeMenu(Player player) {
        player.closeInventory();
    }

    /**
     * handleMainMenu acts by material, so only the chest, firework star, armor stand and torch
     * icons do anything; the star and book are display-only.
     */
    public void openMainMenu(Player player) {
        setNavigating(player, true);
        Inventory menu = Bukkit.createInventory(null, 27, ChatUtil.chat("&8&lChessure &3Administration"));

        menu.setItem(4, createItem(Material.NETHER_STAR, "&b&lControl Panel", "&7Version: " + plugin.getDescription().getVersion()));
        menu.setItem(10, createItem(Material.CHEST, "&eChest Manager", "&7Configure regenerating chests."));
        menu.setItem(12, createItem(Material.FIREWORK_STAR, "&eParticle System", "&7Preview and apply effects."));
        menu.setItem(14, createItem(Material.ARMOR_STAND, "&eHolograms", "&7Control floating text."));

        // The torch type mirrors the current state, and handleMainMenu matches both torch types,
        // so either one toggles maintenance.
        boolean maintenance = dratanex.chessure.ChestManager.isMaintenanceMode();
        menu.setItem(16, createItem(maintenance ? Material.REDSTONE_TORCH : Material.TORCH,
                maintenance ? "&cMaintenance Mode &4[ON]" : "&aMaintenance Mode &2[OFF]", "&eClick to toggle"));

        menu.setItem(22, createItem(Material.BOOK, "&7Plugin Information", "&bDeveloped by: &fNorthwind Labs"));

        // fillBorders fills every still-empty slot. Clicks on these panes reach the handler but
        // match no case.
        fillBorders(menu, Material.BLUE_STAINED_GLASS_PANE);
        playSound(player, Sound.BLOCK_NOTE_BLOCK_PLING);
        player.openInventory(menu);
    }

    /**
     * Shows 45 chests per page in slots 0 to 44 and keeps the bottom row (45 to 53) for controls.
     * Page is zero-based, while the title shows page + 1.
     */
    public void openChestMenu(Player player, int page) {
        setNavigating(player, true);
        Inventory menu = Bukkit.createInventory(null, 54, ChatUtil.chat("&8Chest Manager &7(Page " + (page + 1) + ")"));

        ConfigurationSection chestsSection = Chessure.menu.getConfig().getConfigurationSection("chests");

        if (chestsSection == null || chestsSection.getKeys(false).isEmpty()) {
            menu.setItem(22, createItem(Material.BARRIER, "&cNo chests have been created.", "&7Use /css create to make one."));
        } else {
            // Pages index into the key order of the config section, so the same chest lands on the
            // same slot only while that order is stable between opens.
            List<String> chests = new ArrayList<>(chestsSection.getKeys(false));
            // When a particle has been picked in the particle menu, the list switches to apply
            // mode: the lore changes and any click on a chest applies the particle instead of
            // editing or deleting.
            String particleSelection = getPlayerData(player, PARTICLE_SELECTION_KEY);
            int itemsPerPage = 45;

            for (int i = 0; i < itemsPerPage; i++) {
                // For example, page 1 covers indexes 45 to 89, and the loop stops early once the
                // list runs out.
                int chestIndex = page * itemsPerPage + i;
                if (chestIndex >= chests.size()) break;

                String loc = chests.get(chestIndex);
                ConfigurationSection chestSection = chestsSection.getConfigurationSection(loc);
                if (chestSection == null) continue;

                String name = chestSection.getString("name", "Unnamed Chest");
                int regenTime = chestSection.getInt("regen-time", 600);
                ItemStack chestItem;

                if (particleSelection != null) {
                    chestItem = createItem(Material.CHEST, "&e" + name, "&7Location: &f" + loc, "", "&a&lClick to apply particle:", "&f" + particleSelection);
                } else {
                    chestItem = createItem(Material.CHEST, "&e" + name, "&7Location: &f" + loc, "&7Time: &f" + formatTime(regenTime), "", "&bLeft-Click: &fEdit", "&cRight-Click: &fDelete");
                }
                // The location key is tagged on the item, so the click handler gets the chest
                // without parsing lore.
                setPersistentData(chestItem, CHEST_LOCATION_KEY, loc);
                menu.setItem(i, chestItem);
            }
            if (page > 0) menu.setItem(45, createItem(Material.ARROW, "&fPrevious Page"));
            // Next appears only if more chests remain. With 90 chests on page 1, 2 * 45 < 90 is
            // false, so there is no next arrow.
            if ((page + 1) * itemsPerPage < chests.size()) menu.setItem(53, createItem(Material.ARROW, "&fNext Page"));
            menu.setItem(50, createItem(Material.CLOCK, "&7Total: &f" + chests.size()));
        }

        menu.setItem(48, createItem(Material.BARRIER, "&cGo Back"));

        // Slot 49 is an emerald or a redstone, and handleChestMenu tells them apart by material
        // alone.
        if (getPlayerData(player, PARTICLE_SELECTION_KEY) == null) {
            menu.setItem(49, createItem(Material.EMERALD, "&aCreate New Chest"));
        } else {
            menu.setItem(49, createItem(Material.REDSTONE, "&cCancel Application"));
        }

        fillBorders(menu, Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        // Remembers the shown page so click handlers can reopen or step from the same page.
        ChestManager.chestPages.put(player.getUniqueId(), page);
        playSound(player, Sound.BLOCK_CHEST_OPEN);
        player.openInventory(menu);
    }

    /**
     * Uses the same 45-per-page paging as the chest list, but calls no fillBorders, so unused
     * slots stay empty.
     */
    public void openParticleMenu(Player player, int page) {
        setNavigating(player, true);
        Inventory menu = Bukkit.createInventory(null, 54, ChatUtil.chat("&8Particles &7(Page " + (page + 1) + ")"));
        ConfigurationSection particleSection = Chessure.particles.getConfig().getConfigurationSection("particles");

        if (particleSection == null || particleSection.getKeys(false).isEmpty()) {
            menu.setItem(22, createItem(Material.GUNPOWDER, "&cNo particles are configured."));
        } else {
            List<String> particles = new ArrayList<>(particleSection.getKeys(false));
            int itemsPerPage = 45;

            for (int i = 0; i < itemsPerPage; i++) {
                int particleIndex = page * itemsPerPage + i;
                if (particleIndex >= particles.size()) break;

                String pName = particles.get(particleIndex);
                // The type defaults to REDSTONE and is used here only for the icon and lore.
                String pType = Chessure.particles.getConfig().getString("particles." + pName + ".type", "REDSTONE");

                ItemStack pItem = createItem(getParticleMaterial(pType), "&e" + pName, "&7Type: &f" + pType, "", "&bClick: &fPreview", "&aShift+Click: &fApply to a chest");
                setPersistentData(pItem, PARTICLE_NAME_KEY, pName);
                menu.setItem(i, pItem);
            }
            if (page > 0) menu.setItem(45, createItem(Material.ARROW, "&fPrevious Page"));
            if ((page + 1) * itemsPerPage < particles.size()) menu.setItem(53, createItem(Material.ARROW, "&fNext Page"));
        }

        menu.setItem(49, createItem(Material.BARRIER, "&cBack to Main Menu"));
        ChestManager.particlePages.put(player.getUniqueId(), page);
        playSound(player, Sound.BLOCK_AMETHYST_BLOCK_CHIME);
        player.openInventory(menu);
    }

    /**
     * Records the chest being edited on the player before checking that it exists. The editor
     * reads the in-memory config, so reopening it after each change shows values that are not yet
     * saved.
     */
    private void openChestEditor(Player player, String locationKey) {

        setNavigating(player, true);
        setPlayerData(player, EDITING_CHEST_KEY, locationKey);
        Inventory menu = Bukkit.createInventory(null, 36, ChatUtil.chat("&8Editing Chest"));

        ConfigurationSection chestSection = Chessure.menu.getConfig().getConfigurationSection("chests." + locationKey);
        if (chestSection == null) {
            player.sendMessage(ChatUtil.chat("&cError: The chest you are trying to edit no longer exists."));
            player.closeInventory();
            return;
        }

        String name = chestSection.getString("name", "Unnamed Chest");
        int regenTime = chestSection.getInt("regen-time", 600);
        // Missing keys mean particles off and hologram on.
        boolean particles = chestSection.getBoolean("particles.enabled", false);
        boolean hologram = chestSection.getBoolean("hologram", true);

        menu.setItem(4, createItem(Material.BOOK, "&e" + name, "&7Location: &f" + locationKey));
        menu.setItem(10, createItem(Material.NAME_TAG, "&eChange Name", "&7Click to type in chat."));
        menu.setItem(12, createItem(Material.CLOCK, "&eTime: &f" + formatTime(regenTime), "&aLeft-Click: &f+30s", "&cRight-Click: &f-30s"));
        menu.setItem(14, createToggleItem(particles, "Particles"));
        menu.setItem(16, createToggleItem(hologram, "Hologram"));
        menu.setItem(29, createItem(Material.BARRIER, "&cBack without Saving"));
        menu.setItem(31, createItem(Material.LIME_CONCRETE, "&aSave Changes"));
        fillBorders(menu, Material.BLACK_STAINED_GLASS_PANE);

        playSound(player, Sound.BLOCK_NOTE_BLOCK_HARP);
        player.openInventory(menu);
    }

    /**
     * Returns early for empty slots or clicks outside the inventory, then routes by title.
     */
    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (event.getClickedInventory() == null || event.getCurrentItem() == null) {
            return;
        }

        String title = event.getView().getTitle();
        if (!isChessureMenu(title)) {
            return;
        }

        // The click is cancelled before routing, so no item can be taken from any Chessure menu,
        // including filler panes.
        event.setCancelled(true);
        ItemStack item = event.getCurrentItem();

        if (item.getType() == Material.AIR) return;

        // The main title is matched with contains, while the others are matched by prefix because
        // their titles carry page suffixes.
        if (title.contains("Administration")) {
            handleMainMenu(player, item);
        } else if (title.startsWith(ChatUtil.chat("&8Chest Manager"))) {
            handleChestMenu(player, item, event);
        } else if (title.startsWith(ChatUtil.chat("&8Particles"))) {
            handleParticleMenu(player, item, event);
        } else if (title.startsWith(ChatUtil.chat("&8Editing Chest"))) {
            handleChestEditorMenu(player, item, event);
        }
    }

    /**
     * Ignores non-Chessure titles and closes caused by switching screens. Otherwise it cancels any
     * pending edit, particle selection or chat prompt.
     */
    @EventHandler
    public void onMenuClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        String title = event.getView().getTitle();

        if (!isChessureMenu(title)) {
            return;
        }

        // Consumes the flag so that only one close is excused for each navigation.
        if (isNavigating.getOrDefault(playerUUID, false)) {
            isNavigating.remove(playerUUID);
            return;
        }

        // Clears all three player keys together, even if only one of them was set.
        if (isEditing(player) || isSelectingParticle(player) || isEnteringChat(player)) {
            clearAllPlayerData(player);
            player.sendMessage(ChatUtil.chat("&cAction cancelled due to menu closure."));
        }
    }

    private void handleMainMenu(Player player, ItemStack item) {
        switch (item.getType()) {
            case CHEST -> openChestMenu(player, 0);
            case FIREWORK_STAR -> openParticleMenu(player, 0);
            // Marked as navigating so that this deliberate close is not treated as a cancel.
            case ARMOR_STAND -> {
                setNavigating(player, true);
                player.sendMessage(ChatUtil.chat("&eHologram management is under development."));
                player.closeInventory();
            }
            case TORCH, REDSTONE_TORCH -> toggleMaintenance(player);
        }
    }

    /**
     * The page comes from the stored map and falls back to 0. The location tag is null for any
     * item that is not a chest entry.
     */
    private void handleChestMenu(Player player, ItemStack item, InventoryClickEvent event) {
        int page = ChestManager.chestPages.getOrDefault(player.getUniqueId(), 0);
        String particleSelection = getPlayerData(player, PARTICLE_SELECTION_KEY);
        String locationKey = getPersistentData(item, CHEST_LOCATION_KEY);

        switch (item.getType()) {
            case CHEST:
                if (locationKey == null) return;

                // In apply mode, any click type on a chest applies the selected particle.
                if (particleSelection != null) {
                    applyParticleToChest(player, locationKey, particleSelection);
                } else {
                    if (event.isLeftClick()) {
                        openChestEditor(player, locationKey);
                    } else if (event.isRightClick()) {

                        // Hologram and particles are stopped using the location parsed from the
                        // key, before the config entry holding it is removed.
                        Location chestLocation = dratanex.chessure.ChestManager.parseLocationFromString(locationKey);
                        if (chestLocation != null) {
                            HologramManager.hideHologram(chestLocation);
                            ParticleUsage.stopParticlesAtLocation(chestLocation);
                        }

                        // Setting the path to null removes the chest section. If saving fails, the
                        // menu is not refreshed, but the removal stays in memory.
                        Chessure.menu.getConfig().set("chests." + locationKey, null);
                        if (!saveMenuConfig(player)) return;
                        player.sendMessage(ChatUtil.chat("&aChest at '&f" + locationKey + "&a' and its effects have been deleted."));
                        openChestMenu(player, page);
                    }
                }
                break;
            case ARROW:
                // Direction is chosen from the arrow's display text. Arrows are placed only when
                // the target page exists, so the page never goes below 0.
                openChestMenu(player, item.getItemMeta().getDisplayName().contains("Previous") ? page - 1 : page + 1);
                break;
            case EMERALD:
                // Navigating is set before closing so that the close does not wipe state before
                // ChestCreator takes over.
                setNavigating(player, true);
                closeMenu(player);
                new ChestCreator(plugin).initiateChestCreation(player);
                break;
            case BARRIER:
                openMainMenu(player);
                break;
            case REDSTONE:
                clearPlayerData(player, PARTICLE_SELECTION_KEY);
                player.sendMessage(ChatUtil.chat("&cParticle selection cancelled."));
                openChestMenu(player, page);
                break;
        }
    }

    /**
     * Arrow and barrier are checked before the particle tag, so control items are never read as
     * particles.
     */
    private void handleParticleMenu(Player player, ItemStack item, InventoryClickEvent event) {
        String particleName = getPersistentData(item, PARTICLE_NAME_KEY);
        int page = ChestManager.particlePages.getOrDefault(player.getUniqueId(), 0);

        if (item.getType() == Material.ARROW) {
            openParticleMenu(player, item.getItemMeta().getDisplayName().contains("Previous") ? page - 1 : page + 1);
        } else if (item.getType() == Material.BARRIER) {
            openMainMenu(player);
        } else if (particleName != null) {
            // Shift-click stores the particle on the player and opens the chest list at page 0 in
            // apply mode. A plain click shows a short preview instead.
            if (event.isShiftClick()) {
                setPlayerData(player, PARTICLE_SELECTION_KEY, particleName);
                player.sendMessage(ChatUtil.chat("&aParticle '&f" + particleName + "&a' selected. Now, choose a chest to apply it to."));
                openChestMenu(player, 0);
            } else {
                player.sendMessage(ChatUtil.chat("&7Previewing particle: &e" + particleName));
                // The preview starts 1.5 blocks above the player's position.
                Location loc = player.getLocation().add(0, 1.5, 0);
                UUID emitterId = ParticleUsage.startParticleEffect(loc, particleName, true);
                if (emitterId != null) {
                    // The preview is stopped after 100 ticks, about 5 seconds at the normal 20
                    // ticks per second. It is scheduled only when an emitter id came back.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            ParticleUsage.stopParticleEffect(emitterId);
                        }
                    }.runTaskLater(plugin, 100L);
                }
            }
        }
    }

    /**
     * Needs the chest key stored by openChestEditor. Without it, the menu is closed. If the
     * chest's section no longer exists, the click is ignored.
     */
    private void handleChestEditorMenu(Player player, ItemStack item, InventoryClickEvent event) {
        String locKey = getPlayerData(player, EDITING_CHEST_KEY);
        if (locKey == null) {
            closeMenu(player);
            return;
        }

        ConfigurationSection section = Chessure.menu.getConfig().getConfigurationSection("chests." + locKey);
        if (section == null) return;

        switch (item.getType()) {
            case BARRIER:
                // Reloading throws away every unsaved in-memory change to the menu config,
                // including renames and timer changes. Any reload error is ignored.
                try { Chessure.menu.reloadConfig(); } catch (Exception ignored) {}
                player.sendMessage(ChatUtil.chat("&cChanges discarded."));
                clearAllPlayerData(player);
                openChestMenu(player, ChestManager.chestPages.getOrDefault(player.getUniqueId(), 0));
                break;
            case NAME_TAG:
                // Sets the input type, marks navigation so the close keeps the editing key, and
                // registers a one-shot chat listener.
                setPlayerData(player, CHAT_INPUT_TYPE_KEY, "chest_name");
                setNavigating(player, true);
                player.closeInventory();
                player.sendMessage(ChatUtil.chat("&aType the new name for the chest in chat. Type 'cancel' to abort."));
                new MasterMenu.ChatInputListener(player, this);
                break;
            case CLOCK:
                int time = section.getInt("regen-time", 600);
                // Each click moves the time by 30 seconds, with 30 as the minimum. For example,
                // 600 left-click gives 630, and 30 right-click gives 0, which is clamped to 30.
                int newTime = Math.max(30, time + (event.isLeftClick() ? 30 : -30));
                section.set("regen-time", newTime);
                openChestEditor(player, locKey);
                break;
            // Both dye colours are the same toggle shown in its two states.
            case LIME_DYE:
            case GRAY_DYE:
                // The config key is picked from the display name, so the Particles toggle edits
                // particles.enabled and the Hologram toggle edits hologram.
                String key = item.getItemMeta().getDisplayName().contains("Particles") ? "particles.enabled" : "hologram";
                boolean isCurrentlyEnabled = section.getBoolean(key);
                section.set(key, !isCurrentlyEnabled);

                // Turning particles off stops the running emitters at once. Turning them on takes
                // effect only after Save runs reloadChest.
                if (key.equals("particles.enabled") && isCurrentlyEnabled) {
                    Location chestLocation = dratanex.chessure.ChestManager.parseLocationFromString(locKey);
                    if (chestLocation != null) {
                        ParticleUsage.stopParticlesAtLocation(chestLocation);
                        player.sendMessage(ChatUtil.chat("&cParticles for this chest have been stopped."));
                    }
                }

                openChestEditor(player, locKey);
                break;
            case LIME_CONCRETE:
                // The config is saved before reloadChest, so the chest reloads from saved values.
                // If saving fails, the player stays in the editor with state kept.
                if (!saveMenuConfig(player)) break;
                player.sendMessage(ChatUtil.chat("&aChanges saved successfully!"));
                dratanex.chessure.ChestManager.reloadChest(locKey);
                clearAllPlayerData(player);
                openChestMenu(player, ChestManager.chestPages.getOrDefault(player.getUniqueId(), 0));
                break;
        }
    }

    /**
     * Reopens the main menu so the torch icon and label show the new state.
     */
    private void toggleMaintenance(Player player) {
        boolean current = dratanex.chessure.ChestManager.isMaintenanceMode();
        boolean newState = !current;
        dratanex.chessure.ChestManager.setMaintenanceMode(newState);
        player.sendMessage(ChatUtil.chat("&eMaintenance mode has been " + (newState ? "&aactivated." : "&cdeactivated.")));
        playSound(player, newState ? Sound.BLOCK_NOTE_BLOCK_PLING : Sound.BLOCK_NOTE_BLOCK_BASS);
        openMainMenu(player);
    }

    /**
     * Writes the particle name and enables particles. The selection is cleared only after a
     * successful save, so a failed save leaves the player in apply mode.
     */
    private void applyParticleToChest(Player player, String location, String particleName) {
        Chessure.menu.getConfig().set("chests." + location + ".particles.name", particleName);
        Chessure.menu.getConfig().set("chests." + location + ".particles.enabled", true);
        if (!saveMenuConfig(player)) return;
        player.sendMessage(ChatUtil.chat("&aParticle '&f" + particleName + "&a' applied to the chest at '&f" + location + "&a'."));
        clearPlayerData(player, PARTICLE_SELECTION_KEY);
        dratanex.chessure.ChestManager.reloadChest(location);
        openChestMenu(player, ChestManager.chestPages.getOrDefault(player.getUniqueId(), 0));
    }

    /**
     * One-shot listener for a single player's next chat message, which expires on its own if no
     * answer comes.
     */
    private class ChatInputListener implements Listener {
        private final Player player;
        private final MasterMenu masterMenu;
        private final BukkitTask timeout;

        public ChatInputListener(Player player, MasterMenu masterMenu) {
            this.player = player;
            this.masterMenu = masterMenu;
            Bukkit.getPluginManager().registerEvents(this, Chessure.instance);
            // Fires after 600 ticks, 30 seconds at 20 ticks per second, and acts only if a chat
            // input type is still pending for the player.
            timeout = new BukkitRunnable() {
                @Override
                public void run() {
                    if (masterMenu.getPlayerData(player, masterMenu.CHAT_INPUT_TYPE_KEY) != null) {
                        player.sendMessage(ChatUtil.chat("&cTimed out waiting for chat input."));
                        unregister();
                        String locKey = masterMenu.getPlayerData(player, masterMenu.EDITING_CHEST_KEY);
                        if (locKey != null) masterMenu.openChestEditor(player, locKey);
                    }
                }
            }.runTaskLater(Chessure.instance, 600L);
        }

        @EventHandler
        public void onChat(AsyncPlayerChatEvent event) {
            // Messages from other players pass through. The player's own message is cancelled, so
            // it is not broadcast.
            if (!event.getPlayer().equals(player)) return;

            event.setCancelled(true);
            String input = event.getMessage();
            // Chat events arrive off the main thread, so runTask moves the config change and
            // inventory opening onto the main server thread.
            new BukkitRunnable() {
                @Override
                public void run() {
                    String locKey = masterMenu.getPlayerData(player, masterMenu.EDITING_CHEST_KEY);
                    // Only the chest_name prompt is handled, and cancel is matched in any case.
                    // The new name is set in memory only and is written by Save Changes.
                    if ("chest_name".equals(masterMenu.getPlayerData(player, masterMenu.CHAT_INPUT_TYPE_KEY))) {
                        if (input.equalsIgnoreCase("cancel")) {
                            player.sendMessage(ChatUtil.chat("&eName change cancelled."));
                        } else {
                            Chessure.menu.getConfig().set("chests." + locKey + ".name", input);
                            player.sendMessage(ChatUtil.chat("&aChest name updated to: &f" + input));
                        }
                    }
                    // Unregisters for any message and clears the input type, then returns the
                    // player to the editor if a chest is still being edited.
                    unregister();
                    masterMenu.clearPlayerData(player, masterMenu.CHAT_INPUT_TYPE_KEY);
                    if (locKey != null) {
                        masterMenu.openChestEditor(player, locKey);
                    }
                }
            }.runTask(Chessure.instance);
        }

        /**
         * Cancelling the timeout keeps it from firing after an answer, and unregisterAll removes
         * this listener's chat handler.
         */
        private void unregister() {
            timeout.cancel();
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * Any exception during save is reported to the player and logged, and false is returned.
     * Callers stop their flow on false.
     */
    private boolean saveMenuConfig(Player player) {
        try {
            Chessure.menu.save();
            return true;
        } catch (Exception e) {
            player.sendMessage(ChatUtil.chat("&cError: Could not save chest configuration. Check the console."));
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Name and lore lines go through ChatUtil.chat for colour codes. Lore is set only when at
     * least one line is given.
     */
    private ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatUtil.chat(name));
        if (lore.length > 0) {
            meta.setLore(Arrays.stream(lore).map(ChatUtil::chat).collect(Collectors.toList()));
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The material encodes the state, lime for on and gray for off. handleChestEditorMenu matches
     * both.
     */
    private ItemStack createToggleItem(boolean enabled, String name) {
        return createItem(enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                "&e" + name + ": " + (enabled ? "&aEnabled" : "&cDisabled"), "&eClick to toggle");
    }

    /**
     * Does nothing when the item has no meta.
     */
    private void setPersistentData(ItemStack item, NamespacedKey key, String value) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
        item.setItemMeta(meta);
    }

    /**
     * Returns null for items without meta or without the key, such as filler panes, which handlers
     * read as no tag.
     */
    private String getPersistentData(ItemStack item, NamespacedKey key) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    /**
     * Player keys live in the player's persistent data container, so their values outlast this
     * object and the open menu.
     */
    private void setPlayerData(Player player, NamespacedKey key, String value) {
        player.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
    }

    private String getPlayerData(Player player, NamespacedKey key) {
        return player.getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    private void clearPlayerData(Player player, NamespacedKey key) {
        player.getPersistentDataContainer().remove(key);
    }

    /**
     * Despite the name, it fills every empty slot, not just the edges, which keeps the menus free
     * of empty clickable slots.
     */
    private void fillBorders(Inventory inv, Material material) {
        ItemStack filler = createItem(material, " ");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, filler);
            }
        }
    }

    /**
     * Plays at the player's own position with volume 0.7 and normal pitch.
     */
    private void playSound(Player player, Sound sound) {
        player.playSound(player.getLocation(), sound, 0.7f, 1.0f);
    }

    /**
     * Formats seconds as mm:ss. For example, 600 gives 10:00 and 90 gives 01:30.
     */
    private String formatTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Uses the particle type as a Material name when one exists. For example, REDSTONE maps to the
     * redstone item. Any other name, or a failure, falls back to FIREWORK_STAR.
     */
    private Material getParticleMaterial(String particleType) {
        try {
            return Material.valueOf(particleType.toUpperCase());
        } catch (Exception e) {
            return Material.FIREWORK_STAR;
        }
    }

    /**
     * True marks the next menu close as navigation, and false clears the mark.
     */
    private void setNavigating(Player player, boolean isNavigating) {
        if (isNavigating) {
            this.isNavigating.put(player.getUniqueId(), true);
        } else {
            this.isNavigating.remove(player.getUniqueId());
        }
    }

    /**
     * Clears every multi-step key on the player. The in-memory navigating flag is left alone.
     */
    private void clearAllPlayerData(Player player) {
        clearPlayerData(player, EDITING_CHEST_KEY);
        clearPlayerData(player, PARTICLE_SELECTION_KEY);
        clearPlayerData(player, CHAT_INPUT_TYPE_KEY);
    }

    /**
     * Compares against colour-translated titles. The main title must match exactly, and the others
     * match by prefix to allow page suffixes.
     */
    private boolean isChessureMenu(String title) {
        return title.equals(ChatUtil.chat("&8&lChessure &3Administration")) || title.startsWith(ChatUtil.chat("&8Chest Manager"))
                || title.startsWith(ChatUtil.chat("&8Particles")) || title.startsWith(ChatUtil.chat("&8Editing Chest"));
    }

    /**
     * Checks whether each key is present on the player, regardless of its value.
     */
    private boolean isEditing(Player p) { return p.getPersistentDataContainer().has(EDITING_CHEST_KEY); }
    private boolean isSelectingParticle(Player p) { return p.getPersistentDataContainer().has(PARTICLE_SELECTION_KEY); }
    private boolean isEnteringChat(Player p) { return p.getPersistentDataContainer().has(CHAT_INPUT_TYPE_KEY); }
}
