// Stand-in for Minecraft's ServerboundUseItemOnPacket: the player right-clicked a block with the item in hand.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

public record ServerboundUseItemOnPacket(BlockPos pos, Direction face) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener handler) {
        handler.handleUseItemOn(this);
    }
}
