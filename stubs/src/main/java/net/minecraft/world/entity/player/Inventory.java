// Stand-in for Minecraft's Inventory: a player's 36 item slots, hotbar first.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public final Player player;
    /** The hotbar slot in hand. */
    public int selected;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    public ItemStack getSelected() {
        return getItem(selected);
    }

    /** Puts the stack into a matching stack with room, then into an empty slot; true when all of it went in. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack there = getItem(i);
            if (there.isEmpty()) {
                setItem(i, stack.split(stack.getCount()));
            } else if (ItemStack.isSameItemSameComponents(there, stack)) {
                int n = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                there.grow(n);
                stack.shrink(n);
            }
        }
        return stack.isEmpty();
    }
}
