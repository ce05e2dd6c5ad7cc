// Stand-in for Minecraft's Screenshot: saving the frame buffer to screenshots/ (needs rendering).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, @Nullable String name, RenderTarget target, Consumer<Component> messages) {
        throw new UnsupportedOperationException("stand-in: screenshot");
    }
}
