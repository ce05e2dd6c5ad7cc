/*
 * A menu slot that asks a predicate supplied by its menu whether an item may go in, and holds at
 * most one item.
 */
package com.valnebex.engraver.menu;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A slot of one item that takes only what its predicate accepts. */
public class DiscSlot extends Slot {
    private final Predicate<ItemStack> accepts;

    public DiscSlot(Container container, int index, int x, int y, Predicate<ItemStack> accepts) {
        super(container, index, x, y);
        this.accepts = accepts;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return accepts.test(stack);
    }

    @Override
    public int getMaxStackSize() {
        // This caps the slot at one item whatever the stack's own limit is. Shift-clicking a stack
        // of 3 blank discs in leaves 2 behind.
        return 1;
    }
}
