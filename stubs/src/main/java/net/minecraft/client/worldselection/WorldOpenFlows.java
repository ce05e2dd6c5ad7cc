// Stand-in for Minecraft's WorldOpenFlows: creating a singleplayer world: a fresh flat world on an integrated server, joined at once.
package net.minecraft.client.worldselection;

import net.minecraft.server.MinecraftServer;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options,
                                 Function<RegistryAccess, WorldDimensions> dimensions, Screen parent) {
        // The settings, options, dimensions and parent screen are ignored here. Minecraft uses
        // them to build the new world.
        MinecraftServer server = new MinecraftServer(minecraft.gameDirectory.toPath().resolve("saves").resolve(levelName));
        server.start();
        minecraft.joinLocalServer(server);
    }
}
