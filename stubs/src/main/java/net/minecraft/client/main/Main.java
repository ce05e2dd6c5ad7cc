// Stand-in for Minecraft's client Main: loads the mods, the client config and the client's registrations, then runs the client.
package net.minecraft.client.main;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        boot(Path.of(args.length == 2 && args[0].equals("--gameDir") ? args[1] : "").toAbsolutePath()).run();
    }

    /** The client in gameDir, with the mods, the client config and the client's registrations loaded. */
    public static Minecraft boot(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        ModLoader.load(Dist.CLIENT);
        ModLoader.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        ModLoader.postModEvent(new FMLClientSetupEvent()).runEnqueuedWork();
        MenuScreens.SCREENS.putAll(ModLoader.postModEvent(new RegisterMenuScreensEvent()).screens());
        minecraft.blockEntityRenderers.putAll(ModLoader.postModEvent(new EntityRenderersEvent.RegisterRenderers()).providers());
        return minecraft;
    }
}
