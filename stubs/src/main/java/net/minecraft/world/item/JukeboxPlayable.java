// Stand-in for Minecraft's JukeboxPlayable: the component naming the song a disc plays.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Unlike Minecraft's, this stub adds no tooltip line for the song, so showInTooltip only travels
 * through the codecs.
 */
public record JukeboxPlayable(EitherHolder<JukeboxSong> song, boolean showInTooltip) {
    public static final Codec<JukeboxPlayable> CODEC = RecordCodecBuilder.create(i -> i.group(
            EitherHolder.codec(Registries.JUKEBOX_SONG).fieldOf("song").forGetter(JukeboxPlayable::song),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(JukeboxPlayable::showInTooltip)
    ).apply(i, JukeboxPlayable::new));
    public static final StreamCodec<ByteBuf, JukeboxPlayable> STREAM_CODEC = StreamCodec.composite(
            EitherHolder.streamCodec(Registries.JUKEBOX_SONG), JukeboxPlayable::song,
            ByteBufCodecs.BOOL, JukeboxPlayable::showInTooltip,
            JukeboxPlayable::new);
}
