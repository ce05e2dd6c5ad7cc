// Stand-in for Minecraft's Camera: the listener position, at the origin until a renderer moves it.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() {
        return position;
    }
}
