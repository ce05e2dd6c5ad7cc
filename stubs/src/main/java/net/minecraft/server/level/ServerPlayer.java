// Stand-in for Minecraft's ServerPlayer: a player connected to the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        throw new UnsupportedOperationException("stand-in: teleporting players");
    }
}
