package com.valnebex.engraver.menu;

import java.util.function.Consumer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Slot layout and shift-click shared by the engraver and radio menus, whose slot 0 is the disc. */
final class MenuUtil {
    /** A menu's moveItemStackTo. */
    @FunctionalInterface
    interface Mover {
        boolean move(ItemStack stack, int start, int end, boolean reverse);
    }

    private MenuUtil() {
    }

    /** The 27 inventory slots in rows of 9, then the hotbar 58 px lower, 18 px apart. */
    static void addPlayerInventory(Consumer<Slot> addSlot, Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot.accept(new Slot(inventory, 9 + row * 9 + col, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot.accept(new Slot(inventory, col, x + col * 18, y + 58));
        }
    }

    /** Shift-click: slot 0 goes into the player's slots, a player's stack goes into slot 0. */
    static ItemStack quickMove(AbstractContainerMenu menu, Player player, int index, Mover mover) {
        Slot slot = menu.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index == 0
                ? mover.move(stack, 1, menu.slots.size(), true)
                : mover.move(stack, 0, 1, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }
}
