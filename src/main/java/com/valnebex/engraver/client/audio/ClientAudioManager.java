package com.valnebex.engraver.client.audio;

import com.valnebex.engraver.Config;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.block.RadioBlockEntity;
import com.valnebex.engraver.network.ModPayloads;
import com.valnebex.engraver.server.BroadcastRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Decides which engraved sounds should be playing right now, from the state the
 * server streams down, and keeps exactly that many sound instances alive.
 *
 * <p>Each tick it computes the <b>wanted set</b> (jukeboxes near the player,
 * radios near the player that are playing or tuned to a transmitter in reach),
 * and reconciles it against what is playing.
 */
public final class ClientAudioManager {

    public enum Kind { JUKEBOX, RADIO }

    public record Key(Kind kind, BlockPos pos) {}

    /** Jukebox sound range, in blocks. */
    public static final int JUKEBOX_RANGE = 64;
    /** Radio sound range, in blocks. */
    public static final int RADIO_RANGE = 32;

    /** How long a sound that stopped early is held back before it is restarted. */
    private static final int RETRY_TICKS = 40;

    /** One desired playing sound. */
    private record Wanted(AudioInfo audio, long startTime, boolean loop, float volume, int range, double distance) {
        boolean sameSong(Wanted o) {
            // Volume, range and distance are left out, so a volume change only adjusts the playing
            // sound instead of restarting it.
            return audio.hash().equals(o.audio.hash()) && startTime == o.startTime && loop == o.loop;
        }
    }

    /** A sound currently playing, with what it was started for and the tick it started. */
    private static final class Active {
        final Wanted wanted;
        final EngravedSoundInstance sound;
        final long startedTick;

        Active(Wanted wanted, EngravedSoundInstance sound, long startedTick) {
            this.wanted = wanted;
            this.sound = sound;
            this.startedTick = startedTick;
        }
    }

    /** Jukeboxes we currently believe are playing, by position. */
    private static final Map<BlockPos, ModPayloads.JukeboxPlay> JUKEBOXES = new HashMap<>();
    /** The sounds we are actually driving. */
    private static final Map<Key, Active> ACTIVE = new HashMap<>();
    /** Sounds that ended or died, held back until this tick before they may start again. */
    private static final Map<Key, Long> HOLD_UNTIL = new HashMap<>();

    /** The radio transmitter table, as of the last server broadcast. */
    private static List<BroadcastRegistry.Transmitter> transmitters = List.of();
    /** The server's antenna reach multiplier. */
    private static int receiverRangePerAntenna = 64;

    /** For detecting a level change (world switch) between ticks. */
    private static @Nullable ClientLevel lastLevel;

    private ClientAudioManager() {}

    // ---- state callbacks from the network handler ----------------------------------------

    public static void onJukeboxPlay(ModPayloads.JukeboxPlay msg) {
        ModPayloads.JukeboxPlay old = JUKEBOXES.put(msg.pos(), msg);

        // Show the title on the HUD, only for a disc that started recently and is within range.
        Minecraft mc = Minecraft.getInstance();
        // A new position or a new startTime counts as a fresh play. Repeated messages for the same
        // play don't show the title again.
        boolean fresh = old == null || old.startTime() != msg.startTime();
        // The title only shows within 40 ticks of the start, so a player reaching a disc that is
        // already running sees no title.
        if (fresh && mc.player != null && mc.level != null
                && mc.level.getGameTime() - msg.startTime() < 40
                && mc.player.position().closerThan(Vec3.atCenterOf(msg.pos()), JUKEBOX_RANGE)) {
            mc.gui.setNowPlaying(Component.literal(msg.audio().title()));
        }
    }

    public static void onJukeboxStop(BlockPos pos) {
        JUKEBOXES.remove(pos);
        stop(new Key(Kind.JUKEBOX, pos));
        // Clearing the hold lets a new disc at the same jukebox start at once.
        HOLD_UNTIL.remove(new Key(Kind.JUKEBOX, pos));
    }

    public static void onBroadcastTable(ModPayloads.BroadcastTable msg) {
        transmitters = msg.transmitters();
        receiverRangePerAntenna = msg.receiverRangePerAntenna();
    }

    public static void onChunkUnload(ChunkPos chunk) {
        // Jukeboxes in an unloaded chunk are forgotten; the reconciler then stops their sounds.
        JUKEBOXES.keySet().removeIf(pos -> new ChunkPos(pos).equals(chunk));
    }

