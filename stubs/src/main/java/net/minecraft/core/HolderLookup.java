// Stand-in for Minecraft's HolderLookup: only the Provider handle that save/load code passes around.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
