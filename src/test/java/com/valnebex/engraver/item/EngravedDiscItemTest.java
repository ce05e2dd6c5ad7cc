/*
 * Loads the mod for the client side once, then turns an engraved disc's hover text into plain
 * strings. It compares those lines for several lengths and authors, and for a disc item with no
 * audio.
 */
package com.valnebex.engraver.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.audio.AudioInfo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: the engraved disc's tooltip. */
class EngravedDiscItemTest {
    @BeforeAll
    static void load() {
        // Done once for the class, before any disc is built.
        ModLoader.load(Dist.CLIENT);
    }

    /**
     * Calls appendHoverText with an empty context and the normal flag, then flattens each
     * component to its plain string.
     */
    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    private static ItemStack disc(String author, int ticks) {
        // "ab" repeated 32 times gives a 64-character hash; only the author and the length vary.
        return ModContent.engravedDisc(new AudioInfo("ab".repeat(32), "Night Drive", author, ticks));
    }

    @Test
    void showsTitleAndLengthWithAuthorOrTheBlankLine() {
        // 1301 ticks is 65.05 s, shown rounded up.
        assertEquals(List.of("Night Drive", "1:06 · by alice"), tooltip(disc("alice", 1301)));
        assertEquals(List.of("Night Drive", "1:06"), tooltip(disc("", 1301)));
        // 3599 * 20 = 71,980 ticks shows as 59:59, and one more second, 3600 * 20, switches to the
        // hours form 1:00:00.
        assertEquals(List.of("Night Drive", "59:59 · by bob"), tooltip(disc("bob", 3599 * 20)));
        assertEquals(List.of("Night Drive", "1:00:00 · by bob"), tooltip(disc("bob", 3600 * 20)));
        // The item is built directly rather than through engravedDisc, so it carries no audio and
        // shows only Blank.
        assertEquals(List.of("Blank"), tooltip(new ItemStack(ModContent.ENGRAVED_DISC.get())));
    }
}
