/*
 * Container menu for the engraver block. It has one disc slot at (13, 23) over slot 0 of a
 * container, followed by the player's inventory starting at y 128. The server builds it from the
 * block entity's own inventory. The client rebuilds it from the block position read off the open
 * packet, which must be the first thing in that buffer. Both paths go through the same private
 * constructor, so the slot order is identical on each side. That order is the disc slot at index 0
 * and then the player slots, which keeps shift-clicks and slot sync aligned.
 */
package com.valnebex.engraver.menu;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.block.EngraverBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

public class EngraverMenu extends AbstractContainerMenu {
    public static final int DISC_X = 13;
    public static final int DISC_Y = 23;
    public static final int INVENTORY_Y = 128;

    private final Container container;
    private final BlockPos pos;
    private final ContainerLevelAccess access;

    /** Server side */
    public EngraverMenu(int id, Inventory inventory, EngraverBlockEntity engraver) {
        // Delegates to the shared constructor, taking the container and position from the block
        // entity itself.
        this(id, inventory, engraver.inventory(), engraver.getBlockPos());
    }

    private EngraverMenu(int id, Inventory inventory, Container container, BlockPos pos) {
        super(ModContent.ENGRAVER_MENU.get(), id);
        this.container = container;
        this.pos = pos;
        // This access is what stillValid uses to tie the menu to the block at this position.
        this.access = ContainerLevelAccess.create(inventory.player.level(), pos);
        // Added before the player slots so it is always slot 0, which disc() reads; it only
        // accepts stacks for which ModContent::isDisc holds.
        addSlot(new DiscSlot(container, 0, DISC_X, DISC_Y, ModContent::isDisc));
        MenuUtil.addPlayerInventory(this::addSlot, inventory, 8, INVENTORY_Y);
    }

    /** Client side */
    public static EngraverMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // If the client has no engraver block entity at that position, a fresh one-slot container
        // stands in, so the slot layout still matches the server's.
        Container container = inventory.player.level().getBlockEntity(pos) instanceof EngraverBlockEntity engraver
                ? engraver.inventory() : new SimpleContainer(1);
        return new EngraverMenu(id, inventory, container, pos);
    }

    public BlockPos pos() {
        return pos;
    }

    /** The disc currently sitting in the engraver. */
    public ItemStack disc() {
        // Reads through the slot rather than the container, so it works the same with the client's
        // fallback container.
        return slots.get(0).getItem();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click movement is handed to MenuUtil, which is given this menu's moveItemStackTo.
        return MenuUtil.quickMove(this, player, index, this::moveItemStackTo);
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays valid only while the block at pos is still the engraver block and the
        // player is within reach of it.
        return stillValid(access, player, ModContent.ENGRAVER.get());
    }
}
