// Stand-in for Minecraft's ClientGamePacketListener: the client's in-game packet handler.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

public interface ClientGamePacketListener extends PacketListener {
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

    void handleLevelEvent(ClientboundLevelEventPacket packet);

    void handleSoundEvent(ClientboundSoundPacket packet);

    void handleOpenScreen(ClientboundOpenScreenPacket packet);

    void handleContainerClose(ClientboundContainerClosePacket packet);

    /**
     * One handler here covers a chunk arriving and leaving; the game uses separate handlers for
     * each.
     */
    void handleLevelChunk(ClientboundLevelChunkPacket packet);

    void handleCustomPayload(ClientboundCustomPayloadPacket packet);

    void handleSetTime(ClientboundSetTimePacket packet);

    void handleMovePlayer(ClientboundPlayerPositionPacket packet);

    void handleContainerContent(ClientboundContainerSetContentPacket packet);
}
