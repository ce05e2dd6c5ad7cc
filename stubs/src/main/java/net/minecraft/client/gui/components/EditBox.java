// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, length limit, hint and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    @Nullable private Component hint;
    @Nullable private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setValue(String text) {
        change(text.length() > maxLength ? text.substring(0, maxLength) : text, -1);
    }

    private void change(String text, int newCursor) {
        value = text;
        cursor = newCursor < 0 ? text.length() : newCursor;
        if (responder != null) responder.accept(text);
    }

    public String getValue() {
        return value;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only Backspace, Delete, the arrows, Home and End are handled, with no selection or Ctrl
        // shortcuts as in the real box.
        switch (key) {
            case 259 -> { if (cursor > 0) change(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1); }
            case 261 -> { if (cursor < value.length()) change(value.substring(0, cursor) + value.substring(cursor + 1), cursor); }
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        if (c >= ' ' && c != 127 && c != '\u00a7' && value.length() < maxLength)
            change(value.substring(0, cursor) + c + value.substring(cursor), cursor + 1);
        // True comes back even for a rejected character, whereas the real box returns false for
        // characters not allowed in chat.
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        if (!value.isEmpty()) g.drawString(font, value, x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
        else if (hint != null && !isFocused()) g.drawString(font, hint, x + 4, y + (height - 8) / 2, 0x707070, true);
    }
}
