// Stand-in for Minecraft's JukeboxSong: a jukebox song's sound, name, length and comparator level.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds,
        int comparatorOutput) {
    public static Optional<Holder<JukeboxSong>> fromStack(RegistryAccess registries, ItemStack stack) {
        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        if (playable == null) return Optional.empty();
        EitherHolder<JukeboxSong> song = playable.song();
        return song.holder().isPresent() ? song.holder()
                : registries.registryOrThrow(Registries.JUKEBOX_SONG).getHolder(song.key()).map(h -> h);
    }

    public int lengthInTicks() {
        return (int) Math.ceil(lengthInSeconds * 20.0F);
    }

    public boolean hasFinished(long ticksSinceSongStarted) {
        return ticksSinceSongStarted >= lengthInTicks() + 20L;
    }
}
