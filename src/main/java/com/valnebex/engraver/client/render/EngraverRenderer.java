/*
 * Draws the disc held by an engraver block lying flat above the block, turned to the block's
 * facing and spinning only while the engraver reports busy. The pose is pushed and popped around
 * the item draw, so its transforms do not leak into later rendering.
 */
package com.valnebex.engraver.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.valnebex.engraver.block.EngraverBlock;
import com.valnebex.engraver.block.EngraverBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class EngraverRenderer implements BlockEntityRenderer<EngraverBlockEntity> {
    private final ItemRenderer itemRenderer;

    public EngraverRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(EngraverBlockEntity engraver, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        ItemStack disc = engraver.disc();
        // The level is also needed for the game time and for renderStatic, so nothing is drawn
        // without it.
        if (disc.isEmpty() || engraver.getLevel() == null) {
            return;
        }
        float facing = engraver.getBlockState().getValue(EngraverBlock.FACING).toYRot();
        // Spins 9° per tick (180° per second) only while busy. partialTick smooths motion between
        // ticks; the game time is taken modulo one turn (40 ticks) so a float keeps it exact.
        float spin = engraver.isBusy() ? (engraver.getLevel().getGameTime() % 40 + partialTick) * 9.0F : 0.0F;

        pose.pushPose();
        pose.translate(0.5D, 0.815625D, 0.5D);
        // Facing and spin are combined into one Y rotation, so the disc spins about its own centre
        // after the translate.
        pose.mulPose(Axis.YP.rotationDegrees(-facing - spin));
        // Tilts the item 90° about X so it lies flat instead of standing upright.
        pose.mulPose(Axis.XP.rotationDegrees(90.0F));
        pose.scale(0.6F, 0.6F, 0.6F);
        itemRenderer.renderStatic(disc, ItemDisplayContext.FIXED, light, overlay,
                pose, buffers, engraver.getLevel(), 0);
        pose.popPose();
    }
}
