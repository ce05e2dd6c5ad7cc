// Stand-in for Minecraft's SoundBufferLibrary: finds sound files on the class path (none ship, and ogg is not decoded).
package net.minecraft.client.sounds;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> getStream(ResourceLocation path, boolean looping) {
        String file = "assets/" + path.getNamespace() + "/sounds/" + path.getPath() + ".ogg";
        return CompletableFuture.failedFuture(getClass().getClassLoader().getResource(file) == null
                ? new FileNotFoundException("no sound file " + file)
                : new UnsupportedOperationException("stand-in: decoding " + file));
    }
}
