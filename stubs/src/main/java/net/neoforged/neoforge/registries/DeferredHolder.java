// Stand-in for NeoForge's DeferredHolder: an entry a DeferredRegister will register, looked up once it is.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // This stub looks the entry up in the registry on every call, whereas NeoForge binds the
        // holder once and reuses it.
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
        R value = registry == null ? null : registry.get(key);
        if (value == null) {
            throw new NullPointerException("Registry entry not present: " + key.location());
        }
        return (T) value;
    }

    public ResourceLocation getId() {
        return key.location();
    }
}
