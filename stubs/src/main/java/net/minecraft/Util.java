// Stand-in for Minecraft's Util: the clock, the worker and IO thread pools, and the OS check.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    /**
     * Workers are daemon threads in a fixed-size pool here, where Minecraft builds a ForkJoinPool;
     * the thread count matches, one less than the processors, kept between 1 and 255.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 255)), daemons("Worker-Main-"));
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(daemons("IO-Worker-"));

    private Util() {
    }

    private static ThreadFactory daemons(String prefix) {
        AtomicInteger count = new AtomicInteger(1);
        return task -> {
            Thread thread = new Thread(task, prefix + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        };
    }

    /** The game's clock, in nanoseconds. */
    public static java.util.function.LongSupplier timeSource = System::nanoTime;

    public static long getMillis() {
        return timeSource.getAsLong() / 1_000_000L;
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    public static ExecutorService ioPool() {
        return IO_POOL;
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        if (name.contains("solaris") || name.contains("sunos")) return OS.SOLARIS;
        if (name.contains("linux") || name.contains("unix")) return OS.LINUX;
        return OS.UNKNOWN;
    }

    /** Calls action with every class-path resource under root whose path matches regex, in directories and jars. */
    public static void forEachResource(String root, String regex, BiConsumer<String, InputStream> action) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL url : Collections.list((loader == null ? Util.class.getClassLoader() : loader).getResources(root))) {
                String base = url.toString().substring(0, url.toString().length() - root.length());
                boolean jar = url.getProtocol().equals("jar");
                try (FileSystem fs = jar ? FileSystems.newFileSystem(URI.create(base), Map.of()) : null;
                        Stream<Path> files = Files.walk(jar ? fs.getPath("/" + root) : Path.of(url.toURI()))) {
                    Path top = jar ? fs.getPath("/") : Path.of(URI.create(base));
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = top.relativize(file).toString().replace('\\', '/');
                        if (name.matches(regex)) {
                            try (InputStream in = Files.newInputStream(file)) {
                                action.accept(name, in);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read resources under " + root, e);
        }
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN
    }
}
