// Stand-in for Minecraft's SoundType: a block's sounds (named only; no block sound is played).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType STONE = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType COPPER = new SoundType();
}
