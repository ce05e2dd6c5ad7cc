// Stand-in for Minecraft's LevelRenderer: here only its jukebox song handling, the target of the mod's mixin.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final Map<BlockPos, SoundInstance> playingJukeboxSongs = new HashMap<>();
    @Nullable private ClientLevel level;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
    }

    /** 1010: a jukebox starts the song with that registry id; 1011: it stops. */
    public void levelEvent(int type, BlockPos pos, int data) {
        // Only the two jukebox events are handled here. Every other type does nothing in this
        // stub, unlike Minecraft, whose level renderer also plays the sounds or particles of many
        // other level events.
        if (type == 1010 && level != null) {
            level.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG).getHolder(data)
                    .ifPresent(song -> playJukeboxSong(song, pos));
        } else if (type == 1011) {
            stopJukeboxSong(pos);
        }
    }

    private void playJukeboxSong(Holder<JukeboxSong> song, BlockPos pos) {
        if (level == null) return;
        stopJukeboxSong(pos);
        JukeboxSong value = song.value();
        SoundInstance sound = new AbstractSoundInstance(value.soundEvent().value(), SoundSource.RECORDS,
                SoundInstance.createUnseededRandom()) {
            {
                x = pos.getX() + 0.5;
                y = pos.getY() + 0.5;
                z = pos.getZ() + 0.5;
                volume = 4.0F;
            }
        };
        playingJukeboxSongs.put(pos, sound);
        minecraft.getSoundManager().play(sound);
        minecraft.gui.setNowPlaying(value.description());
        notifyNearbyEntities(level, pos, true);
    }

    private void stopJukeboxSong(BlockPos pos) {
        SoundInstance sound = playingJukeboxSongs.remove(pos);
        if (sound != null) minecraft.getSoundManager().stop(sound);
        if (level != null) notifyNearbyEntities(level, pos, false);
    }

    private void notifyNearbyEntities(Level level, BlockPos pos, boolean playing) {
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(3.0)))
            entity.setRecordPlayingNearby(pos, playing);
    }
}
