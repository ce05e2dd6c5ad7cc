// Stand-in for Minecraft's ClientboundSoundPacket: a sound played at a position.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Exact coordinates; the game rounds them to eighths.
 */
public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z, float volume,
        float pitch) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleSoundEvent(this);
    }
}
