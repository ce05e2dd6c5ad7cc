// Stand-in for Minecraft's LevelSettings: the settings a new world is created with.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String levelName, GameType gameType, boolean hardcore, Difficulty difficulty,
        boolean allowCommands, GameRules gameRules, WorldDataConfiguration dataConfiguration) {
}
