/*
 * Registers client-only hooks on two buses. The mod bus handles one-time setup: pruning the audio
 * cache, binding the engraver and radio menus to their screens, and the engraver block-entity
 * renderer. The game bus drives UploadClient, ClientAudioCache and ClientAudioManager each tick,
 * resets all three on logout and passes client chunk unloads to the audio manager.
 */
package com.valnebex.engraver.client;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.client.audio.ClientAudioCache;
import com.valnebex.engraver.client.audio.ClientAudioManager;
import com.valnebex.engraver.client.render.EngraverRenderer;
import com.valnebex.engraver.client.screen.EngraverScreen;
import com.valnebex.engraver.client.screen.RadioScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Client-only wiring: screen and renderer registration, and the tick, logout
 * and chunk-unload hooks for the upload client and audio.
 */
public final class ClientSetup {

    private ClientSetup() {}

    @EventBusSubscriber(modid = "engraver", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBusEvents {

        private ModBusEvents() {}

        @SubscribeEvent
        static void onClientSetup(FMLClientSetupEvent event) {
            // enqueueWork runs the prune on the main thread after the parallel setup phase rather
            // than on a setup worker thread.
            event.enqueueWork(ClientAudioCache::prune);
        }

        @SubscribeEvent
        static void onRegisterScreens(RegisterMenuScreensEvent event) {
            event.register(ModContent.ENGRAVER_MENU.get(),
                    (menu, inventory, title) -> new EngraverScreen(menu, inventory, title));
            event.register(ModContent.RADIO_MENU.get(),
                    (menu, inventory, title) -> new RadioScreen(menu, inventory, title));
        }

        @SubscribeEvent
        static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(ModContent.ENGRAVER_BE.get(), EngraverRenderer::new);
        }
    }

    @EventBusSubscriber(modid = "engraver", value = Dist.CLIENT)
    public static final class GameEvents {

        private GameEvents() {}

        @SubscribeEvent
        static void onClientTick(ClientTickEvent.Post event) {
            // Runs at the end of every client tick, always in this order: upload, cache, then
            // audio manager.
            UploadClient.tick();
            ClientAudioCache.tick();
            ClientAudioManager.tick();
        }

        @SubscribeEvent
        static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Leaving a world clears upload, cache and playback state.
            UploadClient.reset();
            ClientAudioCache.reset();
            ClientAudioManager.reset();
        }

        @SubscribeEvent
        static void onChunkUnload(ChunkEvent.Unload event) {
            // ChunkEvent.Unload also fires for server levels; only client-side unloads reach the
            // audio manager, identified by chunk position.
            if (event.getLevel().isClientSide()) {
                ClientAudioManager.onChunkUnload(event.getChunk().getPos());
            }
        }
    }
}
