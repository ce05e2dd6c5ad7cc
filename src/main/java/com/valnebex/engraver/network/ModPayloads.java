/*
 * Declares the mod's network payloads and registers their handlers on the mod event bus under
 * protocol version "1". Uploads go from client to server: an UploadStart announcing hash, byte
 * size, title and length in ticks, followed by UploadChunk packets that carry slices by offset
 * under the same hash. Downloads go the other way: an AudioRequest names a hash and is answered
 * with AudioChunk packets that carry the total size and an offset. The server also sends engrave
 * status, jukebox play and stop, and the broadcast table. Every handler only dispatches to a
 * manager or to ClientPayloadHandler.
 */
package com.valnebex.engraver.network;

import com.valnebex.engraver.Engraver;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.client.ClientPayloadHandler;
import com.valnebex.engraver.server.BroadcastRegistry;
import com.valnebex.engraver.server.DownloadManager;
import com.valnebex.engraver.server.UploadManager;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "engraver", bus = EventBusSubscriber.Bus.MOD)
public final class ModPayloads {
    /** Raw bytes per upload chunk. */
    public static final int UPLOAD_CHUNK = 30000;

    /** Raw bytes per download chunk. */
    public static final int DOWNLOAD_CHUNK = 256 * 1024;

    /** Status codes the engraver can report back to the player. */
    public static final int STATUS_SEND_DATA = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_ERROR = 2;

    private static final String PROTOCOL_VERSION = "1";

    /**
     * Holds only constants, records and registration, so it is never instantiated.
     */
    private ModPayloads() {
    }

