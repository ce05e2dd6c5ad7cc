/*
 * Screen for the engraver container, where the player chooses an audio file and a name and then
 * starts an upload through UploadClient. The path can come from typing, the browse dialog or a
 * dropped file; all three end in fileBox. Each tick enables the engrave button only when no upload
 * is running, a disc is present and the path is not blank. Every frame, the status line and
 * progress bar are redrawn from UploadClient's state, with local path errors taking precedence.
 * The static lastFile and lastName keep the box contents across reopenings.
 */
package com.valnebex.engraver.client.screen;

import com.valnebex.engraver.Engraver;
import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.client.FileDialogs;
import com.valnebex.engraver.client.UploadClient;
import com.valnebex.engraver.menu.EngraverMenu;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

public class EngraverScreen extends AbstractContainerScreen<EngraverMenu> {
    private static final ResourceLocation BACKGROUND = Engraver.id("textures/gui/engraver.png");
    private static final int TEXT = 0x404040;
    private static final int ERROR = 0xB02020;
    private static final int GOOD = 0x1E7A1E;

    // Remembered across screen opens.
    private static String lastFile = "";
    private static String lastName = "";

    private EditBox nameBox;
    private EditBox fileBox;
    private Button engraveButton;
    private Component localError = Component.empty();

    public EngraverScreen(EngraverMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 210;
        this.inventoryLabelY = 117;
    }

    @Override
    protected void init() {
        super.init();
        nameBox = new EditBox(font, leftPos + 40, topPos + 28, 128, 14, Component.translatable("gui.engraver.name"));
        nameBox.setMaxLength(AudioInfo.MAX_TITLE);
        nameBox.setValue(lastName);
        nameBox.setHint(Component.translatable("gui.engraver.name_hint"));
        nameBox.setResponder(s -> lastName = s);
        addRenderableWidget(nameBox);

        fileBox = new EditBox(font, leftPos + 8, topPos + 60, 132, 14, Component.translatable("gui.engraver.file"));
        fileBox.setMaxLength(1024);
        fileBox.setValue(lastFile);
        fileBox.setHint(Component.translatable("gui.engraver.file_hint"));
        fileBox.setResponder(s -> {
            lastFile = s;
            // Editing the path clears any earlier "no file" error.
            localError = Component.empty();
        });
        addRenderableWidget(fileBox);

        addRenderableWidget(Button.builder(Component.literal("..."), b -> browse())
                .bounds(leftPos + 142, topPos + 59, 26, 16)
                .tooltip(Tooltip.create(Component.translatable("gui.engraver.browse")))
                .build());

        engraveButton = addRenderableWidget(Button.builder(Component.translatable("gui.engraver.engrave"), b -> engrave())
                .bounds(leftPos + 8, topPos + 80, 64, 18)
                .build());

        // Acknowledge the last upload's result when none is running.
        if (!UploadClient.busy()) {
            UploadClient.acknowledge();
        }
    }

    private boolean hasDisc() {
        return ModContent.isDisc(menu.disc());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Recomputed every tick, since the upload state and disc slot can change while the screen
        // is open.
        engraveButton.active = !UploadClient.busy() && hasDisc() && !fileBox.getValue().isBlank();
    }

    private void browse() {
        String start = lastFile.isBlank() ? null : lastFile;
        // The minecraft client serves as the executor, so the chosen path is applied to the
        // widgets on the client thread.
        FileDialogs.chooseAudioFile(Component.translatable("gui.engraver.browse").getString(), start)
                .thenAcceptAsync(this::setFile, minecraft);
    }

    private void setFile(String path) {
        // A null or blank dialog result leaves both boxes unchanged.
        if (path == null || path.isBlank()) {
            return;
        }
        fileBox.setValue(path);
        if (nameBox.getValue().isBlank()) {
            // Default the name to the file name without its extension.
            String name = Path.of(path).getFileName().toString();
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps a name such as ".ogg" whole; "song.mp3" becomes "song".
            nameBox.setValue(dot > 0 ? name.substring(0, dot) : name);
        }
    }

    public void onFilesDrop(List<Path> files) {
        if (!files.isEmpty()) {
            // Only the first dropped file is used.
            setFile(files.get(0).toString());
        }
    }

