/*
 * Loads the mod on the client side once, then loads the config specs from TOML files in a
 * temporary directory. The first load writes defaults with their comments. After that, an in-range
 * value is read as written, and an out-of-range value falls back to its default and is corrected
 * in the file.
 */
package com.valnebex.engraver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: settings are read from their files, with their defaults and ranges. */
class ConfigTest {
    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @Test
    void settingsComeFromTheirFilesWithinTheirRanges(@TempDir Path dir) throws IOException {
        ModLoader.loadConfigs(ModConfig.Type.SERVER, dir);
        Path server = dir.resolve("engraver-server.toml");
        assertTrue(Files.readString(server).contains("#Largest audio file (in MB) players may engrave onto a disc."));
        // maxUploadBytes reports the megabyte setting in bytes, so the default of 25 MB is 25 *
        // 1024 * 1024 = 26214400.
        assertEquals(25 * 1024 * 1024, Config.maxUploadBytes());
        assertEquals(128, Config.rangePerAntenna());

        // In range is taken; out of range goes back to the default and the file is corrected.
        Files.writeString(server, "maxUploadMegabytes = 10\nrangePerAntenna = 5\nmaxAntennas = 64\n");
        ModLoader.loadConfigs(ModConfig.Type.SERVER, dir);
        assertEquals(10 * 1024 * 1024, Config.maxUploadBytes());
        // 5 lies outside rangePerAntenna's allowed range, so the default of 128 comes back.
        assertEquals(128, Config.rangePerAntenna());
        assertEquals(64, Config.maxAntennas());
        // The rewritten file does not set receiverRangePerAntenna, and it still reads 64.
        assertEquals(64, Config.receiverRangePerAntenna());
        assertTrue(Files.readString(server).contains("rangePerAntenna = 128"));

        // No client file was written to dir, so these assertions see the client defaults.
        ModLoader.loadConfigs(ModConfig.Type.CLIENT, dir);
        assertEquals(1024, Config.CLIENT.cacheLimitMegabytes.get());
        assertEquals(4, Config.CLIENT.maxRadioSounds.get());
    }
}
