/*
 * Holds a radio block's one-slot disc inventory, channel, volume and playback start time, and
 * publishes a playing radio as a transmitter in the server-wide broadcast registry. Server ticks
 * call refresh whenever a flag is set by inventory changes or loading, and otherwise every 10 game
 * ticks. Refresh recounts the antennas above, starts or clears the play start time, registers or
 * removes the transmitter, and syncs to clients when something changed. Button presses change
 * state, then run the same refresh and a client sync. Client copies join a static set on load and
 * leave it on removal, so client code can list the loaded radios.
 */
package com.valnebex.engraver.block;

import com.valnebex.engraver.Config;
import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.menu.RadioMenu;
import com.valnebex.engraver.server.BroadcastRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The radio's state and logic. Channel, volume and power changes go through
 * {@link #handleButton} on the server.
 *
 * <p>A playing radio publishes a {@link BroadcastRegistry.Transmitter} whose
 * range comes from the antennas stacked directly above the radio.
 */
public class RadioBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Channels wrap within this inclusive range, giving 99 channels; setChannel and loading both
     * keep channel inside it.
     */
    public static final int MIN_CHANNEL = 1;
    public static final int MAX_CHANNEL = 99;

    /**
     * Button ids sent from the menu to handleButton; any other id returns early without saving or
     * syncing.
     */
    public static final int BUTTON_CHANNEL_DOWN = 0;
    public static final int BUTTON_CHANNEL_UP = 1;
    public static final int BUTTON_CHANNEL_DOWN_10 = 2;
    public static final int BUTTON_CHANNEL_UP_10 = 3;
    public static final int BUTTON_POWER = 4;
    public static final int BUTTON_VOLUME_DOWN = 5;
    public static final int BUTTON_VOLUME_UP = 6;

    /** Radios currently loaded on the client. */
    private static final Set<RadioBlockEntity> CLIENT_RADIOS = new HashSet<>();

    /**
     * One slot holding at most one item, and only engraved discs pass canPlaceItem.
     */
    private final SimpleContainer inventory = new SimpleContainer(1) {
        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return stack.is(ModContent.ENGRAVED_DISC.get());
        }
    };

    private int channel = MIN_CHANNEL;
    private int volume = 100;
    /** Synced; recomputed from the blocks above. */
    private int antennas;

    // --- server-side playback bookkeeping ---
    private long playStart = -1L;
    @Nullable
    private String playingHash;
    /**
     * Starts true so the first server tick after creation registers or removes the transmitter.
     */
    private boolean refreshNeeded = true;

    public RadioBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.RADIO_BE.get(), pos, state);
        // Any slot change marks the block dirty and forces a refresh on the next server tick, so
        // inserting or removing a disc starts or stops playback at once instead of waiting up to
        // 10 ticks.
        inventory.addListener(c -> {
            setChanged();
            refreshNeeded = true;
        });
    }

    /** Client-side radios currently loaded (unmodifiable view). */
    public static Collection<RadioBlockEntity> clientRadios() {
        return Collections.unmodifiableSet(CLIENT_RADIOS);
    }

    public SimpleContainer inventory() {
        return inventory;
    }

    public ItemStack disc() {
        return inventory.getItem(0);
    }

    @Nullable
    public AudioInfo discAudio() {
        return disc().get(ModContent.AUDIO.get());
    }

    public int channel() {
        return channel;
    }

    public int volume() {
        return volume;
    }

    public int antennas() {
        return antennas;
    }

    public boolean isOn() {
        return getBlockState().getValue(RadioBlock.ON);
    }

    public long playStart() {
        return playStart;
    }

    /** The audio the radio is currently transmitting, or null if silent. */
    @Nullable
    public AudioInfo playingAudio() {
        AudioInfo audio = discAudio();
        // Needs all three: power on, a recorded start time and a disc carrying audio data; on the
        // client, playStart comes from the synced tag.
        return isOn() && playStart >= 0 && audio != null ? audio : null;
    }

    // --- server ticking ---

    public static void serverTick(Level level, BlockPos pos, BlockState state, RadioBlockEntity radio) {
        // The periodic refresh every 10 game ticks picks up antenna blocks added or removed above,
        // which set no flag here.
        if (radio.refreshNeeded || level.getGameTime() % 10 == 0) {
            radio.refresh();
        }
    }

    /** Recompute antennas and (re)register or remove the transmitter. */
    void refresh() {
        // Client copies never touch the registry or recompute state; they receive it through the
        // update tag.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        refreshNeeded = false;
        boolean changed = false;

        int count = AntennaBlock.countAbove(level, worldPosition, Config.maxAntennas());
        if (count != antennas) {
            antennas = count;
            changed = true;
        }

        AudioInfo audio = isOn() ? discAudio() : null;
        if (audio != null) {
            // Resets the start time when playback begins or when a disc with a different hash
            // replaces the old one; the same hash keeps the original start, so a refresh does not
            // restart the track.
            if (playStart < 0 || !audio.hash().equals(playingHash)) {
                playStart = level.getGameTime();
                playingHash = audio.hash();
                changed = true;
            }
        } else if (playStart >= 0) {
            playStart = -1;
            playingHash = null;
            changed = true;
        }

        BroadcastRegistry registry = BroadcastRegistry.get(server.getServer());
        GlobalPos at = GlobalPos.of(level.dimension(), worldPosition);
        // Range is the antenna count times the configured per-antenna range, e.g. 3 antennas at a
        // configured 32 gives 96; with no antennas or no audio, the entry at this position is
        // removed.
        if (audio != null && antennas > 0) {
            registry.put(new BroadcastRegistry.Transmitter(at, channel, audio, playStart,
                    antennas * Config.rangePerAntenna()));
        } else {
            registry.remove(at);
        }

        // Only detected changes send a client update, so periodic refreshes with nothing new stay
        // silent.
        if (changed) {
            setChanged();
            sync();
        }
    }

    // --- button handling (server) ---

    public void handleButton(int id) {
        if (level == null) {
            return;
        }
        // Only BUTTON_POWER changes the block state; the rest change fields and rely on the save,
        // refresh and sync below.
        switch (id) {
            // Channel arithmetic wraps via setChannel, e.g. up 10 from 95 gives 105, and 104
            // floorMod 99 is 5, plus 1 lands on 6.
            case BUTTON_CHANNEL_DOWN -> setChannel(channel - 1);
            case BUTTON_CHANNEL_UP -> setChannel(channel + 1);
            case BUTTON_CHANNEL_DOWN_10 -> setChannel(channel - 10);
            case BUTTON_CHANNEL_UP_10 -> setChannel(channel + 10);
            case BUTTON_POWER -> {
                BlockState state = getBlockState();
                boolean on = !state.getValue(RadioBlock.ON);
                // UPDATE_ALL notifies neighbours and clients; the new ON value is read back by
                // refresh through isOn.
                level.setBlock(worldPosition, state.setValue(RadioBlock.ON, on), Block.UPDATE_ALL);
                level.playSound(null, worldPosition, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS,
                        0.4f, on ? 0.7f : 0.5f);
            }
            // Volume moves in steps of 10 and stays within 0 to 100.
            case BUTTON_VOLUME_DOWN -> volume = Math.max(0, volume - 10);
            case BUTTON_VOLUME_UP -> volume = Math.min(100, volume + 10);
            default -> {
                return;
            }
        }
        // Refresh syncs only on antenna or playback changes, so the explicit sync here is what
        // sends channel and volume changes to clients.
        setChanged();
        refresh();
        sync();
    }

    private void setChannel(int value) {
        int span = MAX_CHANNEL - MIN_CHANNEL + 1;
        // floorMod keeps negatives in range: channel 3 down 10 gives -7, then -8 floorMod 99 is
        // 91, plus 1 is 92.
        channel = Math.floorMod(value - MIN_CHANNEL, span) + MIN_CHANNEL;
    }

    /**
     * Pushes the current update tag to clients watching this block; client copies send nothing.
     */
    private void sync() {
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // --- lifecycle ---

    @Override
    public void onLoad() {
        super.onLoad();
        // Server copies refresh on their next tick after loading, so a saved radio registers its
        // transmitter again.
        if (level != null && level.isClientSide()) {
            CLIENT_RADIOS.add(this);
        } else {
            refreshNeeded = true;
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Mirrors onLoad so the static set holds only radios still loaded on the client.
        if (level != null && level.isClientSide()) {
            CLIENT_RADIOS.remove(this);
        }
    }

    // --- persistence & sync ---

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, inventory.getItems(), registries);
        writeState(tag);
        // The hash is written only to disk, not to the update tag, so after a reload refresh can
        // tell whether the same disc is still playing.
        if (playingHash != null) {
            tag.putString("playing", playingHash);
        }
    }

    private void writeState(CompoundTag tag) {
        tag.putInt("channel", channel);
        tag.putInt("volume", volume);
        tag.putLong("play_start", playStart);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Loads into a fresh one-slot list, so a tag without items leaves the slot empty.
        NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        inventory.getItems().set(0, items.get(0));
        if (tag.contains("channel")) {
            // Out-of-range saved values are clamped, not wrapped; missing keys keep the current
            // values.
            channel = Mth.clamp(tag.getInt("channel"), MIN_CHANNEL, MAX_CHANNEL);
        }
        if (tag.contains("volume")) {
            volume = Mth.clamp(tag.getInt("volume"), 0, 100);
        }
        // Absent keys reset playback to silent, matching the field defaults.
        playStart = tag.contains("play_start") ? tag.getLong("play_start") : -1L;
        playingHash = tag.contains("playing") ? tag.getString("playing") : null;
        // Only the update tag writes antennas; disk saves omit it and the server recounts it in
        // refresh.
        if (tag.contains("antennas")) {
            antennas = tag.getInt("antennas");
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The true flag writes the item list even when the slot is empty, so clients also see a
        // disc being removed.
        ContainerHelper.saveAllItems(tag, inventory.getItems(), true, registries);
        writeState(tag);
        tag.putInt("antennas", antennas);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's contents, which the client reads back through
        // loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // --- menu ---

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.engraver.radio");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu gets this entity itself, giving it the disc slot and the current values.
        return new RadioMenu(containerId, playerInventory, this);
    }
}
