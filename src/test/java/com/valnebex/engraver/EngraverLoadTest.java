/*
 * Loads the mod on the client side once, then checks what the loader holds. The checks cover the
 * content registries under the engraver namespace and the direction of each network payload. They
 * also cover the screens and renderers bound through client events, and the mixin handlers merged
 * into game classes. A second test builds the creative tab and checks its item order, title and
 * icon.
 */
package com.valnebex.engraver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 13: the game finds and loads the mod, its content, payloads, subscribers and mixins, and its tab. */
class EngraverLoadTest {
    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    private static void assertRegistered(Registry<?> registry, String... paths) {
        for (String path : paths) {
            // The failure message names both the registry and the missing path, so the first gap
            // is reported plainly.
            assertTrue(registry.containsKey(Engraver.id(path)), registry.key().location() + " lacks " + path);
        }
    }

    @Test
    void modLoadsWithItsContentPayloadsSubscribersAndMixins() {
        // Exactly one mod is loaded, and it is this one.
        assertEquals(List.of("engraver"), ModLoader.mods().stream().map(m -> m.getModId()).toList());
        assertRegistered(BuiltInRegistries.BLOCK, "engraver", "radio", "antenna");
        assertRegistered(BuiltInRegistries.ITEM, "engraver", "radio", "antenna", "blank_disc", "engraved_disc");
        assertRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE, "engraver", "radio");
        assertRegistered(BuiltInRegistries.MENU, "engraver", "radio");
        assertRegistered(BuiltInRegistries.DATA_COMPONENT_TYPE, "audio");
        assertRegistered(BuiltInRegistries.SOUND_EVENT, "engraved_disc");
        assertRegistered(BuiltInRegistries.CREATIVE_MODE_TAB, "main");

        // Maps each payload's path to whether it flows from client to server. Collectors.toMap
        // throws if two ids share a path.
        Map<String, Boolean> toServer = PayloadRegistrar.PAYLOADS.entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().getPath(), e -> e.getValue().toServer()));
        // The three upload and request payloads go to the server, and the other five go to the
        // client. The map must match exactly, so an added payload fails this test.
        assertEquals(Map.of("upload_start", true, "upload_chunk", true, "audio_request", true,
                "engrave_status", false, "audio_chunk", false, "jukebox_play", false, "jukebox_stop", false,
                "broadcast_table", false), toServer);

        // Screens are bound for exactly the two menus.
        assertEquals(Set.of(ModContent.ENGRAVER_MENU.get(), ModContent.RADIO_MENU.get()),
                ModLoader.postModEvent(new RegisterMenuScreensEvent()).screens().keySet());
        // Only the engraver's block entity has a renderer; the radio has none.
        assertEquals(Set.of(ModContent.ENGRAVER_BE.get()),
                ModLoader.postModEvent(new EntityRenderersEvent.RegisterRenderers()).providers().keySet());

        // These are the mixin handler names expected in the jukebox song player and the level
        // renderer.
        assertTrue(handlers(JukeboxSongPlayer.class).containsAll(List.of("onPlay", "onStop", "hasFinished")));
        assertTrue(handlers(LevelRenderer.class).contains("skipPlaceholder"));
    }

    /** The mod's mixin handlers merged into a game class. */
    private static List<String> handlers(Class<?> target) {
        // Merged handler methods contain "engraver$" in their names, and the 9 characters of that
        // marker are cut off. A name "x$engraver$onPlay" therefore yields "onPlay".
        return Stream.of(target.getDeclaredMethods()).map(Method::getName)
                .filter(n -> n.contains("engraver$")).map(n -> n.substring(n.indexOf("engraver$") + 9)).toList();
    }

    @Test
    void creativeTabListsTheBlocksAndTheBlankDisc() {
        CreativeModeTab tab = ModContent.TAB.get();
        // false leaves operator-only items out, and no registry lookup is passed.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        // The list follows the order in which the tab adds its items. The engraved disc is not
        // among them.
        assertEquals(List.of(Engraver.id("engraver"), Engraver.id("radio"), Engraver.id("antenna"), Engraver.id("blank_disc")),
                tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem())).toList());
        assertEquals("Engraver", tab.getDisplayName().getString());
        assertTrue(tab.getIconItem().is(ModContent.ENGRAVER_ITEM.get()));
    }
}
