/*
 * Runs a client self-test as a queue of steps, advanced one per client tick. The title-screen hook
 * creates a flat world, queues the plan and starts a watchdog thread. onTick then takes each Step
 * in turn, runs its start action once and polls its done check every tick until it returns true or
 * its tick budget runs out. Steps share static state: SONGS is filled by setUp, and JUKEBOXES and
 * the base, receiver, transmitter and engraver positions are set by earlier steps and read by
 * later ones, so the plan's order matters. Failures only raise a counter and add to LOG; once the
 * queue is empty, finish writes the log, disconnects and schedules the quit.
 */
package com.valnebex.engraver.client;

import com.valnebex.engraver.Engraver;
import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.audio.decode.Decoders;
import com.valnebex.engraver.block.EngraverBlockEntity;
import com.valnebex.engraver.block.RadioBlockEntity;
import com.valnebex.engraver.client.audio.ClientAudioCache;
import com.valnebex.engraver.client.audio.ClientAudioManager;
import com.valnebex.engraver.client.screen.EngraverScreen;
import com.valnebex.engraver.client.screen.RadioScreen;
import com.valnebex.engraver.server.AudioStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Automated end-to-end check for the client half of the addon, opted into with
 * {@code -Dengraver.selftest=client}. Creates and joins a peaceful flat world,
 * plays the test files in jukeboxes, broadcasts one over a radio, uploads a
 * FLAC through the engraver screen, screenshots the engraver and radio GUIs
 * and the world, logs everything, and quits.
 *
 * <p>Files are read from a directory ({@code -Dengraver.selftest.dir}, default
 * {@code testaudio}) containing {@code excerpt.mp3}, {@code cat.ogg},
 * {@code stereo16.wav} and {@code flac16.flac}.
 */
@EventBusSubscriber(modid = "engraver", value = Dist.CLIENT)
public final class ClientSelfTest {

    /**
     * Read once when the class loads, so the property must be set at launch; every hook returns
     * early unless it is exactly client.
     */
    private static final boolean ENABLED = "client".equals(System.getProperty("engraver.selftest"));
    private static final String WORLD = "engraver-selftest";
    private static final String[] FILES = {"excerpt.mp3", "cat.ogg", "stereo16.wav", "flac16.flac"};

    /**
     * One stage of the plan: start runs once on the client thread when the step becomes current,
     * done is polled on each later tick, and timeoutTicks caps how many polls happen before the
     * step is logged as a FAIL.
     */
    private record Step(String name, int timeoutTicks, Runnable start, BooleanSupplier done) {}

    private static final Deque<Step> STEPS = new ArrayDeque<>();
    private static final List<String> LOG = new ArrayList<>();
    /**
     * Insertion-ordered, so jukebox placement and log output follow the FILES order; a file that
     * was not found has no entry.
     */
    private static final Map<String, AudioInfo> SONGS = new LinkedHashMap<>();
    private static final Map<String, BlockPos> JUKEBOXES = new LinkedHashMap<>();

    /**
     * Set on the first title screen, so world creation and planning happen once per launch; onTick
     * does nothing until it is true.
     */
    private static boolean started;
    private static Step current;
    /**
     * Ticks since the current step began; done checks use it as a minimum wait, e.g. stepTicks >
     * 60 is three seconds at 20 ticks per second.
     */
    private static int stepTicks;
    private static int failures;
    private static BlockPos base, receiver, transmitter, engraver;
    /**
     * Countdown to mc().stop(); -1 means not quitting, and finish sets it to 40 so the disconnect
     * gets about two seconds before shutdown.
     */
    private static int quitIn = -1;

    private ClientSelfTest() {}

    // --- world creation ---

