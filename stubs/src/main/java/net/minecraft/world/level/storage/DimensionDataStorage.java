// Stand-in for Minecraft's DimensionDataStorage: a world's named SavedData, created on first request.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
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
            if (Files.exists(dataFolder.resolve(name + ".dat"))) {
                throw new UnsupportedOperationException("stand-in: reading saved data from disk");
            }
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }
}
