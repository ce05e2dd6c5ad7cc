// Stand-in for Minecraft's Level: a world dimension; its running behaviour is not built yet.
package net.minecraft.world.level;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        throw new UnsupportedOperationException("stand-in: world time");
    }

    public RegistryAccess registryAccess() {
        throw new UnsupportedOperationException("stand-in: world registries");
    }

    public boolean isLoaded(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in: chunk loading");
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in: world blocks");
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in: world block entities");
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        throw new UnsupportedOperationException("stand-in: world blocks");
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        throw new UnsupportedOperationException("stand-in: breaking blocks");
    }

    public void removeBlockEntity(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in: world block entities");
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        throw new UnsupportedOperationException("stand-in: block update sync");
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        throw new UnsupportedOperationException("stand-in: world sounds");
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        throw new UnsupportedOperationException("stand-in: world entities");
    }
}
