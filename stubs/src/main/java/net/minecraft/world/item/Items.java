// Stand-in for Minecraft's Items: the vanilla items the mod touches, registered on first use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register(Blocks.AIR);
    public static final Item JUKEBOX = register(Blocks.JUKEBOX);

    private static Item register(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block),
                new BlockItem(block, new Item.Properties()));
    }
}
