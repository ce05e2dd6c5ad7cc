// Stand-in for Minecraft's ClientLevel: the client's copy of the world it is connected to; its sounds and level
// events go to the client's sound manager and level renderer.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Nothing is rendered, so a changed block needs no redraw.
    }

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        Minecraft.getInstance().getSoundManager().play(new AbstractSoundInstance(sound, source, SoundInstance.createUnseededRandom()) {
            {
                x = pos.getX() + 0.5;
                y = pos.getY() + 0.5;
                z = pos.getZ() + 0.5;
                this.volume = volume;
                this.pitch = pitch;
            }
        });
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
        Minecraft.getInstance().levelRenderer.levelEvent(type, pos, data);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return false; // entities come from the server
    }

    /** Closes the connection: the server takes the player out. */
    public void disconnect() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) connection.close();
    }
}
