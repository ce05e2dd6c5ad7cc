// Stand-in for Minecraft's DataComponents: the vanilla component types the mod uses, registered on class load.
package net.minecraft.core.component;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.JukeboxPlayable;

public final class DataComponents {
    /**
     * Only a persistent codec is set here, unlike Minecraft, which also gives this component type
     * the stream codec of JukeboxPlayable so that it is synced over the network.
     */
    public static final DataComponentType<JukeboxPlayable> JUKEBOX_PLAYABLE = register("jukebox_playable",
            b -> b.persistent(JukeboxPlayable.CODEC));

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                builder.apply(DataComponentType.builder()).build());
    }
}
