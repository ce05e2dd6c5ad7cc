/*
 * Container menu for the radio block. It has one disc slot at (152, 42) that accepts only engraved
 * discs, plus the player's inventory at y 100. Construction mirrors the engraver menu: the server
 * passes the block entity directly, while the client reads a block position from the open packet
 * and looks up the radio there. When the client finds no radio, it falls back to an empty one-slot
 * container so slot indices still line up. Button clicks reach the radio block entity only on the
 * server.
 */
package com.valnebex.engraver.menu;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.block.RadioBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

public class RadioMenu extends AbstractContainerMenu {
    public static final int DISC_X = 152;
    public static final int DISC_Y = 42;
    public static final int INVENTORY_Y = 100;

    @Nullable private final RadioBlockEntity radio; // null if no radio block entity was found
    private final BlockPos pos;
    private final ContainerLevelAccess access;

    /** Server side. */
    public RadioMenu(int id, Inventory inventory, RadioBlockEntity radio) {
        // The server path always supplies a non-null radio, so button clicks on the server side
        // can reach it.
        this(id, inventory, radio.inventory(), radio.getBlockPos(), radio);
    }

    private RadioMenu(int id, Inventory inventory, Container container, BlockPos pos, @Nullable RadioBlockEntity radio) {
        super(ModContent.RADIO_MENU.get(), id);
        this.radio = radio;
        this.pos = pos;
        this.access = ContainerLevelAccess.create(inventory.player.level(), pos);
        // Only ENGRAVED_DISC stacks fit here, which is narrower than the engraver's isDisc filter.
        addSlot(new DiscSlot(container, 0, DISC_X, DISC_Y, stack -> stack.is(ModContent.ENGRAVED_DISC.get())));
        MenuUtil.addPlayerInventory(this::addSlot, inventory, 8, INVENTORY_Y);
    }

    /** Client side. */
    public static RadioMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // On the client this holds the client-side block entity when one exists; it is only used
        // for the container here, because clickMenuButton ignores client calls.
        RadioBlockEntity radio = inventory.player.level().getBlockEntity(pos) instanceof RadioBlockEntity r ? r : null;
        // Keeps the layout at one disc slot plus the player slots even without a block entity.
        Container container = radio != null ? radio.inventory() : new SimpleContainer(1);
        return new RadioMenu(id, inventory, container, pos, radio);
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The button id is forwarded only on the server; when the client invokes this method,
        // nothing happens.
        if (radio != null && !player.level().isClientSide) {
            radio.handleButton(id);
        }
        // Returns true for any id, including when no radio was found, so every button click counts
        // as handled.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click handling is shared with the engraver menu through MenuUtil.
        return MenuUtil.quickMove(this, player, index, this::moveItemStackTo);
    }

    @Override
    public boolean stillValid(Player player) {
        // Tied to the RADIO block at pos, so the menu closes if that block is removed or the
        // player moves out of reach.
        return stillValid(access, player, ModContent.RADIO.get());
    }
}
