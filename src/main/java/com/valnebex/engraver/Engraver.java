/*
 * Mod entry point. The loader constructs it with the mod event bus and the mod's container. It
 * passes the bus to ModContent so the content registers, then registers a server config spec and a
 * client config spec with the container. id builds resource locations in the engraver namespace,
 * and the other classes and tests use it to name content.
 */
package com.valnebex.engraver;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's entry point: registers the content and both configs. */
@Mod("engraver")
public final class Engraver {
    public static final Logger LOG = LoggerFactory.getLogger("Engraver");

    public Engraver(IEventBus modBus, ModContainer container) {
        ModContent.register(modBus);
        container.registerConfig(ModConfig.Type.SERVER, Config.SERVER_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);
    }

    /** engraver:{@code path} */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("engraver", path);
    }
}
