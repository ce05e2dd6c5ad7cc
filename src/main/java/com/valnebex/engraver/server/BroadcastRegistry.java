/*
 * Keeps transmitters in a map keyed by global position and persists that map as saved data in the
 * overworld's storage, so one table covers every dimension. put and remove mark the data dirty and
 * raise a pending flag only when the map really changes. tick clears the flag and sends a full
 * snapshot, so several changes within one tick collapse into one packet. save and load round-trip
 * the map through the record codec as an NBT list.
 */
package com.valnebex.engraver.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.valnebex.engraver.Config;
import com.valnebex.engraver.Engraver;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.network.ModPayloads;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Every active transmitting antenna on the server, stored as world saved data.
 * Changes are pushed to all clients on the next server tick; the full table is also sent on login.
 */
public final class BroadcastRegistry extends SavedData {
    /**
     * The storage key that get looks the table up by; a world saved under another key would load
     * an empty table.
     */
    private static final String NAME = "engraver_broadcasts";

    /** One transmitting antenna. */
    public record Transmitter(GlobalPos pos, int channel, AudioInfo audio, long startTime, int range) {
        /**
         * These field names are the NBT keys written by save and read by load, so renaming one
         * stops existing entries from parsing.
         */
        public static final Codec<Transmitter> CODEC = RecordCodecBuilder.create(i -> i.group(
                GlobalPos.CODEC.fieldOf("pos").forGetter(Transmitter::pos),
                Codec.INT.fieldOf("channel").forGetter(Transmitter::channel),
                AudioInfo.CODEC.fieldOf("audio").forGetter(Transmitter::audio),
                Codec.LONG.fieldOf("start").forGetter(Transmitter::startTime),
                Codec.INT.fieldOf("range").forGetter(Transmitter::range)
        ).apply(i, Transmitter::new));

        /**
         * Field order here is the order on the wire; both sides decode with this same codec, so
         * fields can only be reordered in step.
         */
        public static final StreamCodec<ByteBuf, Transmitter> STREAM_CODEC = StreamCodec.composite(
                GlobalPos.STREAM_CODEC, Transmitter::pos,
                ByteBufCodecs.VAR_INT, Transmitter::channel,
                AudioInfo.STREAM_CODEC, Transmitter::audio,
                ByteBufCodecs.VAR_LONG, Transmitter::startTime,
                ByteBufCodecs.VAR_INT, Transmitter::range,
                Transmitter::new);
    }

    /**
     * Insertion order is kept, so snapshots list transmitters in the order first added; re-putting
     * an existing position keeps its slot.
     */
    private final Map<GlobalPos, Transmitter> transmitters = new LinkedHashMap<>();
    /**
     * Not saved: a loaded registry starts with nothing pending, and clients get the whole table at
     * login instead.
     */
    private boolean syncPending;

    public static BroadcastRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BroadcastRegistry::new, BroadcastRegistry::load), NAME);
    }

    public void put(Transmitter transmitter) {
        // Map.put returns the previous value, which is null for a new position; storing a record
        // equal to the current one skips both dirtying and resync.
        if (!transmitter.equals(transmitters.put(transmitter.pos(), transmitter))) {
            setDirty();
            syncPending = true;
        }
    }

    public void remove(GlobalPos pos) {
        // Removing an absent position changes nothing, so no save or packet follows.
        if (transmitters.remove(pos) != null) {
            setDirty();
            syncPending = true;
        }
    }

    /**
     * A snapshot copy, so callers and queued payloads are unaffected by later put or remove calls.
     */
    public List<Transmitter> transmitters() {
        return List.copyOf(transmitters.values());
    }

    public ModPayloads.BroadcastTable payload() {
        return new ModPayloads.BroadcastTable(transmitters(), Config.receiverRangePerAntenna());
    }

    /** Once per server tick: push pending changes to every client. */
    public static void tick(MinecraftServer server) {
        BroadcastRegistry registry = get(server);
        if (registry.syncPending) {
            // Cleared before sending, so a change made later in the tick triggers another push on
            // the next tick.
            registry.syncPending = false;
            PacketDistributor.sendToAllPlayers(registry.payload());
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Encoding errors are logged and any partial result kept; if nothing encodes, an empty
        // list is written.
        tag.put("transmitters", Transmitter.CODEC.listOf().encodeStart(NbtOps.INSTANCE,
                transmitters()).resultOrPartial(Engraver.LOG::error).orElseGet(ListTag::new));
        return tag;
    }

    private static BroadcastRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        BroadcastRegistry registry = new BroadcastRegistry();
        Tag list = tag.get("transmitters");
        if (list != null) {
            // Parse errors are logged and bad entries dropped; two entries with the same position
            // leave the later one.
            Transmitter.CODEC.listOf().parse(NbtOps.INSTANCE, list).resultOrPartial(Engraver.LOG::error)
                    .orElseGet(ArrayList::new)
                    .forEach(t -> registry.transmitters.put(t.pos(), t));
        }
        return registry;
    }
}
