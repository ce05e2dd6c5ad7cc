/*
 * Hooks the jukebox song player so that JukeboxHooks sees each play and stop and decides when an
 * engraved song is over. The play hook runs after vanilla's play body, while the stop hook runs
 * before vanilla's stop body. Because of that ordering, the shadowed song field still holds the
 * song being stopped when onStop reads it. In tick, the finished check is swapped out only when
 * the current song is engraved.
 */
package com.valnebex.engraver.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.valnebex.engraver.server.JukeboxHooks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Passes jukebox play, stop and finish checks through JukeboxHooks. */
@Mixin(JukeboxSongPlayer.class)
abstract class JukeboxSongPlayerMixin {
    /**
     * The shadowed jukebox position is passed to every hook so JukeboxHooks can key its state by
     * block.
     */
    @Shadow @Final private BlockPos blockPos;
    @Shadow @Nullable private Holder<JukeboxSong> song;

    @Inject(method = "play", at = @At("TAIL"))
    private void engraver$onPlay(LevelAccessor level, Holder<JukeboxSong> jukeboxSong, CallbackInfo ci) {
        // Runs at the tail, so the hook sees the state after vanilla has finished starting the
        // song.
        JukeboxHooks.onPlay(level, this.blockPos, jukeboxSong);
    }

    @Inject(method = "stop", at = @At("HEAD"))
    private void engraver$onStop(LevelAccessor level, @Nullable BlockState state, CallbackInfo ci) {
        // Runs at the head, so this.song is read before the body of stop runs.
        JukeboxHooks.onStop(level, this.blockPos, this.song);
    }

    /** Engraved songs decide through JukeboxHooks when they have finished. */
    @WrapOperation(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/JukeboxSong;hasFinished(J)Z"))
    private boolean engraver$hasFinished(JukeboxSong song, long ticker, Operation<Boolean> original,
            @Local(argsOnly = true) LevelAccessor level) {
        // The check uses the player's own song field rather than the song argument of the wrapped
        // call.
        if (JukeboxHooks.isEngraved(this.song)) {
            // For engraved songs the ticker is handed to JukeboxHooks together with the level and
            // position, and its answer replaces the song's own check.
            return JukeboxHooks.hasFinished(level, this.blockPos, ticker);
        }
        // Other songs keep vanilla's duration-based check unchanged.
        return original.call(song, ticker);
    }
}
