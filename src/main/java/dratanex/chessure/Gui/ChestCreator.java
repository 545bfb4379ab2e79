/*
 * Runs an in-game wizard that registers a chest-like block as a regenerating chest in the plugin's
 * menu configuration. initiateChestCreation checks the block the player is looking at, seeds
 * default settings into the player's persistent data and records the location in
 * ChestManager.pendingChests. The inventory menu reads those settings back, and each click updates
 * one and reopens the menu to show fresh values. Entering a name leaves the menu for chat through
 * a temporary listener with a timeout. Saving writes the settings and the block's current contents
 * under a path built from world and coordinates; finishing, cancelling, quitting or a failed block
 * check clears the pending entry and stored settings.
 */
package dratanex.chessure.Gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import dratanex.chessure.Chessure;
import dratanex.chessure.util.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ChestCreator implements Listener {

    /**
     * Used to register listeners, schedule the chat tasks and log failures.
     */
    private final Chessure plugin;

    // Claves persistentes para cada configuración
    private static final NamespacedKey KEY_CHEST_NAME = new NamespacedKey(Chessure.instance, "chest-creator-name");
    /**
     * Every setting is stored as a string: regen time as whole seconds such as "300", hologram as
     * "true" or "false".
     */
    private static final NamespacedKey KEY_CHEST_REGEN_TIME = new NamespacedKey(Chessure.instance, "chest-creator-regen-time");
    private static final NamespacedKey KEY_CHEST_PARTICLE = new NamespacedKey(Chessure.instance, "chest-creator-particle");
    private static final NamespacedKey KEY_CHEST_HOLOGRAM = new NamespacedKey(Chessure.instance, "chest-creator-hologram");
    private static final NamespacedKey KEY_ITEM_PROBABILITY = new NamespacedKey(Chessure.instance, "item-probability");
    private static final NamespacedKey KEY_PARTICLE_NAME = new NamespacedKey(Chessure.instance, "particle-name");



    /**
     * No events arrive until register() is called.
     */
    public ChestCreator(Chessure plugin) {
        this.plugin = plugin;
    }

    public void register() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Builds a new 27-slot menu on each call from the player's stored settings, so any handler
     * that changes a setting just calls this again to redraw. If the block check fails it returns
     * without opening, and that check has already cleared the pending state.
     */
    public void openChestCreationMenu(Player player, Location chestLocation) {
        if (!validateChestBlock(player, chestLocation)) return;

        Inventory menu = Bukkit.createInventory(null, 27, ChatUtil.chat("&8Crear Cofre Regenerable"));

        // Sección de información
        menu.setItem(4, createItem(Material.OAK_SIGN, "&eConfiguración del Cofre",
                "&7Ubicación: &f" + formatLocation(chestLocation),
                "&7Mundo: &f" + chestLocation.getWorld().getName()));

        // Sección de nombre
        String name = getPlayerData(player, KEY_CHEST_NAME, "Sin Nombre");
        menu.setItem(10, createItem(Material.NAME_TAG, "&eNombre del Cofre",
                "&7Actual: &f" + name,
                "",
                "&eClick para cambiar en el chat"));

        // Sección de tiempo de regeneración
        String regenTime = getPlayerData(player, KEY_CHEST_REGEN_TIME, "300");
        // Minutes use integer division, so 330 seconds shows as "330s (5 min)".
        int regenTimeInt = Integer.parseInt(regenTime);
        menu.setItem(12, createItem(Material.CLOCK, "&eTiempo de Regeneración",
                "&7Actual: &f" + regenTime + "s (" + (regenTimeInt / 60) + " min)",
                "",
                "&eClick Izquierdo: &a+1 min",
                "&eClick Derecho: &c-1 min"));

        // Sección de contenido
        menu.setItem(13, createItem(Material.ENDER_CHEST, "&eContenido del Cofre",
                "&7Coloca los ítems directamente",
                "&7en el cofre físico del mundo."));

        // Sección de partículas
        menu.setItem(14, createParticleItem(player));

        // Sección de holograma
        menu.setItem(16, createToggleItem("Holograma", KEY_CHEST_HOLOGRAM, player));

        // Botones de control
        menu.setItem(18, createItem(Material.BARRIER, "&cCancelar Creación"));
        // The click handler picks the action by material, not by slot, so each button material
        // must appear only once in this menu.
        menu.setItem(26, createItem(Material.LIME_CONCRETE, "&a✔ Guardar y Crear Cofre"));

        // Elementos decorativos
        fillBorders(menu, Material.BLACK_STAINED_GLASS_PANE);

        playSound(player, Sound.BLOCK_CHEST_OPEN);
        player.openInventory(menu);
    }

    // --- Event Handlers ---

    @EventHandler(priority = EventPriority.LOW)
    public void onMenuClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        // Only players with a creation in progress are handled; everyone else's clicks pass
        // through untouched.
        if (!ChestManager.pendingChests.containsKey(player.getUniqueId())) return;

        // Bloquear las acciones en el inventario del jugador mientras el menú está abierto
        if (event.getView().getTitle().equals(ChatUtil.chat("&8Crear Cofre Regenerable"))
                && event.getClickedInventory() == player.getOpenInventory().getBottomInventory()) {
            // Returning here keeps a click in the player's own inventory from reaching the button
            // handler, even when it lands on an item whose material matches a button.
            event.setCancelled(true);
            return;
        }

        // Si el inventario abierto es nuestro menú, cancelar eventos por defecto
        if (event.getView().getTitle().equals(ChatUtil.chat("&8Crear Cofre Regenerable"))) {
            event.setCancelled(true);

            ItemStack item = event.getCurrentItem();
            // Empty slots do nothing; filler panes reach the switch, which has no case for them.
            if (item == null || item.getType().isAir()) return;

            String title = event.getView().getTitle();

            if (title.equals(ChatUtil.chat("&8Crear Cofre Regenerable"))) {
                handleCreationMenu(event, player);
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (ChestManager.pendingChests.containsKey(player.getUniqueId())) {
            cleanupPlayerData(player);
        }
    }

    // --- Handlers de Menús ---

    private void handleCreationMenu(InventoryClickEvent event, Player player) {
        ItemStack item = event.getCurrentItem();
        if (item == null) return;

        Location loc = ChestManager.pendingChests.get(player.getUniqueId());
        // The block is re-checked on every click because it may have been broken or replaced since
        // the menu opened; on failure the pending state is already cleared.
        if (!validateChestBlock(player, loc)) return;

        // A left click on CLOCK adds a minute and any other click subtracts one; both dye colours
        // toggle the hologram because the toggle button switches between them.
        switch (item.getType()) {
            case NAME_TAG:
                handleNameSelection(player);
                break;
            case CLOCK:
                adjustRegenTime(player, event.isLeftClick());
                break;
            case ENDER_CHEST:
                player.closeInventory();
                player.sendMessage(ChatUtil.chat("&eEl menú de contenido está desactivado."));
                player.sendMessage(ChatUtil.chat("&aPor favor, pon los ítems que desees directamente en el cofre que estás mirando."));
                break;
            case FIREWORK_STAR: // Partículas
                player.sendMessage(ChatUtil.chat("&eFunción de partículas no implementada en este menú."));
                break;
            case LIME_DYE: // Holograma On
            case GRAY_DYE: // Holograma Off
                toggleSetting(player, KEY_CHEST_HOLOGRAM);
                break;
            case LIME_CONCRETE:
                completeChestCreation(player);
                break;
            case BARRIER:
                cancelCreation(player);
                break;
        }
    }

    /**
     * Commits the pending chest: validated settings go into the menu config, the block's contents
     * are serialized, and if the chest is empty the config entry is removed before anything is
     * saved.
     */
    private void completeChestCreation(Player player) {
        try {
            Location loc = ChestManager.pendingChests.get(player.getUniqueId());
            if (!validateChestBlock(player, loc)) return;

            // 1. Obtenemos los datos guardados (nombre, tiempo, etc.)
            String name = validateName(getPlayerData(player, KEY_CHEST_NAME, "CofreRegenerable"));
            // Clamped to 30 to 86400 seconds, and a non-numeric value becomes 300.
            int regenTime = validateRegenTime(getPlayerData(player, KEY_CHEST_REGEN_TIME, "300"));
            boolean hologram = Boolean.parseBoolean(getPlayerData(player, KEY_CHEST_HOLOGRAM, "true"));

            // 2. Guardamos la información básica en la configuración
            String path = buildConfigPath(loc);
            // The path has the form "chests.<world>,<x>,<y>,<z>", for example
            // chests.world,10,64,-5, the same key initiateChestCreation checks for duplicates.
            ConfigurationSection config = Chessure.menu.getConfig();

            config.set(path + ".name", name);
            config.set(path + ".regen-time", regenTime);
            config.set(path + ".hologram", hologram);
            // Stored as the enum name, such as CHEST or BARREL.
            config.set(path + ".type", loc.getBlock().getType().toString());

            // 3. Leemos el contenido directamente del bloque
            saveFinalChestItems(config, path, (InventoryHolder) loc.getBlock().getState());

            // Obtenemos la lista que acabamos de guardar para verificarla
            List<String> itemsList = config.getStringList(path + ".items");

            // saveFinalChestItems writes an empty list when no slot holds an item, so this branch
            // catches an empty physical chest.
            if (itemsList == null || itemsList.isEmpty()) {
                // Si la lista de ítems está vacía, cancelamos todo.
                player.sendMessage(ChatUtil.chat("&cError: No se puede registrar un cofre especial si está vacío."));
                player.sendMessage(ChatUtil.chat("&cAñade al menos un ítem al cofre físico y vuelve a intentarlo."));

                // Borramos la entrada que pudo haberse creado en la configuración para mantenerla limpia.
                Chessure.menu.getConfig().set(path, null);

                // Limpiamos los datos temporales del jugador y salimos del método.
                cleanupPlayerData(player);
                return;
            }

            // 4. Guardamos todo en el archivo y recargamos
            Chessure.menu.save();
            dratanex.chessure.ChestManager.loadChestsFromConfig();
            // The id passed on is the path without its "chests." prefix, for example
            // world,10,64,-5.
            dratanex.chessure.ChestManager.reloadChest(path.replace("chests.", ""));

            player.sendMessage(ChatUtil.chat("&a¡Cofre '&f" + name + "&a' registrado exitosamente!"));
            playSound(player, Sound.ENTITY_PLAYER_LEVELUP);

        } catch (Exception e) {
            // Any exception, including a block state that cannot be cast to InventoryHolder, is
            // reported to the player and logged instead of escaping the click event.
            player.sendMessage(ChatUtil.chat("&cError crítico al registrar el cofre: " + e.getMessage()));
            plugin.getLogger().severe("Error en completeChestCreation: " + e.toString());
        } finally {
            // A finally block runs on every outcome, including the early returns above, so the
            // player always leaves creation mode and the chest list is reloaded.
            cleanupPlayerData(player);
            dratanex.chessure.ChestManager.loadChestsFromConfig();
        }
    }

    private void cancelCreation(Player player) {
        player.sendMessage(ChatUtil.chat("&cCreación de cofre cancelada."));
        playSound(player, Sound.BLOCK_ANVIL_BREAK);
        cleanupPlayerData(player);
    }

    // --- Manejo de Chat ---
    private void handleNameSelection(Player player) {
        // The menu closes so the player can type, while the settings in persistent data and the
        // entry in pendingChests remain for rebuilding the menu afterwards.
        player.closeInventory();
        player.sendMessage(ChatUtil.chat("&aEscribe el nombre para este cofre en el chat. Escribe 'cancelar' para anular."));
        // The listener registers itself in its constructor, so no reference needs to be kept here.
        new ChatListener(player);
    }

    /**
     * Captures one chat line from one player as the chest name. It lives until unregister(), which
     * a message, the 30-second timeout or the player quitting triggers; activeChatListeners marks
     * the player as waiting for input during that span.
     */
    private class ChatListener implements Listener {
        private final Player player;
        private final UUID playerId;
        private final BukkitTask timeout;

        public ChatListener(Player player) {
            this.player = player;
            this.playerId = player.getUniqueId();
            ChestManager.activeChatListeners.add(playerId);
            plugin.getServer().getPluginManager().registerEvents(this, plugin);

            // 600 ticks at 20 ticks per second is 30 seconds; the task checks the flag first, so
            // it does nothing once the player's entry has been removed elsewhere, for example by
            // cleanupPlayerData.
            timeout = new BukkitRunnable() {
                @Override
                public void run() {
                    if (ChestManager.activeChatListeners.contains(playerId)) {
                        player.sendMessage(ChatUtil.chat("&c¡Tiempo agotado para introducir el nombre!"));
                        unregister();
                        // If the pending location is gone, the block check inside reports the
                        // error and clears the player's state instead of opening the menu.
                        openChestCreationMenu(player, ChestManager.pendingChests.get(playerId));
                    }
                }
            }.runTaskLater(plugin, 600L); // 30 segundos

        }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onChat(AsyncPlayerChatEvent event) {
            // Other players' chat is ignored; this player's message is cancelled so it never
            // appears in public chat.
            if (!event.getPlayer().equals(player)) return;

            event.setCancelled(true);
            String message = event.getMessage().trim();

            // The chat event fires off the main server thread, so the reply is handled in a task
            // on the main thread, where menus and persistent data may be touched.
            new BukkitRunnable() {
                @Override
                public void run() {
                    Location loc = ChestManager.pendingChests.get(playerId);
                    if (!validateChestBlock(player, loc)) {
                        unregister();
                        return;
                    }

                    // "cancelar" in any letter case keeps the old name; any other text goes
                    // through validateName, so colour codes are stripped and the result is cut to
                    // 48 characters.
                    if (message.equalsIgnoreCase("cancelar")) {
                        player.sendMessage(ChatUtil.chat("&eCambio de nombre cancelado."));
                    } else {
                        String validatedName = validateName(message);
                        setPlayerData(player, KEY_CHEST_NAME, validatedName);
                        player.sendMessage(ChatUtil.chat("&aNombre establecido: &f" + validatedName));
                    }

                    // Unregistering before reopening cancels the timeout, so the menu is not
                    // opened a second time.
                    unregister();
                    openChestCreationMenu(player, loc);
                }
            }.runTask(plugin);
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            if (event.getPlayer().equals(player)) unregister();
        }

        private void unregister() {
            timeout.cancel();
            HandlerList.unregisterAll(this);
            ChestManager.activeChatListeners.remove(playerId);
        }
    }

    // --- Métodos de Configuración y Utilidades ---

    private void cleanupPlayerData(Player player) {
        // Removes the pending location, the four stored settings and the chat-wait flag. The chat
        // listener's timeout checks that flag, so clearing it stops the timeout from reopening the
        // menu.
        UUID playerId = player.getUniqueId();
        ChestManager.pendingChests.remove(playerId);
        PersistentDataContainer data = player.getPersistentDataContainer();
        data.remove(KEY_CHEST_NAME);
        data.remove(KEY_CHEST_REGEN_TIME);
        data.remove(KEY_CHEST_PARTICLE);
        data.remove(KEY_CHEST_HOLOGRAM);
        if (ChestManager.activeChatListeners.contains(playerId)) ChestManager.activeChatListeners.remove(playerId);
        player.closeInventory();
    }

    private void setPlayerData(Player player, NamespacedKey key, String value) {
        player.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
    }

    /**
     * Returns the default when the key is absent.
     */
    private String getPlayerData(Player player, NamespacedKey key, String defaultValue) {
        return player.getPersistentDataContainer().getOrDefault(key, PersistentDataType.STRING, defaultValue);
    }

    /**
     * Lore is only set when lines are given; the name and every lore line pass through
     * ChatUtil.chat.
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

    private ItemStack createParticleItem(Player player) {
        String particle = getPlayerData(player, KEY_CHEST_PARTICLE, "ninguna");
        return createItem(Material.FIREWORK_STAR, "&ePartícula Decorativa",
                "&7Actual: &f" + particle,
                "",
                "&eClick para seleccionar");
    }

    private ItemStack createToggleItem(String name, NamespacedKey key, Player player) {
        // A missing value counts as enabled. Enabled shows a lime dye and disabled a gray dye, the
        // two materials handleCreationMenu matches.
        boolean enabled = Boolean.parseBoolean(getPlayerData(player, key, "true"));
        return createItem(enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                "&e" + name + ": " + (enabled ? "&aActivado" : "&cDesactivado"),
                "&7Estado: " + (enabled ? "&a✔" : "&c✖"),
                "&eClick para alternar");
    }

    private void adjustRegenTime(Player player, boolean increase) {
        int current = Integer.parseInt(getPlayerData(player, KEY_CHEST_REGEN_TIME, "300"));
        // Moves in 60-second steps with a floor of 30: 300 becomes 360 on a left click, and
        // repeated right clicks from 60 give 30, then 30 again. The upper limit of 86400 is
        // applied only in completeChestCreation.
        int time = Math.max(30, current + (increase ? 60 : -60));
        setPlayerData(player, KEY_CHEST_REGEN_TIME, String.valueOf(time));
        playSound(player, Sound.UI_BUTTON_CLICK);
        openChestCreationMenu(player, ChestManager.pendingChests.get(player.getUniqueId()));
    }

    private void toggleSetting(Player player, NamespacedKey key) {
        // Flips the stored boolean, treating a missing value as "true", then redraws.
        boolean current = Boolean.parseBoolean(getPlayerData(player, key, "true"));
        setPlayerData(player, key, String.valueOf(!current));
        playSound(player, Sound.BLOCK_LEVER_CLICK);
        openChestCreationMenu(player, ChestManager.pendingChests.get(player.getUniqueId()));
    }

    /**
     * Fills every slot that is still empty, not just the edges, so it must run after all buttons
     * are placed.
     */
    private void fillBorders(Inventory inv, Material material) {
        ItemStack filler = createItem(material, " ");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, filler);
            }
        }
    }

    private void playSound(Player player, Sound sound) {
        player.playSound(player.getLocation(), sound, 0.8f, 1f);
    }

    private String formatLocation(Location loc) {
        // For example "X:10, Y:64, Z:-5".
        return String.format("X:%d, Y:%d, Z:%d", loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    /**
     * Fails with a message and a full cleanup when the location is missing, its world is gone or
     * unloaded, or the block is no longer one of the accepted chest types; callers must return at
     * once on false.
     */
    private boolean validateChestBlock(Player player, Location loc) {
        if (loc == null || loc.getWorld() == null || !loc.isWorldLoaded()) {
            player.sendMessage(ChatUtil.chat("&cError: La ubicación del cofre ya no es válida."));
            cleanupPlayerData(player);
            return false;
        }
        if (!dratanex.chessure.ChestManager.CHEST_TYPES.contains(loc.getBlock().getType())) {
            player.sendMessage(ChatUtil.chat("&cError: El bloque en la ubicación ya no es un cofre."));
            cleanupPlayerData(player);
            return false;
        }
        return true;
    }

    private String validateName(String name) {
        // Blank or null input gives the default name; otherwise the text passes through
        // ChatUtil.chat and then ChatColor.stripColor before the cut to 48 characters.
        if (name == null || name.trim().isEmpty()) {
            return "CofreRegenerable";
        }
        String cleanName = ChatColor.stripColor(ChatUtil.chat(name));
        return cleanName.substring(0, Math.min(cleanName.length(), 48));
    }

    private int validateRegenTime(String timeStr) {
        try {
            // For example "10" gives 30 and "100000" gives 86400.
            return Math.max(30, Math.min(86400, Integer.parseInt(timeStr)));
        } catch (NumberFormatException e) {
            return 300;
        }
    }

    private String buildConfigPath(Location loc) {
        return "chests." + loc.getWorld().getName() + "," +
                loc.getBlockX() + "," +
                loc.getBlockY() + "," +
                loc.getBlockZ();
    }

    /**
     * Guarda los ítems finales directamente desde el bloque del cofre.
     */
    private void saveFinalChestItems(ConfigurationSection config, String path, InventoryHolder holder) {
        // Each non-empty slot becomes "slot:MATERIAL:amount:probability", with the slot index kept
        // so items can be placed back where they were, and a fixed probability of 1.0 printed with
        // two decimals.
        List<String> itemsConfig = new ArrayList<>();
        Inventory chestInventory = holder.getInventory();

        for (int i = 0; i < chestInventory.getSize(); i++) {
            ItemStack item = chestInventory.getItem(i);
            if (item != null && !item.getType().isAir()) {
                itemsConfig.add(String.format("%d:%s:%d:%.2f",
                        i,
                        item.getType().name(),
                        item.getAmount(),
                        1.0)); // Probabilidad por defecto
            }
        }
        // Empty slots are skipped, so an empty chest stores an empty list.
        config.set(path + ".items", itemsConfig);
    }

    /**
     * Entry point of the wizard. It needs an accepted block within 5 blocks of the player's line
     * of sight, no creation already pending for the player, and no config entry for that location.
     * Each failed check throws an IllegalStateException whose message is sent to the player in
     * red.
     */
    public void initiateChestCreation(Player player) {
        try {
            Block target = player.getTargetBlockExact(5);
            if (target == null || !dratanex.chessure.ChestManager.CHEST_TYPES.contains(target.getType())) {
                throw new IllegalStateException("¡Debes mirar un cofre, barril o shulker para registrarlo!");
            }
            if (ChestManager.pendingChests.containsKey(player.getUniqueId())) {
                throw new IllegalStateException("¡Ya estás en medio de la creación de otro cofre! Escribe 'cancelar' o termina el proceso actual.");
            }

            Location loc = target.getLocation();
            // Built the same way as buildConfigPath, without the "chests." prefix.
            String locKey = loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();

            if (Chessure.menu.getConfig().contains("chests." + locKey)) {
                throw new IllegalStateException("¡Este cofre ya está registrado!");
            }

            // Defaults are written on every new creation, overwriting any leftover values.
            setPlayerData(player, KEY_CHEST_NAME, "Cofre de " + player.getName());
            setPlayerData(player, KEY_CHEST_REGEN_TIME, "300");
            setPlayerData(player, KEY_CHEST_PARTICLE, "ninguna");
            setPlayerData(player, KEY_CHEST_HOLOGRAM, "true");

            // Stored before the menu opens because every menu handler reads the location from
            // pendingChests.
            ChestManager.pendingChests.put(player.getUniqueId(), loc);
            openChestCreationMenu(player, loc);

        } catch (Exception e) {
            player.sendMessage(ChatUtil.chat("&c" + e.getMessage()));
        }
    }
}
