// Stand-in for Minecraft's WorldPreset: a world type and the dimensions it creates.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

public record WorldPreset(WorldDimensions dimensions) {
    public WorldDimensions createWorldDimensions() {
        return dimensions;
    }
}
