package com.valnebex.engraver.server;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.network.ModPayloads;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The jukebox side of the audio pipeline: tells tracking clients when an engraved song starts
 * or stops.
 */
public final class JukeboxHooks {
    private JukeboxHooks() {}

    /** Whether {@code song} is the engraved-disc song. */
    public static boolean isEngraved(@Nullable Holder<JukeboxSong> song) {
        return song != null && song.is(ModContent.ENGRAVED_SONG);
    }

    /** The audio carried by the jukebox at {@code pos}, if it holds an engraved disc. */
    @Nullable
    public static AudioInfo audioAt(LevelAccessor level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox
                ? jukebox.getTheItem().get(ModContent.AUDIO.get()) : null;
    }

    public static void onPlay(LevelAccessor level, BlockPos pos, Holder<JukeboxSong> song) {
        if (!(level instanceof ServerLevel server) || !isEngraved(song)) return;
        AudioInfo audio = audioAt(level, pos);
        if (audio == null) return;
        PacketDistributor.sendToPlayersTrackingChunk(server, new ChunkPos(pos),
                new ModPayloads.JukeboxPlay(pos, audio, server.getGameTime()));
    }

    public static void onStop(LevelAccessor level, BlockPos pos, @Nullable Holder<JukeboxSong> song) {
        if (!(level instanceof ServerLevel server) || !isEngraved(song)) return;
        PacketDistributor.sendToPlayersTrackingChunk(server, new ChunkPos(pos),
                new ModPayloads.JukeboxStop(pos));
    }

    /**
     * A song is over once its audio length plus a 20-tick grace has passed, or as soon as the
     * jukebox holds no engraved audio.
     */
    public static boolean hasFinished(LevelAccessor level, BlockPos pos, long ticksSinceStarted) {
        AudioInfo audio = audioAt(level, pos);
        return audio == null || ticksSinceStarted >= audio.lengthTicks() + 20L;
    }

    /**
     * Players entering tracking range mid-song get the playing audio so their receivers can catch
     * up at the right position.
     */
    public static void onChunkSent(ServerPlayer player, LevelChunk chunk) {
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            if (!(be instanceof JukeboxBlockEntity jukebox) || !jukebox.getSongPlayer().isPlaying()) continue;
            AudioInfo audio = jukebox.getTheItem().get(ModContent.AUDIO.get());
            if (audio == null) continue;
            long start = chunk.getLevel().getGameTime() - jukebox.getSongPlayer().getTicksSinceSongStarted();
            PacketDistributor.sendToPlayer(player, new ModPayloads.JukeboxPlay(jukebox.getBlockPos(), audio, start));
        }
    }
}
