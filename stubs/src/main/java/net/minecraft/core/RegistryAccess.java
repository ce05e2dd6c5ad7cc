// Stand-in for Minecraft's RegistryAccess: finds registries by their keys.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    @SuppressWarnings("unchecked")
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> registry = registries.get(key.location());
                if (registry == null) throw new IllegalStateException("Missing registry: " + key);
                return (Registry<E>) registry;
            }
        };
    }
}
