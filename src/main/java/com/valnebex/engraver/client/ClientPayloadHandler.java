/*
 * Routes each decoded server payload to the client part that handles it: engrave status to the
 * upload client, audio chunks to the audio cache, and jukebox play, jukebox stop and broadcast
 * tables to the audio manager. It holds no state, and the private constructor blocks instances.
 */
package com.valnebex.engraver.client;

import com.valnebex.engraver.client.audio.ClientAudioCache;
import com.valnebex.engraver.client.audio.ClientAudioManager;
import com.valnebex.engraver.network.ModPayloads;

/**
 * Client-side payload handlers.
 */
public final class ClientPayloadHandler {

    private ClientPayloadHandler() {
    }

    public static void engraveStatus(ModPayloads.EngraveStatus msg) {
        UploadClient.onStatus(msg);
    }

    public static void audioChunk(ModPayloads.AudioChunk msg) {
        ClientAudioCache.onChunk(msg);
    }

    public static void jukeboxPlay(ModPayloads.JukeboxPlay msg) {
        ClientAudioManager.onJukeboxPlay(msg);
    }

    public static void jukeboxStop(ModPayloads.JukeboxStop msg) {
        // Stop needs only the jukebox position, so the rest of the message is not passed on.
        ClientAudioManager.onJukeboxStop(msg.pos());
    }

    public static void broadcastTable(ModPayloads.BroadcastTable msg) {
        ClientAudioManager.onBroadcastTable(msg);
    }
}
