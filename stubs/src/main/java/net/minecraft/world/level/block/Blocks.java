// Stand-in for Minecraft's Blocks: the vanilla blocks the mod touches, registered on first use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    /**
     * Air is a plain Block here, unlike Minecraft's AirBlock.
     */
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().replace()));
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.DIRT).strength(2.0F, 6.0F)));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
