// Stand-in for the Bukkit API: an online player. Besides the API members, it has the actions a person takes
// in the game (chat, commands, clicks in an open view, clicks on blocks, placing and breaking blocks), each
// firing the events a server fires for it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;

public class Player extends Entity implements CommandSender, InventoryHolder {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory crafting = new Inventory(this, 5, "Crafting");
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Location location;
    private boolean op;
    private boolean sneaking;
    private InventoryView openView;
    private Block target;

    public Player(Server server, String name, Location location) {
        super(location);
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location.clone();
    }

    // region API members

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** An op has every permission; others have those set with setPermission. */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void setPermission(String permission, boolean granted) {
        if (granted) {
            permissions.add(permission);
        } else {
            permissions.remove(permission);
        }
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.echo(name, message);
    }

    /** Every message received so far. */
    public List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** Opens the inventory, first closing (with InventoryCloseEvent) a view already open. */
    public InventoryView openInventory(Inventory top) {
        if (openView != null) {
            closeInventory();
        }
        openView = new InventoryView(this, top, inventory, top.getTitle());
        return openView;
    }

    public void closeInventory() {
        InventoryView view = openView;
        if (view != null) {
            openView = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
    }

    /** The open view; with none open, the player's own crafting view. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(this, crafting, inventory, "Crafting");
    }

    public boolean hasOpenView() {
        return openView != null;
    }

    /** The block the player looks at, when it is solid ground or a block and within max blocks. */
    public Block getTargetBlockExact(int maxDistance) {
        if (target == null || target.getType().isAir()) {
            return null;
        }
        Location center = target.getLocation().add(0.5, 0.5, 0.5);
        return center.getWorld() == getWorld() && center.distance(location) <= maxDistance ? target : null;
    }

    // endregion

    // region Actions of the person playing

    public void lookAt(Block block) {
        this.target = block;
    }

    public boolean performCommand(String line) {
        return server.dispatchCommand(this, line);
    }

    /** Fires AsyncPlayerChatEvent; an uncancelled message is sent to every online player. */
    public void chat(String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            server.getOnlinePlayers().forEach(player -> player.sendMessage("<" + name + "> " + event.getMessage()));
        }
    }

    /** Clicks a raw slot of the open view; an uncancelled click in an open chest moves the item across. */
    public boolean click(int rawSlot, ClickType clickType) {
        if (openView == null) {
            return false;
        }
        InventoryClickEvent event = new InventoryClickEvent(openView, rawSlot, clickType);
        server.getPluginManager().callEvent(event);
        Inventory clicked = event.getClickedInventory();
        if (event.isCancelled() || clicked == null || !(event.getView().getTopInventory().getHolder() instanceof Chest)) {
            return !event.isCancelled();
        }
        ItemStack item = event.getCurrentItem();
        if (item != null) {
            Inventory other = clicked == inventory ? event.getView().getTopInventory() : inventory;
            clicked.setItem(event.getSlot(), null);
            other.addItem(item).values().forEach(left -> clicked.setItem(event.getSlot(), left));
        }
        return true;
    }

    /** Left or right click on a block; an uncancelled right click on a chest opens it. */
    public boolean interact(Action action, Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(this, action, block);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        if (action == Action.RIGHT_CLICK_BLOCK && block.getState() instanceof Chest chest) {
            openInventory(chest.getInventory());
        }
        return true;
    }

    /** Places the item of an inventory slot as the block; a cancelled BlockPlaceEvent puts the old block back. */
    public boolean placeBlock(Block block, int slot) {
        ItemStack item = inventory.getItem(slot);
        if (item == null) {
            return false;
        }
        int amount = item.getAmount();
        Material previous = block.getType();
        block.setType(item.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, this, item);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setType(previous);
            return false;
        }
        if (inventory.getItem(slot) == item && item.getAmount() == amount) {
            item.setAmount(amount - 1);
            if (amount == 1) {
                inventory.setItem(slot, null);
            }
        }
        return true;
    }

    /** Breaks the block; unless the event says otherwise it drops itself and what it held. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        if (event.isDropItems()) {
            Location at = block.getLocation().add(0.5, 0.5, 0.5);
            block.getWorld().dropItem(at, new ItemStack(block.getType()));
            if (block.getState() instanceof Chest chest) {
                for (ItemStack item : chest.getInventory().getContents()) {
                    if (item != null) {
                        block.getWorld().dropItem(at, item);
                    }
                }
            }
        }
        block.setType(Material.AIR);
        return true;
    }

    // endregion
}
