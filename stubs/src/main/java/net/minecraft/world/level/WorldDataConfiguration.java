// Stand-in for Minecraft's WorldDataConfiguration: a world's data packs and features (only the default here).
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();

    private WorldDataConfiguration() {
    }
}
