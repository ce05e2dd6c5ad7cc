// Stand-in for Minecraft's DimensionDataStorage: a world's named SavedData, read from or created on first request.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataFolder.resolve(name + ".dat");
            try {
                data = Files.exists(file)
                        ? factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), Bootstrap.registryAccess())
                        : factory.constructor().get();
            } catch (IOException e) {
                // A read failure throws here, whereas Minecraft logs it and starts the data fresh
                // from the constructor.
                throw new UncheckedIOException(e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() {
        try {
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (!e.getValue().isDirty()) continue;
                CompoundTag tag = new CompoundTag();
                tag.put("data", e.getValue().save(new CompoundTag(), Bootstrap.registryAccess()));
                // Only the data tag is written; Minecraft also stores a data version beside it.
                NbtIo.writeCompressed(tag, dataFolder.resolve(e.getKey() + ".dat"));
                e.getValue().setDirty(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
