// Stand-in for Minecraft's MultiPlayerGameMode: sends the player's interactions to the server.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        throw new UnsupportedOperationException("stand-in: container button packet");
    }
}
