// Stand-in for Minecraft's MapColor: a block's colour on maps (named only; no map is drawn).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor();
    public static final MapColor DIRT = new MapColor();
    public static final MapColor WOOD = new MapColor();
    public static final MapColor METAL = new MapColor();
}