    private void engrave() {
        String raw = fileBox.getValue().strip();
        // Accept a pasted path wrapped in double quotes.
        if (raw.length() >= 2 && raw.startsWith("\"") && raw.endsWith("\"")) {
            raw = raw.substring(1, raw.length() - 1);
        }
        Path file;
        try {
            file = Path.of(raw);
        } catch (InvalidPathException e) {
            localError = Component.translatable("gui.engraver.error.no_file");
            return;
        }
        // Rejects directories and paths that do not exist.
        if (!Files.isRegularFile(file)) {
            localError = Component.translatable("gui.engraver.error.no_file");
            return;
        }
        localError = Component.empty();
        // The regex drops only the last extension: "track.final.ogg" becomes "track.final".
        String name = nameBox.getValue().isBlank() ? file.getFileName().toString().replaceFirst("\\.[^.]+$", "") : nameBox.getValue();
        UploadClient.start(file, name);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // 256 is the GLFW Escape key; it is handled first so a focused box cannot swallow it.
        if (key == 256) { // Esc
            onClose();
            return true;
        }
        if (nameBox.isFocused() || fileBox.isFocused()) {
            EditBox box = nameBox.isFocused() ? nameBox : fileBox;
            // 257 is Enter and 335 is keypad Enter; both are consumed even while the button is
            // disabled.
            if (key == 257 || key == 335) { // Enter
                if (engraveButton.active) {
                    engrave();
                }
                return true;
            }
            // Returning true while a box can take input keeps keys such as the inventory key from
            // reaching super, which would close the screen while the player types.
            return box.keyPressed(key, scanCode, modifiers) || box.canConsumeInput();
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Slot tooltips are drawn after the widgets so they appear on top.
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.blit(BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        // Progress bar.
        int x = leftPos + 78;
        int y = topPos + 85;
        int w = 90;
        // A one-pixel dark border around the 90 × 8 grey track.
        g.fill(x - 1, y - 1, x + w + 1, y + 9, 0xFF373737);
        g.fill(x, y, x + w, y + 8, 0xFF8B8B8B);
        float p = UploadClient.progress();
        UploadClient.State state = UploadClient.state();
        if (state == UploadClient.State.FINISHING) {
            // No percentage to show, so sweep a block back and forth instead.
            int t = (int) ((System.currentTimeMillis() / 20) % (2 * (w - 16)));
            // A 16-pixel block travels w - 16 = 74 pixels and back every 148 steps of 20 ms; at t
            // = 100 it sits at 148 - 100 = 48.
            int bx = t < w - 16 ? t : 2 * (w - 16) - t;
            g.fill(x + bx, y, x + bx + 16, y + 8, 0xFF5FE39A);
        } else if (p > 0.0F) {
            // The fill width is rounded from the fraction; p = 0.5 gives 45 pixels, in a darker
            // green once DONE.
            g.fill(x, y, x + Math.round(w * p), y + 8,
                    state == UploadClient.State.DONE ? 0xFF3CB371 : 0xFF5FE39A);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        g.drawString(font, Component.translatable("gui.engraver.name"), 40, 18, TEXT, false);
        g.drawString(font, Component.translatable("gui.engraver.file"), 8, 50, TEXT, false);

        UploadClient.State state = UploadClient.state();
        Component status;
        int color;
        // Priority: local path error, then upload failure, then any other active state, then hints
        // for the missing disc, the missing file, or ready.
        if (!localError.getString().isEmpty()) {
            status = localError;
            color = ERROR;
        } else if (state == UploadClient.State.FAILED) {
            status = UploadClient.status();
            color = ERROR;
        } else if (state != UploadClient.State.IDLE) {
            status = UploadClient.status();
            color = state == UploadClient.State.DONE ? GOOD : TEXT;
        } else if (!hasDisc()) {
            status = Component.translatable("gui.engraver.hint.disc");
            color = TEXT;
        } else if (fileBox.getValue().isBlank()) {
            status = Component.translatable("gui.engraver.hint.file");
            color = TEXT;
        } else {
            status = Component.translatable("gui.engraver.hint.ready");
            color = TEXT;
        }
        List<FormattedCharSequence> lines = font.split(
                FormattedText.of(status.getString()), imageWidth - 16);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            // Wrapped to 160 pixels and capped at two lines; with two lines the text shifts up 4
            // pixels to stay centred on y 101.
            g.drawString(font, lines.get(i), 8, 101 + i * 9 - (lines.size() > 1 ? 4 : 0), color, false);
        }
    }
}
