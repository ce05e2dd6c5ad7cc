/*
 * Holds one disc slot for the engraver block, along with a per-player transfer lock and a busy
 * flag that clients can see. Every change to the slot marks the block entity dirty and sends a
 * block update. tryLock and unlock set the busy flag, and setBusy sends an update only when the
 * value changes. engrave swaps the slot's item for an engraved disc. getUpdateTag carries both the
 * item and busy to clients, while saveAdditional stores only the item.
 */
package com.valnebex.engraver.block;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.menu.EngraverMenu;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EngraverBlockEntity extends BlockEntity implements MenuProvider {

	/**
	 * 2400 game ticks, which is 120 seconds at the usual 20 ticks per second.
	 */
	private static final long LOCK_TICKS = 20 * 120;

	/**
	 * The slot accepts a stack of at most one item.
	 */
	private final SimpleContainer inventory = new SimpleContainer(1) {
		@Override
		public int getMaxStackSize() {
			return 1;
		}
	};

	@Nullable
	private UUID lockedBy;
	private long lockedAt;
	private boolean busy;

	public EngraverBlockEntity(BlockPos pos, BlockState state) {
		super(ModContent.ENGRAVER_BE.get(), pos, state);
		// Runs on every slot change, including engrave's setItem, so clients see the new disc.
		inventory.addListener(container -> {
			setChanged();
			sync();
		});
	}

	public SimpleContainer inventory() {
		return inventory;
	}

	public ItemStack disc() {
		return inventory.getItem(0);
	}

	public boolean hasEngravableDisc() {
		return ModContent.isDisc(disc());
	}

	public boolean isBusy() {
		return busy;
	}

	// ---- transfer lock ----

	/**
	 * Locks the block for {@code player} and marks it busy. Returns {@code false}
	 * if another player holds a lock younger than {@link #LOCK_TICKS}.
	 */
	public boolean tryLock(UUID player) {
		// With no level, now is 0 and lock age is measured from that.
		long now = level == null ? 0 : level.getGameTime();
		// A lock taken at tick 1000 by one player blocks another player at 3000 (age 2000 < 2400)
		// but not at 3400 (age 2400). The holder may always relock, which restarts the timer.
		if (lockedBy != null && !lockedBy.equals(player) && now - lockedAt < LOCK_TICKS) {
			return false;
		}
		lockedBy = player;
		lockedAt = now;
		setBusy(true);
		return true;
	}

	public void unlock(UUID player) {
		// Only the current holder can release the lock; once another player has taken over, the
		// earlier holder's unlock does nothing.
		if (player.equals(lockedBy)) {
			lockedBy = null;
			setBusy(false);
		}
	}

	private void setBusy(boolean value) {
		if (busy != value) {
			busy = value;
			sync();
		}
	}

	/** Replaces the slot's disc with an engraved disc for {@code audio} and plays the engraving sounds. */
	public void engrave(AudioInfo audio) {
		inventory.setItem(0, ModContent.engravedDisc(audio));
		if (level != null) {
			level.playSound(null, worldPosition, SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.BLOCKS, 1.0F, 1.0F);
			level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.2F);
		}
	}

	// ---- sync & persistence ----

	private void sync() {
		// Does nothing on the client side or before the level is set.
		if (level != null && !level.isClientSide) {
			// UPDATE_CLIENTS sends the update to clients; runs only on the server.
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ContainerHelper.saveAllItems(tag, inventory.getItems(), registries);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Loads into a fresh one-slot list, so a tag without items clears the slot. Writing the
		// backing list directly does not fire the inventory listener.
		NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
		ContainerHelper.loadAllItems(tag, items, registries);
		inventory.getItems().set(0, items.get(0));
		// saveAdditional writes no busy key, so for saved data this reads false; the tag from
		// getUpdateTag does carry it.
		busy = tag.getBoolean("busy");
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		// The true flag writes the Items tag even when the slot is empty, so clients also learn
		// when the disc was removed.
		ContainerHelper.saveAllItems(tag, inventory.getItems(), true, registries);
		tag.putBoolean("busy", busy);
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("block.engraver.engraver");
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return new EngraverMenu(containerId, playerInventory, this);
	}
}
