// Stand-in for Minecraft's GameTestServer: runs every mod game test in the overworld and exits with the failures.
package net.minecraft.gametest.framework;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NumericTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Unlike Minecraft's game test server, all tests start together in one pass rather than in
 * batches, and every test counts as required.
 */
public class GameTestServer extends MinecraftServer {
    private final List<GameTestHelper> tests = new ArrayList<>();
    private final List<Integer> timeouts = new ArrayList<>();
    private final CompletableFuture<Void> finished = new CompletableFuture<>();

    private GameTestServer(Path worldDir) {
        super(worldDir);
    }

    public static void main(String[] args) throws Exception {
        FMLPaths.setGameDir(Path.of("").toAbsolutePath());
        ModLoader.load(Dist.DEDICATED_SERVER);
        Path world = Path.of("gametestworld").toAbsolutePath();
        if (Files.exists(world)) {
            try (Stream<Path> files = Files.walk(world)) {
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        Files.createDirectories(world);
        GameTestServer server = new GameTestServer(world);
        server.start();
        server.execute(server::startTests);
        server.finished.join();
        int failed = 0;
        for (GameTestHelper t : server.tests) {
            System.out.println(t.passed ? "PASS " + t.name : "FAIL " + t.name + ": " + t.failure);
            if (!t.passed) failed++;
        }
        System.out.println((server.tests.size() - failed) + " passed, " + failed + " failed");
        server.halt(true);
        System.exit(failed);
    }

    private void startTests() {
        ServerLevel level = overworld();
        try {
            for (String holder : ModLoader.gameTestHolders()) {
                Class<?> c = Class.forName(holder);
                String ns = c.getAnnotation(GameTestHolder.class).value();
                PrefixGameTestTemplate prefix = c.getAnnotation(PrefixGameTestTemplate.class);
                for (Method m : c.getDeclaredMethods()) {
                    GameTest info = m.getAnnotation(GameTest.class);
                    if (info == null || !Modifier.isStatic(m.getModifiers())) continue;
                    String template = prefix != null && !prefix.value() ? info.template()
                            : c.getSimpleName().toLowerCase() + "." + info.template();
                    BlockPos origin = new BlockPos(tests.size() * 32, 0, 0);
                    GameTestHelper t = new GameTestHelper(ns + ":" + m.getName(), level, origin);
                    tests.add(t);
                    timeouts.add(info.timeoutTicks());
                    run(t, () -> {
                        int[] size = templateSize(ns, template);
                        // Only the template's volume is cleared to air. Minecraft places the
                        // template's blocks, so a test here sees none of the structure's contents.
                        for (int x = 0; x < size[0]; x++)
                            for (int y = 0; y < size[1]; y++)
                                for (int z = 0; z < size[2]; z++)
                                    level.setBlock(origin.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2 | 16);
                        try {
                            m.invoke(null, t);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
                }
            }
        } catch (Throwable e) {
            finished.completeExceptionally(e); // a holder that cannot be read fails the run
            return;
        }
        check();
    }

    private static int[] templateSize(String ns, String name) throws Exception {
        String path = "data/" + ns + "/structure/" + name + ".nbt";
        try (InputStream in = GameTestServer.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new GameTestAssertException("Missing template " + ns + ":" + name);
            ListTag size = NbtIo.readCompressed(in).getList("size", 3);
            return new int[] {((NumericTag) size.get(0)).getAsInt(), ((NumericTag) size.get(1)).getAsInt(),
                    ((NumericTag) size.get(2)).getAsInt()};
        }
    }

    private interface Step {
        void run() throws Throwable;
    }

    private static void run(GameTestHelper t, Step step) {
        try {
            step.run();
        } catch (Throwable e) {
            t.failure = e instanceof GameTestAssertException ? e.getMessage() : e.toString();
        }
    }

    @Override
    protected void tickServer() {
        try {
            // A tick exception fails every unfinished test and the run goes on, whereas
            // Minecraft's server stops with a crash report.
            super.tickServer();
        } catch (RuntimeException e) {
            for (GameTestHelper t : tests) if (!t.done()) t.failure = "server tick: " + e;
        }
        for (int i = 0; i < tests.size(); i++) {
            GameTestHelper t = tests.get(i);
            if (t.done()) continue;
            run(t, t::runDue);
            if (!t.done() && overworld().getGameTime() - t.start >= timeouts.get(i))
                t.failure = "Timed out after " + timeouts.get(i) + " ticks";
        }
        if (!tests.isEmpty()) check();
    }

    private void check() {
        if (tests.stream().allMatch(GameTestHelper::done)) finished.complete(null);
    }
}
