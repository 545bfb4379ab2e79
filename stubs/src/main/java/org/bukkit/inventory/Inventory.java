// Stand-in for the Bukkit API: slots of items with a holder and the title its view shows.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    /**
     * Every stack is capped at 64 here, whatever its type, while Bukkit uses the item type's own
     * maximum, such as 16 or 1 for some types.
     */
    private static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        // The given object itself is kept, so later changes to it show in the slot, while Bukkit's
        // server stores a copy.
        items[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    /** Adds copies of the items, filling similar stacks first; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            int amount = toAdd[i].getAmount();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                ItemStack stack = items[slot];
                if (stack != null && stack.isSimilar(toAdd[i]) && stack.getAmount() < MAX_STACK) {
                    int moved = Math.min(amount, MAX_STACK - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                if (items[slot] == null) {
                    items[slot] = toAdd[i].clone();
                    items[slot].setAmount(Math.min(amount, MAX_STACK));
                    amount -= items[slot].getAmount();
                }
            }
            if (amount > 0) {
                ItemStack left = toAdd[i].clone();
                left.setAmount(amount);
                leftover.put(i, left);
            }
        }
        return leftover;
    }

    /** Removes the items' amounts from similar stacks; returns what was not found, by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... toRemove) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toRemove.length; i++) {
            int amount = toRemove[i].getAmount();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                ItemStack stack = items[slot];
                if (stack != null && stack.isSimilar(toRemove[i])) {
                    int taken = Math.min(amount, stack.getAmount());
                    stack.setAmount(stack.getAmount() - taken);
                    amount -= taken;
                    if (stack.getAmount() == 0) {
                        items[slot] = null;
                    }
                }
            }
            if (amount > 0) {
                ItemStack left = toRemove[i].clone();
                left.setAmount(amount);
                leftover.put(i, left);
            }
        }
        return leftover;
    }
}
