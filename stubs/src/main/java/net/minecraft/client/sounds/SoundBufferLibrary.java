// Stand-in for Minecraft's SoundBufferLibrary: the cache of loaded sound files.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
