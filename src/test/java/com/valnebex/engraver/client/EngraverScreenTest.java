package com.valnebex.engraver.client;

import static com.valnebex.engraver.TestClient.await;
import static com.valnebex.engraver.TestClient.client;
import static com.valnebex.engraver.TestClient.server;
import static com.valnebex.engraver.TestClient.serverPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.TestClient;
import com.valnebex.engraver.block.EngraverBlockEntity;
import com.valnebex.engraver.client.screen.EngraverScreen;
import com.valnebex.engraver.menu.EngraverMenu;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 2 (client half), 3 and 4 through the engraver's screen, driven by clicks and typing. */
class EngraverScreenTest {
    static final BlockPos POS = new BlockPos(-2, 0, 2);
    static final Path FLAC = Path.of(System.getProperty("engraver.testaudio", "testaudio"), "flac16.flac").toAbsolutePath();

    /** Right-clicks the block at pos with an empty hand, as the player. */
    static void use(BlockPos pos) {
        client(() -> {
            Minecraft.getInstance().gameMode.useItemOn(Minecraft.getInstance().player,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            return null;
        });
    }

    static void click(double x, double y) {
        client(() -> Minecraft.getInstance().screen.mouseClicked(x, y, 0));
    }

    static void type(String text) {
        client(() -> {
            for (char c : text.toCharArray()) Minecraft.getInstance().screen.charTyped(c, 0);
            return null;
        });
    }

    static void key(int key) {
        client(() -> Minecraft.getInstance().screen.keyPressed(key, 0, 0));
    }

    /** Enter, once the screen has ticked and seen what was typed. */
    static void enter() {
        TestClient.nextFrame();
        key(257);
    }

    /** The text the screen drew in the next frame, its strings joined by spaces. */
    static String shown() {
        TestClient.nextFrame();
        return client(() -> String.join(" ", Minecraft.getInstance().lastFrame.drawnStrings));
    }

    static EngraverMenu menu() {
        return client(() -> (EngraverMenu) Minecraft.getInstance().player.containerMenu);
    }

    static EngraverBlockEntity engraver() {
        return server(() -> (EngraverBlockEntity) serverPlayer().level().getBlockEntity(POS));
    }

    static void open() {
        client(() -> {
            if (Minecraft.getInstance().player.containerMenu != null) Minecraft.getInstance().player.closeContainer();
            return null;
        });
        use(POS);
        await(() -> Minecraft.getInstance().screen instanceof EngraverScreen, "the engraver screen");
    }

    @Test
    void discsMoveByClicksAndAFileIsEngravedByTyping() {
        Minecraft mc = TestClient.minecraft();
        server(() -> {
            serverPlayer().level().setBlockAndUpdate(POS, ModContent.ENGRAVER.get().defaultBlockState());
            serverPlayer().getInventory().setItem(0, new ItemStack(ModContent.BLANK_DISC.get(), 2));
            return null;
        });
        open();
        client(() -> {
            UploadClient.reset();
            return null;
        });
        // The panel is centred: 176x210 in 427x240 puts it at (125, 15); the hotbar's first slot is at (8, 186).
        click(125 + 8, 15 + 186); // pick up both discs
        click(125 + 13, 15 + 23); // one goes into the engraver
        click(125 + 8, 15 + 186); // the other goes back
        await(() -> menu().disc().getCount() == 1, "the disc in the client's slot");
        assertEquals(1, engraver().disc().getCount());
        assertEquals(1, server(() -> serverPlayer().getInventory().getItem(0).getCount()));
        mc.heldKeys.add(340);
        click(125 + 13, 15 + 23);
        mc.heldKeys.clear();
        await(() -> menu().disc().isEmpty() && mc.player.getInventory().getItem(0).getCount() == 2, "shift-click back");
        assertTrue(shown().contains("Put a blank disc in the slot."));

        click(125 + 13, 15 + 23 - 100); // nowhere: nothing happens
        click(125 + 8, 15 + 186);
        click(125 + 13, 15 + 23);
        click(125 + 8, 15 + 186);
        await(() -> !menu().disc().isEmpty(), "the disc back in");
        click(125 + 9, 15 + 61); // the path box
        for (int i = 0; i < 200; i++) key(259);
        assertTrue(shown().contains("Choose an audio file to engrave."));
        enter(); // Enter without a path does nothing
        assertEquals(UploadClient.State.IDLE, client(UploadClient::state));

        type("/no/such/file.mp3");
        enter();
        assertTrue(shown().contains("That file does not exist."));
        key(259); // editing clears the error
        assertTrue(shown().contains("Ready to engrave."));
        for (int i = 0; i < 20; i++) key(259);
        type("\"" + FLAC + "\"");
        click(125 + 41, 15 + 29); // the name box
        for (int i = 0; i < 20; i++) key(259);
        type("Night");
        enter();
        await(() -> UploadClient.state() == UploadClient.State.DONE, "the upload");
        assertTrue(shown().contains("Engraved \"Night\"."));
        assertEquals("Night", engraver().disc().get(ModContent.AUDIO.get()).title());

        open(); // the texts stay for the next time the screen opens
        assertTrue(shown().contains("Night \"" + FLAC + "\""));
    }

    @Test
    void droppedFilesAndTheNativeDialogFillThePathAndName() {
        Minecraft mc = TestClient.minecraft();
        server(() -> {
            serverPlayer().level().setBlockAndUpdate(POS, ModContent.ENGRAVER.get().defaultBlockState());
            return null;
        });
        open();
        click(125 + 41, 15 + 29);
        for (int i = 0; i < 20; i++) key(259); // an empty name takes the file's
        click(125 + 9, 15 + 61);
        for (int i = 0; i < 200; i++) key(259);
        client(() -> {
            ((EngraverScreen) mc.screen).onFilesDrop(List.of(Path.of("/music/a.b.mp3"), Path.of("/music/other.ogg")));
            return null;
        });
        assertTrue(shown().contains("a.b /music/a.b.mp3"));

        click(125 + 41, 15 + 29);
        for (int i = 0; i < 20; i++) key(259);
        click(125 + 143, 15 + 60); // "..." opens the native dialog, which answers with the FLAC
        await(() -> mc.lastFrame.drawnStrings.contains(FLAC.toString()), "the dialog's answer");
        assertTrue(shown().contains("flac16"));
    }
}
