// Stand-in for Minecraft's ServerGamePacketListener: the server's handler for one player's packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

/**
 * Only five handlers here; Minecraft's interface has one for each serverbound game packet.
 */
public interface ServerGamePacketListener extends PacketListener {
    void handleCustomPayload(ServerboundCustomPayloadPacket packet);

    void handleContainerClick(ServerboundContainerClickPacket packet);

    void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet);

    void handleContainerClose(ServerboundContainerClosePacket packet);

    void handleUseItemOn(ServerboundUseItemOnPacket packet);
}
