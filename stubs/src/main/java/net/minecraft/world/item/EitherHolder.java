// Stand-in for Minecraft's EitherHolder: a registry entry given either as a holder or by key.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;

public record EitherHolder<T>(Optional<Holder<T>> holder, ResourceKey<T> key) {
    public EitherHolder(Holder<T> holder) {
        // A holder with no key makes orElseThrow throw here, while Minecraft's EitherHolder keeps
        // any holder.
        this(Optional.of(holder), holder.unwrapKey().orElseThrow());
    }

    public EitherHolder(ResourceKey<T> key) {
        this(Optional.empty(), key);
    }

    public static <T> Codec<EitherHolder<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return ResourceKey.codec(registry).xmap(k -> new EitherHolder<>(k), EitherHolder::key);
    }

    public static <T> StreamCodec<ByteBuf, EitherHolder<T>> streamCodec(ResourceKey<? extends Registry<T>> registry) {
        return ResourceKey.streamCodec(registry).map(k -> new EitherHolder<>(k), EitherHolder::key);
    }
}
