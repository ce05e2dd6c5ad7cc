package com.valnebex.engraver.server;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server lifecycle wiring: the server tick that drives transfers, login sync for the broadcast
 * table, transfer cleanup on logout, and resource release on server stop.
 */
@EventBusSubscriber(modid = "engraver")
public final class ServerEvents {
    private ServerEvents() {}

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        UploadManager.tick(event.getServer());
        DownloadManager.tick(event.getServer());
        BroadcastRegistry.tick(event.getServer());
    }

    @SubscribeEvent
    static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, BroadcastRegistry.get(player.server).payload());
        }
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UploadManager.onLogout(player);
            DownloadManager.onLogout(player);
        }
    }

    /** A player entering tracking range of a playing jukebox gets the song it is on. */
    @SubscribeEvent
    static void onChunkSent(ChunkWatchEvent.Sent event) {
        JukeboxHooks.onChunkSent(event.getPlayer(), event.getChunk());
    }

    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        UploadManager.clear();
        DownloadManager.clear();
        AudioStore.clearCache();
    }
}