    /** The nearest transmitter on a channel in reach of a receiver at pos, or null. */
    public static @Nullable BroadcastRegistry.Transmitter findTransmitter(ClientLevel level, BlockPos pos,
                                                                          int channel, int antennas) {
        BroadcastRegistry.Transmitter best = null;
        double bestDist = Double.MAX_VALUE;
        for (var t : transmitters) {
            if (t.channel() != channel) continue;
            if (!t.pos().dimension().equals(level.dimension())) continue;
            if (t.pos().pos().equals(pos)) continue; // we are the transmitter

            // Reach grows with the receiver's antennas: a transmitter range of 100 with 2 antennas
            // at 64 each gives 228 blocks.
            double dist = Math.sqrt(t.pos().pos().distSqr(pos));
            double reach = t.range() + antennas * (double) receiverRangePerAntenna;
            // The comparison is strict, so among equally distant transmitters the first in the
            // table wins.
            if (dist <= reach && dist < bestDist) {
                best = t;
                bestDist = dist;
            }
        }
        return best;
    }

    /** The server's per-antenna reach multiplier, for building range numbers. */
    public static int receiverRangePerAntenna() { return receiverRangePerAntenna; }

    /** Known transmitters, as of the last server broadcast. */
    public static List<BroadcastRegistry.Transmitter> transmitters() { return transmitters; }

    /** The engraved sound currently playing for this source, or null if there is none. */
    public static @Nullable EngravedSoundInstance soundAt(Kind kind, BlockPos pos) {
        Active a = ACTIVE.get(new Key(kind, pos));
        return a == null ? null : a.sound;
    }

    public static int activeCount() { return ACTIVE.size(); }

    // ---- the reconciler, once per client tick --------------------------------------------

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;

        // Any level change, including to or from null, stops every sound and forgets jukeboxes.
        // The transmitter table is kept.
        if (level != lastLevel) {
            stopAll();
            JUKEBOXES.clear();
            lastLevel = level;
        }
        // This check comes after the level check, so leaving a world still stops the sounds.
        if (level == null || mc.player == null) return;

        long now = level.getGameTime();

        // Records or master volume off means no engraved sound at all.
        if (mc.options.getSoundSourceVolume(SoundSource.RECORDS) <= 0
                || mc.options.getSoundSourceVolume(SoundSource.MASTER) <= 0) {
            // stopAll also clears every hold, so when the volume comes back everything wanted
            // starts fresh.
            stopAll();
            return;
        }

        Vec3 ear = mc.gameRenderer.getMainCamera().getPosition();

        // 1. Wanted set.
        Map<Key, Wanted> wanted = new HashMap<>();

        Iterator<ModPayloads.JukeboxPlay> it = JUKEBOXES.values().iterator();
        while (it.hasNext()) {
            ModPayloads.JukeboxPlay j = it.next();
            // A jukebox disc plays once: drop entries well past the end of their song,
            // so a lost stop message cannot keep a sound alive.
            if (now - j.startTime() > j.audio().lengthTicks() + 40) { it.remove(); continue; }
            double d = ear.distanceTo(Vec3.atCenterOf(j.pos()));
            // Jukeboxes stay wanted out to 72 blocks and radios out to 40, while the sounds
            // themselves are built with the plain ranges.
            if (d <= JUKEBOX_RANGE + 8) // small hysteresis so sounds don't flicker at the edge
                wanted.put(new Key(Kind.JUKEBOX, j.pos()),
                    new Wanted(j.audio(), j.startTime(), false, 1f, JUKEBOX_RANGE, d));
        }

        List<Map.Entry<Key, Wanted>> radios = new ArrayList<>();
        // The loop iterates a snapshot, so changes to clientRadios during the loop don't affect
        // it.
        for (RadioBlockEntity radio : List.copyOf(RadioBlockEntity.clientRadios())) {
            if (radio.isRemoved() || radio.getLevel() != level || !radio.isOn()) continue;
            if (radio.volume() <= 0) continue;
            double d = ear.distanceTo(Vec3.atCenterOf(radio.getBlockPos()));
            if (d > RADIO_RANGE + 8) continue;

            float volume = radio.volume() / 100f;
            Wanted w = null;

            AudioInfo own = radio.playingAudio();
            if (own != null) {
                // A radio's own song loops and takes precedence over any channel.
                w = new Wanted(own, radio.playStart(), true, volume, RADIO_RANGE, d);
            } else {
                BroadcastRegistry.Transmitter t = findTransmitter(level, radio.getBlockPos(),
                    radio.channel(), radio.antennas());
                if (t != null)
                    w = new Wanted(t.audio(), t.startTime(), true, volume, RADIO_RANGE, d);
            }
            if (w != null)
                radios.add(Map.entry(new Key(Kind.RADIO, radio.getBlockPos().immutable()), w));
        }

