/*
 * Engraved disc item whose tooltip is built from the stack's AUDIO data component. A stack without
 * that component shows a single blank-disc line; otherwise it shows the title and then a details
 * line.
 */
package com.valnebex.engraver.item;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.audio.AudioInfo;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class EngravedDiscItem extends Item {
    public EngravedDiscItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        AudioInfo audio = stack.get(ModContent.AUDIO.get());
        // A missing component means the disc has not been engraved, so the method returns early
        // and no title line is added.
        if (audio == null) {
            tooltip.add(Component.translatable("item.engraver.engraved_disc.blank").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.literal(audio.title()).withStyle(ChatFormatting.GRAY));
        // With an empty author only the formatted length is shown; otherwise the details
        // translation key gets the length and then the author as its two arguments, in that order.
        tooltip.add(audio.author().isEmpty()
                ? Component.literal(audio.formattedLength()).withStyle(ChatFormatting.DARK_GRAY)
                : Component.translatable("item.engraver.engraved_disc.details",
                        audio.formattedLength(), audio.author()).withStyle(ChatFormatting.DARK_GRAY));
    }
}
