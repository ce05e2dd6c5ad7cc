// Stand-in for Minecraft's ItemRenderer: draws nothing but keeps each item it was asked to draw with its transform.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;

public class ItemRenderer {
    public final List<Drawn> drawn = new ArrayList<>();

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffers, @Nullable Level level, int seed) {
        drawn.add(new Drawn(stack, context, new Matrix4f(pose.last().pose())));
    }

    public record Drawn(ItemStack stack, ItemDisplayContext context, Matrix4f pose) {
    }
}
