// Stand-in for Minecraft's MultiPlayerGameMode: sends the player's interactions to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.send(new ServerboundContainerButtonClickPacket(containerId, buttonId));
    }

    /** The server applies the click and sends the menu's contents back. */
    public void handleInventoryMouseClick(int containerId, int slot, int button, ClickType type, Player player) {
        // Only the slot, button and type are sent; Minecraft also applies the click locally first
        // and sends the changed slots with a state id.
        connection.send(new ServerboundContainerClickPacket(containerId, slot, button, type));
    }

    public void useItemOn(Player player, BlockHitResult hit) {
        connection.send(new ServerboundUseItemOnPacket(hit.getBlockPos(), hit.getDirection()));
    }
}
