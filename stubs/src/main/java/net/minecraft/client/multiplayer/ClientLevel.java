// Stand-in for Minecraft's ClientLevel: the client's copy of the world it is connected to.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;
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
        throw new UnsupportedOperationException("stand-in: client sounds");
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
        throw new UnsupportedOperationException("stand-in: client level events");
    }

    public void disconnect() {
        throw new UnsupportedOperationException("stand-in: leaving the server");
    }
}