    @SubscribeEvent
    static void onScreen(ScreenEvent.Init.Post event) {
        // Only the first title screen starts the test; the title screen reached after finish is
        // ignored because started stays true.
        if (!ENABLED || started || !(event.getScreen() instanceof TitleScreen)) return;
        started = true;
        var mc = Minecraft.getInstance();
        // World creation is queued on the client thread as a task instead of running inside the
        // screen-init event.
        mc.execute(() -> {
            // A leftover world with the same name is removed first, so each run starts from a new
            // save.
            deleteWorld(mc);
            var rules = new GameRules();
            // Freezing daylight, mob spawning and the weather cycle keeps the scene the same from
            // run to run.
            rules.getRule(GameRules.RULE_DAYLIGHT).set(false, null);
            rules.getRule(GameRules.RULE_DOMOBSPAWNING).set(false, null);
            rules.getRule(GameRules.RULE_WEATHER_CYCLE).set(false, null);
            var settings = new LevelSettings(WORLD, GameType.CREATIVE, false,
                    Difficulty.PEACEFUL, true, rules, WorldDataConfiguration.DEFAULT);
            // The fixed seed 12345 and the flat preset give a level spawn area for the blocks
            // placed relative to base.
            mc.createWorldOpenFlows().createFreshLevel(WORLD, settings,
                    new WorldOptions(12345L, false, false),
                    registries -> registries.registryOrThrow(Registries.WORLD_PRESET)
                            .getHolderOrThrow(WorldPresets.FLAT).value()
                            .createWorldDimensions(),
                    event.getScreen());
        });
        // Steps are queued before the world exists; their start actions read world state only when
        // onTick reaches them.
        plan();
        // Halt the game if the test has not finished after six minutes.
        var watchdog = new Thread(() -> {
            try { Thread.sleep(360_000); } catch (InterruptedException ignored) { return; }
            Engraver.LOG.error("[selftest] watchdog: test did not finish, quitting");
            // halt skips shutdown hooks, so a hung run still ends with exit status 3; the daemon
            // flag keeps this thread from holding the JVM open after a normal quit.
            Runtime.getRuntime().halt(3);
        }, "Engraver self-test watchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    private static void deleteWorld(Minecraft mc) {
        var dir = mc.gameDirectory.toPath().resolve("saves").resolve(WORLD);
        if (!Files.isDirectory(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse order deletes children before their parent directory, so each directory is
            // empty when its turn comes; the result of each delete is ignored.
            walk.sorted(Comparator.reverseOrder())
                    .forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            log("could not delete old test world: " + e);
        }
    }

    // --- test plan ---

    private static Minecraft mc() { return Minecraft.getInstance(); }
    private static MinecraftServer server() {
        return mc().getSingleplayerServer();
    }

    /** Run a tiny action on the server thread. */
    private static void onServer(Consumer<ServerLevel> action) {
        var server = server();
        // Uses the first connected player's level, so the player list must not be empty, which
        // holds once the join step has passed.
        var player = server.getPlayerList().getPlayers().get(0);
        // The action is queued, not awaited, so a step's done check has to poll for its effect on
        // later ticks.
        server.execute(() -> action.accept(player.serverLevel()));
    }

    private static void plan() {
        // Done only once the player, client level and integrated server exist and more than 60
        // ticks have passed; setUp then runs inside the check and loads the test files.
        STEPS.add(new Step("join world", 1200,
                () -> {},
                () -> mc().player != null && mc().level != null
                        && server() != null && stepTicks > 60 && setUp()));

        STEPS.add(new Step("wait for jukeboxes", 300, () -> {
            int i = 0;
            for (var name : SONGS.keySet()) {
                // Jukeboxes sit 3 blocks east of base, 2 apart along z from -3: for four files the
                // z offsets are -3, -1, 1 and 3.
                JUKEBOXES.put(name, base.offset(3, 0, -3 + i * 2));
                i++;
            }
            // Positions are filled in before the server task is queued; the task then places each
            // jukebox and inserts the engraved disc for its song.
            onServer(level -> JUKEBOXES.forEach((name, pos) -> {
                level.setBlockAndUpdate(pos, Blocks.JUKEBOX.defaultBlockState());
                var be = level.getBlockEntity(pos);
                if (be instanceof JukeboxBlockEntity jukebox) {
                    jukebox.setTheItem(ModContent.engravedDisc(SONGS.get(name)));
                }
            }));
        }, () -> {
            // The wait ends once every jukebox has a sound that has streamed bytes, or as soon as
            // any one of them has failed.
            boolean all = true;
            for (var e : JUKEBOXES.entrySet()) {
                var s = ClientAudioManager.soundAt(ClientAudioManager.Kind.JUKEBOX, e.getValue());
                if (s != null && s.failed()) return true; // failure shows up below
                all &= s != null && s.bytesStreamed() > 0;
            }
            return all;
        }));

        // A one-tick step whose start does all the work; each jukebox gives one PASS or FAIL line
        // with its byte count.
        STEPS.add(new Step("check jukeboxes", 1, () -> {
            for (var e : JUKEBOXES.entrySet()) {
                var s = ClientAudioManager.soundAt(ClientAudioManager.Kind.JUKEBOX, e.getValue());
                check(s != null && !s.failed() && s.bytesStreamed() > 0,
                        "jukebox streams " + e.getKey() + (s == null ? " (no sound)"
                                : " (" + s.bytesStreamed() + " bytes, failed=" + s.failed() + ")"));
            }
        }, () -> true));
        STEPS.add(new Step("jukeboxes keep playing", 60, () -> {}, () -> {
            // Waits 40 ticks, two seconds, before checking that each sound is still active.
            if (stepTicks < 40) return false;
            for (var e : JUKEBOXES.entrySet()) {
                var s = ClientAudioManager.soundAt(ClientAudioManager.Kind.JUKEBOX, e.getValue());
                // Files shorter than 40 ticks are expected to have ended and pass without an
                // active sound; e.g. a 1.5 s file gives ceil(1.5 * 20) = 30 ticks.
                boolean shortFile = SONGS.get(e.getKey()).lengthTicks() < 40;
                check(shortFile || (s != null && mc().getSoundManager().isActive(s)),
                        "after 2 s " + e.getKey() + (shortFile ? " finished (short test file)"
                                : " is still playing"));
            }
            return true;
        }));

        // Empties the first file's jukebox on the server; the step passes once the client no
        // longer tracks a sound at that position.
        STEPS.add(new Step("jukebox stops when the disc is taken out", 60, () -> onServer(level -> {
            var be = level.getBlockEntity(JUKEBOXES.get(FILES[0]));
            if (be instanceof JukeboxBlockEntity jukebox) jukebox.setTheItem(ItemStack.EMPTY);
        }), () -> ClientAudioManager.soundAt(ClientAudioManager.Kind.JUKEBOX,
                JUKEBOXES.get(FILES[0])) == null));

        // Radio: a transmitter with an engraved disc 60 blocks away, and a
        // receiver next to the starting position.
        STEPS.add(new Step("radio receives a broadcast", 300, () -> onServer(level -> {
            // The transmitter goes 60 blocks east with two antennas stacked on top and holds the
            // cat.ogg disc; the receiver goes 4 blocks along z with one antenna.
            transmitter = base.offset(60, 0, 0);
            receiver = base.offset(0, 0, 4);
            level.setBlockAndUpdate(transmitter, ModContent.RADIO.get().defaultBlockState());
            level.setBlockAndUpdate(transmitter.above(), ModContent.ANTENNA.get().defaultBlockState());
            level.setBlockAndUpdate(transmitter.above(2), ModContent.ANTENNA.get().defaultBlockState());
            var tbe = level.getBlockEntity(transmitter);
            if (tbe instanceof RadioBlockEntity radio) {
                radio.inventory().setItem(0, ModContent.engravedDisc(SONGS.get("cat.ogg")));
            }
            level.setBlockAndUpdate(receiver, ModContent.RADIO.get().defaultBlockState());
            level.setBlockAndUpdate(receiver.above(), ModContent.ANTENNA.get().defaultBlockState());
        }), () -> {
            var s = ClientAudioManager.soundAt(ClientAudioManager.Kind.RADIO, receiver);
            // Passes only when the receiver's sound has streamed bytes and carries the same hash
            // as the cat.ogg disc, so another sound cannot satisfy it.
            return s != null && s.bytesStreamed() > 0
                    && s.audio().hash().equals(SONGS.get("cat.ogg").hash());
        }));

        // Engraver: upload the FLAC through the engraver screen.
        STEPS.add(new Step("engraver upload", 400, () -> onServer(level -> {
            engraver = base.offset(-3, 0, 1);
            level.setBlockAndUpdate(engraver, ModContent.ENGRAVER.get().defaultBlockState());
            var be = level.getBlockEntity(engraver);
            if (be instanceof EngraverBlockEntity e) {
                // A blank disc goes into slot 0 before the menu opens; the next step reads the
                // resulting disc back from this block entity.
                e.inventory().setItem(0, new ItemStack(ModContent.BLANK_DISC.get()));
                var player = level.getServer().getPlayerList().getPlayers().get(0);
                player.openMenu(e, engraver);
            }
        }), () -> {
            // The upload is started from the done check once the screen is open and the client is
            // idle; later polls see a non-IDLE state and do not start it again.
            if (mc().screen instanceof EngraverScreen
                    && UploadClient.state() == UploadClient.State.IDLE) {
                UploadClient.start(dir().resolve("flac16.flac"), "Self Test Song");
            }
            // A failed upload ends this step without counting a failure; the disc check in the
            // next step then reports the result.
            if (UploadClient.state() == UploadClient.State.FAILED) {
                log("upload failed: " + UploadClient.status().getString());
                return true;
            }
            return UploadClient.state() == UploadClient.State.DONE;
        }));

        STEPS.add(new Step("engraved disc on the server", 40, () -> {}, () -> {
            // Waits 10 ticks before reading the disc back from the server.
            if (stepTicks < 10) return false;
            var want = SONGS.get("flac16.flac").hash();
            AudioInfo got;
            try {
                // The block entity is read on the server thread, and the client waits up to 5 s; a
                // timeout or error leaves got null.
                got = server().submit(() -> {
                    var be = server().overworld().getBlockEntity(engraver);
                    return be instanceof EngraverBlockEntity e
                            ? e.disc().get(ModContent.AUDIO.get()) : null;
                }).get(5, TimeUnit.SECONDS);
            } catch (Exception ex) {
                got = null; // logged below as a failed check
            }
            check(got != null && got.hash().equals(want)
                    && got.title().equals("Self Test Song"),
                    "upload produced the right disc: " + got);
            // The engraver screen is still open here, so this captures its GUI.
            Screenshot.grab(mc().gameDirectory, "engraver-gui.png",
                    mc().getMainRenderTarget(), c -> {});
            return true;
        }));

        STEPS.add(new Step("radio screen", 100, () -> {
            // Closes the engraver screen first, so the receiver radio's menu opens in its place.
            mc().player.closeContainer();
            onServer(level -> {
                var be = level.getBlockEntity(receiver);
                if (be instanceof RadioBlockEntity r) {
                    var player = level.getServer().getPlayerList().getPlayers().get(0);
                    player.openMenu(r, receiver);
                }
            });
        }, () -> mc().screen instanceof RadioScreen
                && stepTicks > 30));
        STEPS.add(new Step("radio screenshot", 5, () -> Screenshot
                .grab(mc().gameDirectory, "radio-gui.png", mc().getMainRenderTarget(), c -> {}),
                () -> stepTicks > 3));

        // World screenshot: stand off to the side and look back at the placed blocks.
        STEPS.add(new Step("world view", 80, () -> {
            mc().player.closeContainer();
            onServer(level -> {
                var player = level.getServer().getPlayerList().getPlayers().get(0);
                // Moves the player 2.5 blocks west, 1.2 up and 7.5 along z from base, with yaw
                // -150 and pitch 30 facing the placed blocks; done then waits 60 ticks before the
                // screenshot step.
                player.teleportTo(level, base.getX() - 2.5, base.getY() + 1.2,
                        base.getZ() + 7.5, -150f, 30f);
            });
        }, () -> stepTicks > 60));
        STEPS.add(new Step("world screenshot", 5, () -> Screenshot
                .grab(mc().gameDirectory, "world.png", mc().getMainRenderTarget(), c -> {}),
                () -> stepTicks > 3));
    }

    /**
     * Loads each test file that exists: probes its format, hashes it with SHA-256, saves it to the
     * server's AudioStore under that hash and records it in SONGS, with its length rounded up to
     * whole ticks.
     */
    private static boolean setUp() {
        base = mc().player.blockPosition();
        try {
            for (var name : FILES) {
                var path = dir().resolve(name);
                if (!Files.isRegularFile(path)) {
                    log("missing test file " + path);
                    // A missing file is logged and skipped without counting a failure here.
                    continue;
                }
                var data = Files.readAllBytes(path);
                var probe = Decoders.probe(data);
                var hash = AudioInfo.sha256(data);
                // Force a fresh download every run.
                Files.deleteIfExists(ClientAudioCache.dir().resolve(hash + ".dat"));
                AudioStore.save(server(), hash, data);
                // e.g. 2.51 s gives ceil(50.2) = 51 ticks.
                int ticks = (int) Math.ceil(probe.seconds() * 20);
                SONGS.put(name, new AudioInfo(hash, name, "selftest", ticks));
                log("loaded %s: %s %d Hz %d ch %.1f s".formatted(name,
                        probe.format().label, probe.sampleRate(), probe.channels(),
                        probe.seconds()));
            }
        } catch (IOException e) {
            log("setup failed: " + e);
            failures++;
        }
        // Returns true even after an error, so the join step still ends and later steps run with
        // whatever SONGS holds.
        return true;
    }

    private static Path dir() {
        // A relative path, such as the default testaudio, resolves against the working directory.
        return Path.of(System.getProperty("engraver.selftest.dir", "testaudio"));
    }

    // --- test runner ---

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        if (!ENABLED || !started) return;
        // While quitting, each tick only counts down, and stop is called on the tick quitIn
        // reaches 0.
        if (quitIn >= 0) {
            if (quitIn-- == 0) mc().stop();
            return;
        }
        // The next step is taken one tick after the previous one ends; its start runs before its
        // first done check, in the same tick.
        if (current == null) {
            current = STEPS.poll();
            if (current == null) { finish(); return; }
            stepTicks = 0;
            current.start().run();
        }
        // Raised before the check, so the first poll sees stepTicks equal to 1.
        stepTicks++;
        boolean done;
        try {
            done = current.done().getAsBoolean();
        } catch (Exception e) {
            log("step '" + current.name() + "' threw " + e);
            Engraver.LOG.error("self-test step failed", e);
            done = true;
            failures++;
        }
        if (done) {
            // Wait, check, screenshot and disc-on-server steps get no automatic PASS line; checks
            // inside them log their own results.
            if (!current.name().startsWith("check")
                    && !current.name().startsWith("wait")
                    && !current.name().contains("screenshot")
                    && !current.name().contains("disc on the server")) {
                log("PASS " + current.name() + " (" + stepTicks + " ticks)");
            }
            current = null;
        } else if (stepTicks >= current.timeoutTicks()) {
            check(false, current.name() + " (timed out after " + stepTicks + " ticks)");
            current = null;
        }
    }

    private static void check(boolean ok, String what) {
        if (!ok) failures++;
        log((ok ? "PASS " : "FAIL ") + what);
    }

    private static void log(String line) {
        LOG.add(line);
        Engraver.LOG.info("[selftest] {}", line);
    }

    /**
     * Writes every logged line to engraver-selftest.log in the game directory, then leaves the
     * world and starts the 40-tick quit countdown.
     */
    private static void finish() {
        log(failures == 0 ? "ALL PASSED" : failures + " FAILURE(S)");
        try {
            Files.write(mc().gameDirectory.toPath().resolve("engraver-selftest.log"), LOG);
        } catch (IOException e) {
            Engraver.LOG.error("could not write self-test log", e);
        }
        if (mc().level != null) mc().level.disconnect();
        mc().disconnect(new TitleScreen());
        quitIn = 40;
    }
}