        // Closest radios win the sound budget.
        radios.sort(Comparator.comparingDouble(e -> e.getValue().distance()));
        // Only radios count against this budget, and jukeboxes are always added. A limit of 3 with
        // 5 radios in range plays the 3 nearest.
        int maxRadios = Config.CLIENT.maxRadioSounds.get();
        for (int i = 0; i < Math.min(maxRadios, radios.size()); i++)
            wanted.put(radios.get(i).getKey(), radios.get(i).getValue());

        // 2. Reconcile what is playing against what should be.
        Iterator<Map.Entry<Key, Active>> active = ACTIVE.entrySet().iterator();
        while (active.hasNext()) {
            Map.Entry<Key, Active> e = active.next();
            Wanted w = wanted.get(e.getKey());
            Active a = e.getValue();

            // Stopping or switching songs also clears any hold, so the replacement may start in
            // this same tick.
            if (w == null || !w.sameSong(a.wanted)) {
                mc.getSoundManager().stop(a.sound);
                active.remove();
                HOLD_UNTIL.remove(e.getKey());
            } else if (!mc.getSoundManager().isActive(a.sound) && now - a.startedTick > 5) {
                // A failed sound stays tracked, so soundAt still reports it and it is not retried
                // while its song is wanted; a song switch or leaving the wanted set releases it.
                if (a.sound.failed()) continue;
                // Done or dead: hold it back briefly before a restart, or for good if a
                // non-looping song reached its end.
                active.remove();
                // Reaching here needs the sound to be more than 5 ticks old. A non-looping song
                // within 40 ticks of its end counts as ended: at length 2,400 started at tick
                // 1,000, that is any time from tick 3,360.
                boolean ended = !a.wanted.loop
                    && now - a.wanted.startTime() >= a.wanted.audio().lengthTicks() - 40;
                // Long.MAX_VALUE holds the key until it leaves the wanted set. Otherwise a restart
                // is allowed after RETRY_TICKS, two seconds.
                HOLD_UNTIL.put(e.getKey(), ended ? Long.MAX_VALUE : now + RETRY_TICKS);
            } else {
                a.sound.setVolume(w.volume());
            }
        }
        // Leaving range, or a jukebox entry being dropped, releases even a permanent hold, so
        // coming back into range starts the song again.
        HOLD_UNTIL.keySet().removeIf(k -> !wanted.containsKey(k)); // a song that stopped may start again

        // 3. Start what is wanted and neither playing nor held back.
        for (Map.Entry<Key, Wanted> e : wanted.entrySet()) {
            Key key = e.getKey();
            if (ACTIVE.containsKey(key)) continue;
            // A missing hold reads as Long.MIN_VALUE, which never blocks.
            if (HOLD_UNTIL.getOrDefault(key, Long.MIN_VALUE) > now) continue;
            Wanted w = e.getValue();
            EngravedSoundInstance sound = new EngravedSoundInstance(w.audio(), key.pos(),
                w.startTime(), now, w.loop(), w.volume(), w.range());
            mc.getSoundManager().play(sound);
            ACTIVE.put(key, new Active(w, sound, now));

            // Only jukeboxes tell mobs within 3 blocks of the block that a record is playing.
            // Radios don't.
            if (key.kind() == Kind.JUKEBOX) {
                // Vanilla's nearby-record behaviour, for mobs.
                for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(key.pos()).inflate(3)))
                    entity.setRecordPlayingNearby(key.pos(), true);
            }
        }
    }

    private static void stop(Key key) {
        Active a = ACTIVE.remove(key);
        if (a != null) Minecraft.getInstance().getSoundManager().stop(a.sound);
    }

    /**
     * JUKEBOXES and the transmitter table are kept, so whatever is still wanted starts again on
     * the next tick.
     */
    public static void stopAll() {
        Minecraft mc = Minecraft.getInstance();
        for (Active a : ACTIVE.values()) mc.getSoundManager().stop(a.sound);
        ACTIVE.clear();
        HOLD_UNTIL.clear();
    }

    /** Disconnect: drop everything, server state included. */
    public static void reset() {
        stopAll();
        JUKEBOXES.clear();
        transmitters = List.of();
        // With lastLevel cleared, the next tick that sees a level takes the level-change path.
        lastLevel = null;
    }
}
