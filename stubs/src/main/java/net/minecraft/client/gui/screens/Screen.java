// Stand-in for Minecraft's Screen: a titled screen holding its widgets, routing clicks to the widget under the mouse
// and keys to the focused one; init posts NeoForge's ScreenEvent.Init.Post.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen {
    protected final Component title;
    private final List<AbstractWidget> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : renderables) w.render(g, mouseX, mouseY, partialTick);
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape always closes here, where Minecraft first asks shouldCloseOnEsc() and also moves
        // focus with Tab and arrow keys.
        if (key == 256) {
            onClose();
            return true;
        }
        for (AbstractWidget w : renderables) if (w.isFocused()) return w.keyPressed(key, scanCode, modifiers);
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        for (AbstractWidget w : renderables) if (w.isFocused()) return w.charTyped(c, modifiers);
        return false;
    }

    /** The widget under the mouse takes the focus and, when active, the click. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean handled = false;
        for (AbstractWidget w : renderables) {
            boolean over = w.isMouseOver(mouseX, mouseY);
            w.setFocused(over);
            if (over && w.active) {
                w.onClick(mouseX, mouseY);
                handled = true;
            }
        }
        return handled;
    }

    public static boolean hasShiftDown() {
        Minecraft minecraft = Minecraft.getInstance();
        // Reads the heldKeys set instead of querying the window's live key state as Minecraft
        // does.
        return minecraft.heldKeys.contains(340) || minecraft.heldKeys.contains(344);
    }

    public void onFilesDrop(List<java.nio.file.Path> files) {
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }
}
