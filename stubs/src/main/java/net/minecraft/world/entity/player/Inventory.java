// Stand-in for Minecraft's Inventory: a player's 36 item slots, hotbar first.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final Player player;
    private int timesChanged;

    /** The hotbar slot in hand. */
    public int selected;

    public ItemStack getSelected() {
        return getItem(selected);
    }

    public Inventory(Player player) {
        this.player = player;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ContainerHelper.removeItem(items, slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (!stack.isEmpty()) items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        throw new UnsupportedOperationException("stand-in: player reach");
    }

    /** Puts the stack into a matching stack with room, then into an empty slot; true when all of it went in. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack there = items.get(i);
            if (there.isEmpty()) {
                items.set(i, stack.split(stack.getCount()));
            } else if (ItemStack.isSameItemSameComponents(there, stack)) {
                int n = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                there.grow(n);
                stack.shrink(n);
            }
        }
        return stack.isEmpty();
    }
}
