/*
 * Client container screen for the radio block that never changes radio state itself: each button
 * and each scroll over the dial is sent to the server as an inventory button click carrying a
 * RadioBlockEntity button id. Everything shown is read back from the radio block entity at the
 * menu's position in the client level, so the power label is refreshed every tick and the labels
 * on every frame. The two status lines come from the radio's own disc, from a transmitter found
 * through ClientAudioManager, or from ClientAudioCache download progress and a failed sound, in
 * that order of preference.
 */
package com.valnebex.engraver.client.screen;

import com.valnebex.engraver.Engraver;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.block.RadioBlockEntity;
import com.valnebex.engraver.client.audio.ClientAudioCache;
import com.valnebex.engraver.client.audio.ClientAudioManager;
import com.valnebex.engraver.client.audio.EngravedSoundInstance;
import com.valnebex.engraver.menu.RadioMenu;
import com.valnebex.engraver.server.BroadcastRegistry;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** The radio screen: the dial shows channel, volume and status, and buttons tune it. */
public class RadioScreen extends AbstractContainerScreen<RadioMenu> {

    private static final ResourceLocation BACKGROUND = Engraver.id("textures/gui/radio.png");
    private static final int TEXT = 0x404040;
    private static final int DIM = 0x707070;
    /**
     * The channel readout is drawn bright green while the radio is on and dark green while it is
     * off.
     */
    private static final int DISPLAY_ON = 0x7CFF7C;
    private static final int DISPLAY_OFF = 0x2F4A2F;

    private Button powerButton;

    public RadioScreen(RadioMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Matches the region drawn from the background texture in renderBg; the inventory label at
        // y 88 sits below the status lines at 66 and 77.
        this.imageWidth = 176;
        this.imageHeight = 182;
        this.inventoryLabelY = 88;
    }

    @Override
    protected void init() {
        super.init();
        // The tuning buttons, with the ids RadioBlockEntity.handleButton takes.
        addRenderableWidget(button("<<", RadioBlockEntity.BUTTON_CHANNEL_DOWN_10, 8, 18, 22, "gui.engraver.radio.channel_down_10"));
        addRenderableWidget(button("<", RadioBlockEntity.BUTTON_CHANNEL_DOWN, 32, 18, 20, "gui.engraver.radio.channel_down"));
        addRenderableWidget(button(">", RadioBlockEntity.BUTTON_CHANNEL_UP, 124, 18, 20, "gui.engraver.radio.channel_up"));
        addRenderableWidget(button(">>", RadioBlockEntity.BUTTON_CHANNEL_UP_10, 146, 18, 22, "gui.engraver.radio.channel_up_10"));
        // The power button starts with an empty label and no tooltip; updatePowerLabel fills in
        // its text right away and again on every tick.
        powerButton = addRenderableWidget(Button.builder(Component.empty(), b -> press(RadioBlockEntity.BUTTON_POWER))
                .bounds(leftPos + 8, topPos + 42, 50, 18)
                .build());
        addRenderableWidget(button("-", RadioBlockEntity.BUTTON_VOLUME_DOWN, 64, 42, 16, "gui.engraver.radio.volume_down"));
        addRenderableWidget(button("+", RadioBlockEntity.BUTTON_VOLUME_UP, 128, 42, 16, "gui.engraver.radio.volume_up"));
        updatePowerLabel();
    }

    /**
     * Offsets are relative to leftPos and topPos, which super.init() sets, so this only places
     * buttons correctly when called after it; every button is 18 pixels high.
     */
    private Button button(String label, int id, int x, int y, int w, String tooltip) {
        return Button.builder(Component.literal(label), b -> press(id))
                .bounds(leftPos + x, topPos + y, w, 18)
                .tooltip(Tooltip.create(Component.translatable(tooltip)))
                .build();
    }

