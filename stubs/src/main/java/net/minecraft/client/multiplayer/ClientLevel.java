// Stand-in for Minecraft's ClientLevel: the client's copy of the world it is connected to.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void disconnect() {
        throw new UnsupportedOperationException("stand-in: leaving the server");
    }
}
