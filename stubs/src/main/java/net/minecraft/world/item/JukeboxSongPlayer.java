// Stand-in for Minecraft's JukeboxSongPlayer: tracks the song a jukebox plays and stops it when finished.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxSongPlayer {
    private long ticksSinceSongStarted;
    @Nullable
    private Holder<JukeboxSong> song;
    private final BlockPos blockPos;
    private final Runnable onSongChanged;

    public JukeboxSongPlayer(Runnable onSongChanged, BlockPos blockPos) {
        this.onSongChanged = onSongChanged;
        this.blockPos = blockPos;
    }

    public boolean isPlaying() {
        return song != null;
    }

    public long getTicksSinceSongStarted() {
        return ticksSinceSongStarted;
    }

    public void play(LevelAccessor level, Holder<JukeboxSong> song) {
        this.song = song;
        ticksSinceSongStarted = 0L;
        int id = level.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG).getId(song.value());
        level.levelEvent(null, 1010, blockPos, id);
        onSongChanged.run();
    }

    /** A loaded jukebox's song, carried on from where it was, without telling anyone it starts. */
    public void setSongWithoutPlaying(Holder<JukeboxSong> song, long ticksSinceSongStarted) {
        this.song = song;
        this.ticksSinceSongStarted = ticksSinceSongStarted;
    }

    /**
     * The state is ignored; Minecraft's also emits a jukebox stop game event here.
     */
    public void stop(LevelAccessor level, @Nullable BlockState state) {
        if (song == null) return;
        song = null;
        ticksSinceSongStarted = 0L;
        level.levelEvent(null, 1011, blockPos, 0);
        onSongChanged.run();
    }

    /**
     * No jukebox-play game event or note particles come out while a song runs, unlike Minecraft's.
     */
    public void tick(LevelAccessor level, @Nullable BlockState state) {
        if (song == null) return;
        if (song.value().hasFinished(ticksSinceSongStarted)) stop(level, state);
        else ticksSinceSongStarted++;
    }
}
