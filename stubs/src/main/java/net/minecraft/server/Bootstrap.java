// Stand-in for Minecraft's Bootstrap: registers the vanilla content into the built-in registries once, and
// builds the registries a world uses (the built-in ones plus jukebox songs read from data/*/jukebox_song/*.json).
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import net.minecraft.Util;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class Bootstrap {
    private static volatile boolean isBootstrapped;
    private static RegistryAccess registries;

    public static synchronized void bootStrap() {
        // Only runs the static initialisers of these classes. Minecraft's Bootstrap also
        // bootstraps and freezes every built-in registry, and nothing here freezes them.
        if (isBootstrapped) return;
        isBootstrapped = true;
        Objects.requireNonNull(SoundEvents.LEVER_CLICK);
        Objects.requireNonNull(DataComponents.JUKEBOX_PLAYABLE);
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(BlockEntityType.JUKEBOX);
    }

    public static synchronized RegistryAccess registryAccess() {
        if (registries == null) {
            MappedRegistry<JukeboxSong> songs = new MappedRegistry<>(Registries.JUKEBOX_SONG);
            Util.forEachResource("data", "data/[^/]+/jukebox_song/[^/]+\\.json", (name, in) -> {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                String[] parts = name.split("/");
                Registry.register(songs, ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].replace(".json", "")),
                        new JukeboxSong(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(BuiltInRegistries.SOUND_EVENT.get(
                                ResourceLocation.parse(json.get("sound_event").getAsString()))),
                                Component.translatable(json.getAsJsonObject("description").get("translate").getAsString()),
                                json.get("length_in_seconds").getAsFloat(), json.get("comparator_output").getAsInt()));
            });
            RegistryAccess builtIn = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
            registries = new RegistryAccess() {
                @Override
                @SuppressWarnings("unchecked")
                public <E> Registry<E> registryOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends E>> key) {
                    return key.equals(Registries.JUKEBOX_SONG) ? (Registry<E>) songs : builtIn.registryOrThrow(key);
                }
            };
        }
        return registries;
    }
}
