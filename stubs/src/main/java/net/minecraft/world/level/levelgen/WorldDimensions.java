// Stand-in for Minecraft's WorldDimensions: the dimensions a new world is created with.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record WorldDimensions(Set<ResourceKey<Level>> dimensions) {
}
