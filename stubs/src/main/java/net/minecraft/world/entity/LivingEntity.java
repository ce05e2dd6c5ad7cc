// Stand-in for Minecraft's LivingEntity: an entity that can hear jukeboxes.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }

    public void setRecordPlayingNearby(BlockPos jukebox, boolean playing) {
    }
}