    @SubscribeEvent
    static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar(PROTOCOL_VERSION);
        // Server-bound handlers cast the sender to ServerPlayer before handing the payload to the
        // upload or download manager.
        r.playToServer(UploadStart.TYPE, UploadStart.CODEC, (p, ctx) -> UploadManager.onStart((ServerPlayer) ctx.player(), p));
        r.playToServer(UploadChunk.TYPE, UploadChunk.CODEC, (p, ctx) -> UploadManager.onChunk((ServerPlayer) ctx.player(), p));
        r.playToServer(AudioRequest.TYPE, AudioRequest.CODEC, (p, ctx) -> DownloadManager.onRequest((ServerPlayer) ctx.player(), p));
        // Client-bound payloads are all passed straight to ClientPayloadHandler.
        r.playToClient(EngraveStatus.TYPE, EngraveStatus.CODEC, (p, ctx) -> ClientPayloadHandler.engraveStatus(p));
        r.playToClient(AudioChunk.TYPE, AudioChunk.CODEC, (p, ctx) -> ClientPayloadHandler.audioChunk(p));
        r.playToClient(JukeboxPlay.TYPE, JukeboxPlay.CODEC, (p, ctx) -> ClientPayloadHandler.jukeboxPlay(p));
        r.playToClient(JukeboxStop.TYPE, JukeboxStop.CODEC, (p, ctx) -> ClientPayloadHandler.jukeboxStop(p));
        r.playToClient(BroadcastTable.TYPE, BroadcastTable.CODEC, (p, ctx) -> ClientPayloadHandler.broadcastTable(p));
    }

    public record UploadStart(String hash, int size, String title, int lengthTicks) implements CustomPacketPayload {
        public static final Type<UploadStart> TYPE = new Type<>(Engraver.id("upload_start"));
        /**
         * Field order here is the wire order; the hash is capped at 64 characters and the title at
         * 256 when encoding and decoding.
         */
        public static final StreamCodec<ByteBuf, UploadStart> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), UploadStart::hash,
                ByteBufCodecs.VAR_INT, UploadStart::size,
                ByteBufCodecs.stringUtf8(256), UploadStart::title,
                ByteBufCodecs.VAR_INT, UploadStart::lengthTicks,
                UploadStart::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record UploadChunk(String hash, int offset, byte[] data) implements CustomPacketPayload {
        public static final Type<UploadChunk> TYPE = new Type<>(Engraver.id("upload_chunk"));
        /**
         * The offset gives the chunk's position in the upload named by the hash; data longer than
         * UPLOAD_CHUNK is rejected by the codec.
         */
        public static final StreamCodec<ByteBuf, UploadChunk> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), UploadChunk::hash,
                ByteBufCodecs.VAR_INT, UploadChunk::offset,
                ByteBufCodecs.byteArray(UPLOAD_CHUNK), UploadChunk::data,
                UploadChunk::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record EngraveStatus(int code, Component message) implements CustomPacketPayload {
        public static final Type<EngraveStatus> TYPE = new Type<>(Engraver.id("engrave_status"));
        /**
         * Uses a RegistryFriendlyByteBuf codec because the Component codec needs registry access.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, EngraveStatus> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, EngraveStatus::code,
                ComponentSerialization.STREAM_CODEC, EngraveStatus::message,
                EngraveStatus::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AudioRequest(String hash) implements CustomPacketPayload {
        public static final Type<AudioRequest> TYPE = new Type<>(Engraver.id("audio_request"));
        /**
         * A single-field payload, so the 64-character string codec is simply mapped to and from
         * the record.
         */
        public static final StreamCodec<ByteBuf, AudioRequest> CODEC = ByteBufCodecs.stringUtf8(64)
                .map(AudioRequest::new, AudioRequest::hash);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AudioChunk(String hash, int total, int offset, byte[] data) implements CustomPacketPayload {
        public static final Type<AudioChunk> TYPE = new Type<>(Engraver.id("audio_chunk"));
        /**
         * Each chunk carries the full size alongside its offset, with data capped at
         * DOWNLOAD_CHUNK bytes.
         */
        public static final StreamCodec<ByteBuf, AudioChunk> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), AudioChunk::hash,
                ByteBufCodecs.VAR_INT, AudioChunk::total,
                ByteBufCodecs.VAR_INT, AudioChunk::offset,
                ByteBufCodecs.byteArray(DOWNLOAD_CHUNK), AudioChunk::data,
                AudioChunk::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record JukeboxPlay(BlockPos pos, AudioInfo audio, long startTime) implements CustomPacketPayload {
        public static final Type<JukeboxPlay> TYPE = new Type<>(Engraver.id("jukebox_play"));
        /**
         * The start time is written as a variable-length long after the position and audio info.
         */
        public static final StreamCodec<ByteBuf, JukeboxPlay> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, JukeboxPlay::pos,
                AudioInfo.STREAM_CODEC, JukeboxPlay::audio,
                ByteBufCodecs.VAR_LONG, JukeboxPlay::startTime,
                JukeboxPlay::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record JukeboxStop(BlockPos pos) implements CustomPacketPayload {
        public static final Type<JukeboxStop> TYPE = new Type<>(Engraver.id("jukebox_stop"));
        /**
         * Carries only the jukebox position, reusing BlockPos's codec.
         */
        public static final StreamCodec<ByteBuf, JukeboxStop> CODEC = BlockPos.STREAM_CODEC.map(JukeboxStop::new, JukeboxStop::pos);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Every transmitter, plus the per-antenna receiver range. */
    public record BroadcastTable(List<BroadcastRegistry.Transmitter> transmitters, int receiverRangePerAntenna)
            implements CustomPacketPayload {
        public static final Type<BroadcastTable> TYPE = new Type<>(Engraver.id("broadcast_table"));
        /**
         * The transmitter list is limited to 4096 entries, and the range per antenna follows it as
         * a variable-length int.
         */
        public static final StreamCodec<ByteBuf, BroadcastTable> CODEC = StreamCodec.composite(
                BroadcastRegistry.Transmitter.STREAM_CODEC.apply(ByteBufCodecs.list(4096)), BroadcastTable::transmitters,
                ByteBufCodecs.VAR_INT, BroadcastTable::receiverRangePerAntenna,
                BroadcastTable::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
