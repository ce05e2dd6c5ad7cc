// Stand-in for Minecraft's DataComponentType: a typed item component with its save and network codecs.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    @Nullable
    Codec<T> codec();

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    default boolean isTransient() {
        return codec() == null;
    }

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        @Nullable private Codec<T> codec;
        @Nullable private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> codec = this.codec;
            StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec = this.streamCodec;
            if (streamCodec == null) Objects.requireNonNull(codec, "Missing Codec for component");
            return new DataComponentType<>() {
                @Nullable
                @Override
                public Codec<T> codec() {
                    return codec;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                    if (streamCodec == null) throw new UnsupportedOperationException("stand-in: network codec derived from a Codec");
                    return streamCodec;
                }

                @Override
                public String toString() {
                    return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
                }
            };
        }
    }
}
