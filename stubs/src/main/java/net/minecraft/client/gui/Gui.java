// Stand-in for Minecraft's Gui: the in-game overlay; keeps the "now playing" message it was given.
package net.minecraft.client.gui;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

public class Gui {
    @Nullable public Component overlayMessage;

    public void setNowPlaying(Component name) {
        overlayMessage = Component.translatable("record.nowPlaying", name);
        org.slf4j.LoggerFactory.getLogger("Gui").info("Now playing: {}", name.getString());
    }
}