    /** Sends a button click to the server through the container id. */
    private void press(int id) {
        // Without a game mode there is no server to send to, so the click is dropped.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Looked up fresh on each call, so it is null whenever the level is missing or the block at
     * the menu's position is not a radio; every caller handles that case.
     */
    @Nullable
    private RadioBlockEntity radio() {
        return minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(menu.pos()) instanceof RadioBlockEntity radio
                                ? radio
                                : null;
    }

    private void updatePowerLabel() {
        RadioBlockEntity radio = radio();
        // A missing radio shows as off.
        boolean on = radio != null && radio.isOn();
        powerButton.setMessage(
                Component.translatable(on ? "gui.engraver.radio.on" : "gui.engraver.radio.off"));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The power state lives on the block entity, so reading it each tick keeps the label in
        // step with changes made by the server.
        updatePowerLabel();
    }

    @Override
    public boolean mouseScrolled(
            double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling over the dial (pixels 56..119 / 19..34) changes the channel.
        double x = mouseX - leftPos;
        // Converts screen coordinates into pixels within the GUI image.
        double y = mouseY - topPos;
        // Only a nonzero scroll over the dial is taken. Up steps the channel up and down steps
        // it down, like the single-step buttons, and any other scroll goes to the default handling.
        if (x >= 56 && x < 120 && y >= 19 && y < 35 && scrollY != 0) {
            press(scrollY > 0 ? RadioBlockEntity.BUTTON_CHANNEL_UP : RadioBlockEntity.BUTTON_CHANNEL_DOWN);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.blit(BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        RadioBlockEntity radio = radio();
        if (radio == null) {
            return;
        }
        boolean on = radio.isOn();
        // Dial: channel and status.
        Component channel = Component.translatable(
                "gui.engraver.radio.channel", String.format("%02d", radio.channel()));
        // Centred on x 88, half the 176-pixel width: a 30-pixel-wide text starts at 73.
        g.drawString(font, channel, 88 - font.width(channel) / 2, 23,
                on ? DISPLAY_ON : DISPLAY_OFF, false);

        // Volume.
        Component volume = Component.translatable("gui.engraver.radio.volume", radio.volume());
        // Centred on x 104, midway between the right edge of the "-" button (80) and the left edge
        // of the "+" button (128).
        g.drawString(font, volume, 104 - font.width(volume) / 2, 47, TEXT, false);

        // Status area (two lines).
        Component[] status = status(radio);
        g.drawString(font, status[0], 8, 66, TEXT, false);
        g.drawString(font, status[1], 8, 77, DIM, false);
    }

    /**
     * Always returns exactly two lines, the second drawn dimmer: off, then the radio's own disc,
     * then a received transmitter, then no signal.
     */
    private Component[] status(RadioBlockEntity radio) {
        if (!radio.isOn()) {
            return new Component[] {
                Component.translatable("gui.engraver.radio.status.off"), Component.empty()
            };
        }
        AudioInfo own = radio.discAudio();
        // Used only for the no-signal hint; a range of 0 leaves the second line empty.
        int range = ClientAudioManager.receiverRangePerAntenna();
        // A disc in the radio takes priority over anything received; antennas decide whether the
        // first line reads as broadcasting or only playing.
        if (own != null) {
            Component first = Component.translatable(
                    radio.antennas() > 0
                            ? "gui.engraver.radio.status.broadcasting"
                            : "gui.engraver.radio.status.playing",
                    clip(own.title(), 22));
            Component second = radio.antennas() > 0
                    ? Component.translatable(
                            "gui.engraver.radio.status.range", rangeOf(radio), radio.antennas())
                    : Component.translatable("gui.engraver.radio.status.add_antenna");
            // The second line is replaced by download progress or a failure message while either
            // applies.
            return new Component[] {first, withDownload(second, own)};
        }
        // The search is given this radio's position, channel and antenna count.
        BroadcastRegistry.Transmitter t = minecraft != null && minecraft.level != null
                ? ClientAudioManager.findTransmitter(
                        minecraft.level, radio.getBlockPos(), radio.channel(), radio.antennas())
                : null;
        if (t == null) {
            return new Component[] {
                Component.translatable("gui.engraver.radio.status.no_signal"),
                range > 0
                        ? Component.translatable("gui.engraver.radio.status.antenna_hint", range)
                        : Component.empty()
            };
        }
        // Straight-line distance in blocks, rounded: a squared distance of 200 gives 14.14, shown
        // as 14.
        int distance = (int) Math.round(Math.sqrt(
                t.pos().pos().distSqr(radio.getBlockPos())));
        return new Component[] {
            Component.translatable("gui.engraver.radio.status.receiving", clip(t.audio().title(), 24)),
            withDownload(
                    Component.translatable("gui.engraver.radio.status.distance", distance),
                    t.audio())
        };
    }

    // The registered range while this radio broadcasts; otherwise an estimate of antennas × 128.
    private int rangeOf(RadioBlockEntity radio) {
        if (minecraft != null && minecraft.level != null) {
            for (BroadcastRegistry.Transmitter t :
                    ClientAudioManager.transmitters()) {
                // Both position and dimension must match, because the same block position can
                // exist in another dimension.
                if (t.pos().pos().equals(radio.getBlockPos())
                        && t.pos().dimension().equals(minecraft.level.dimension())) {
                    return t.range();
                }
            }
        }
        // With no registered transmitter here, 3 antennas give 384.
        return radio.antennas() * 128;
    }

    private Component withDownload(Component detail, AudioInfo audio) {
        // A negative value means no download is running; otherwise it is a fraction, so 0.456 is
        // shown as 46.
        float p = ClientAudioCache.progress(audio.hash());
        if (p >= 0) {
            return Component.translatable(
                    "gui.engraver.radio.status.downloading", Math.round(p * 100));
        }
        EngravedSoundInstance sound = ClientAudioManager.soundAt(
                ClientAudioManager.Kind.RADIO, menu.pos());
        // A sound that failed at this radio's position overrides the detail line.
        if (sound != null && sound.failed()) {
            return Component.translatable("gui.engraver.radio.status.failed");
        }
        return detail;
    }

    private static String clip(String s, int max) {
        // Longer strings keep max − 1 characters plus an ellipsis, so the result is exactly max
        // long: a 30-character title clipped to 22 shows 21 characters and "…".
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }
}
