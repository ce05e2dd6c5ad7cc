// Stand-in for Minecraft's PlayerList: the players on the server, joining and leaving.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.annotation.Nullable;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** A player joins the overworld at its spawn (0, 0, 0) and is told about the world around it. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.overworld().addFreshEntity(player);
        player.connection.send(new ClientboundSetTimePacket(server.overworld().getGameTime()));
        player.teleportTo(server.overworld(), player.position().x, player.position().y, player.position().z,
                player.getYRot(), player.getXRot());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * Saves no player data. Minecraft's remove saves it before the player leaves.
     */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        server.overworld().removeEntity(player);
    }

    public void removeAll() {
        players.forEach(this::remove);
    }
}
