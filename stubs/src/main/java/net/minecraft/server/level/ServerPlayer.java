// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection, the chunks it tracks and
// the menu it has open.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.HashSet;
import java.util.OptionalInt;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

public class ServerPlayer extends Player {
    /**
     * A fixed view distance. Minecraft's comes from the server's view-distance setting.
     */
    public static final int VIEW_DISTANCE = 10;
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final Set<ChunkPos> tracked = new HashSet<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean tracks(ChunkPos chunk) {
        return tracked.contains(chunk);
    }

    /** Sends the chunks that came into view (firing ChunkWatchEvent.Sent) and drops those that left it. */
    public void updateTrackedChunks() {
        ChunkPos at = new ChunkPos(blockPosition());
        Set<ChunkPos> now = new HashSet<>();
        // Tracks a square of 21 by 21 chunks. Minecraft's tracking view is round, not square.
        for (int x = -VIEW_DISTANCE; x <= VIEW_DISTANCE; x++) {
            for (int z = -VIEW_DISTANCE; z <= VIEW_DISTANCE; z++) now.add(new ChunkPos(at.x + x, at.z + z));
        }
        // A chunk leaving view gets a chunk packet with the last flag set and posts no event.
        // Minecraft sends a forget-chunk packet, and NeoForge posts ChunkWatchEvent.UnWatch.
        for (ChunkPos gone : Set.copyOf(tracked)) {
            if (!now.contains(gone) && tracked.remove(gone)) {
                connection.send(new ClientboundLevelChunkPacket(gone, java.util.Map.of(), java.util.Map.of(), true));
            }
        }
        for (ChunkPos chunk : now) {
            if (tracked.add(chunk)) {
                connection.send(serverLevel().chunkPacket(chunk));
                NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(this, serverLevel().getChunk(chunk.x, chunk.z)));
            }
        }
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName(), pos));
        sendContainerContent();
        return OptionalInt.of(menu.containerId);
    }

    /** The open menu's slots (or, with none open, the inventory as container 0) as they are now on the server. */
    public void sendContainerContent() {
        java.util.List<ItemStack> items = containerMenu == null ? java.util.List.copyOf(getInventory().getItems())
                : containerMenu.slots.stream().map(s -> s.getItem().copy()).toList();
        connection.send(new ClientboundContainerSetContentPacket(containerMenu == null ? 0 : containerMenu.containerId,
                items, containerMenu == null ? ItemStack.EMPTY : containerMenu.getCarried()));
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    /** The menu closes on the server (the client closed it, or the server did). */
    public void doCloseContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }

    /**
     * Ignores the level argument and never moves the player to another level. Minecraft's moves
     * the player when that level differs from its current one.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setRot(yRot, xRot);
        connection.send(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot));
        updateTrackedChunks();
    }
}
