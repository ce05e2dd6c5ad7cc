/*
 * Client-side hook on the level renderer's jukebox playback. When the song is engraved, it stops
 * whatever is playing at that position and tells nearby entities music is playing. It then cancels
 * vanilla's own playback.
 */
package com.valnebex.engraver.mixin.client;

import com.valnebex.engraver.server.JukeboxHooks;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Client side: skips vanilla playback of engraved songs, stopping the current song and notifying nearby entities. */
@Mixin(LevelRenderer.class)
abstract class LevelRendererMixin {
    @Shadow @Nullable private ClientLevel level;

    @Shadow protected abstract void stopJukeboxSong(BlockPos pos);

    @Shadow protected abstract void notifyNearbyEntities(Level level, BlockPos pos, boolean isPlaying);

    @Inject(method = "playJukeboxSong", at = @At("HEAD"), cancellable = true)
    private void engraver$skipPlaceholder(Holder<JukeboxSong> jukeboxSong, BlockPos pos, CallbackInfo ci) {
        if (JukeboxHooks.isEngraved(jukeboxSong)) {
            // Stops any sound vanilla already had at this position, so an earlier song does not
            // keep playing underneath.
            stopJukeboxSong(pos);
            // The shadowed level is nullable, so entities are notified only when a level is
            // loaded.
            if (level != null) {
                // Passing true makes nearby entities react as though a song is playing even though
                // vanilla plays nothing.
                notifyNearbyEntities(level, pos, true);
            }
            // Cancelling at the head skips the rest of vanilla's playback for this song.
            ci.cancel();
        }
    }
}
