// Stand-in for Minecraft's NbtUtils: block states to and from NBT.
package net.minecraft.nbt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        CompoundTag properties = new CompoundTag();
        state.getValues().forEach((p, v) -> properties.putString(p.getName(), v.toString()));
        if (!properties.isEmpty()) tag.put("Properties", properties);
        return tag;
    }

    public static BlockState readBlockState(CompoundTag tag) {
        // Looks the block up in the global registry; Minecraft's readBlockState takes a
        // HolderGetter for that.
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Name")));
        BlockState state = (block == null ? Blocks.AIR : block).defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (Property<?> p : state.getValues().keySet()) {
            if (properties.contains(p.getName())) state = setValue(state, p, properties.getString(p.getName()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState setValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
