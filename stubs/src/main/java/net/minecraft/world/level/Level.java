// Stand-in for Minecraft's Level: one dimension's blocks, block entities, entities and clock, with the game's
// placement rules (block entities made and removed, neighbours' shapes updated, loot dropped).
package net.minecraft.world.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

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
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public RegistryAccess registryAccess() {
        return Bootstrap.registryAccess();
    }

    /**
     * Every position counts as loaded here, unlike Minecraft, which checks the height bounds and
     * whether the position's chunk is loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    /** One game tick: the clock, then every block entity's ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            BlockState state = be.getBlockState();
            BlockEntityTicker ticker = be.isRemoved() || !(state.getBlock() instanceof EntityBlock block) ? null
                    : block.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Flags: 1 neighbours, 2 clients, 16 skips the neighbours' shape updates, 32 breaks them without drops. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        old.onRemove(this, pos, state, false);
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null) be.setBlockState(state);
            else if ((be = block.newBlockEntity(pos, state)) != null) addBlockEntity(be);
        }
        // Flag 1 is never read, so unlike Minecraft no neighbour block updates follow a change.
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & 16) == 0) {
            for (Direction d : Direction.values()) {
                BlockPos at = pos.relative(d);
                BlockState neighbor = getBlockState(at);
                BlockState shaped = neighbor.updateShape(d.getOpposite(), state, this, at, pos);
                if (shaped == neighbor) continue;
                if (shaped.isAir()) destroyBlock(at, (flags & 32) == 0);
                else setBlock(at, shaped, flags & ~32);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Drops a block and its block entity without any of the placement rules (a client forgetting a chunk). */
    public void forgetBlock(BlockPos pos) {
        blocks.remove(pos);
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public Map<BlockPos, BlockState> getBlocks() {
        return Map.copyOf(blocks);
    }

    public void loadBlock(BlockPos pos, BlockState state, @Nullable CompoundTag blockEntity) {
        blocks.put(pos, state);
        BlockEntity be = blockEntity == null ? null : BlockEntity.loadStatic(pos, state, blockEntity, registryAccess());
        if (be != null) addBlockEntity(be);
    }

    public void addBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.getBlockPos(), be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Only each entry's item name is read, and one of each is dropped; unlike Minecraft's loot
        // tables, rolls, conditions and functions are ignored, and no break particles or sound
        // follow.
        if (dropBlock && !isClientSide) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            String table = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
            try (InputStream in = Block.class.getClassLoader().getResourceAsStream(table)) {
                if (in != null) {
                    for (JsonElement pool : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().getAsJsonArray("pools")) {
                        for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                            ResourceLocation item = ResourceLocation.parse(entry.getAsJsonObject().get("name").getAsString());
                            dropItem(pos, new ItemStack(BuiltInRegistries.ITEM.get(item)));
                        }
                    }
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void dropItem(BlockPos pos, ItemStack stack) {
        // The item sits at the block's exact centre with no motion, whereas Minecraft's
        // Block.popResource adds a random offset.
        addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    public boolean addFreshEntity(Entity entity) {
        // Added entities are only listed, and tick never moves them, unlike Minecraft, which ticks
        // its entities.
        return entities.add(entity);
    }

    /** The block entities in a chunk, or all of them for null. */
    public List<BlockEntity> blockEntitiesIn(@Nullable ChunkPos chunk) {
        return blockEntities.values().stream().filter(be -> chunk == null || new ChunkPos(be.getBlockPos()).equals(chunk)).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        // Matches by an entity's position inside the box, not, as Minecraft does, by its bounding
        // box touching the box.
        return entities.stream().filter(e -> type.isInstance(e) && area.contains(e.position())).map(type::cast).toList();
    }

    /** Tells the clients that see this block about its new state (and its block entity's data). */
    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    public abstract void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source,
            float volume, float pitch);

    /** Events such as 1010 (a jukebox starts a song, data = its registry id) and 1011 (it stops). */
    public abstract void levelEvent(@Nullable Player player, int type, BlockPos pos, int data);
}
