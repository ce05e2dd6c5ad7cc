// Stand-in for Minecraft's Screenshot: nothing is rendered, so no image is made; it says so in the log.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, @Nullable String name, RenderTarget target, Consumer<Component> messages) {
        org.slf4j.LoggerFactory.getLogger("Screenshot").info("No image for {}: the stand-in renders nothing", name);
    }
}
