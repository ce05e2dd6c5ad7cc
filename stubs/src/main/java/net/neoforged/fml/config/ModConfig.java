// Stand-in for NeoForge's ModConfig: a mod's config spec bound to its TOML file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    public enum Type { COMMON, CLIENT, SERVER }

    public String fileName() {
        return modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }

    /** Reads the file in dir (written with defaults and comments when missing or wrong) and binds the spec to it. */
    public void load(Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(fileName())).sync().preserveInsertionOrder().build();
        file.load();
        if (spec.correct(file)) {
            file.save();
        }
        spec.bind(file);
    }
}
