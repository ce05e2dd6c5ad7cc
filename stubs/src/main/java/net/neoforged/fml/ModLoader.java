// Stand-in for NeoForge's mod loader: finds mods by their neoforge.mods.toml, constructs them, wires their
// subscribers and fires the mod bus events in the game's order.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Logger LOG = LoggerFactory.getLogger("ModLoader");
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    /** Registries in the order the game fills them. */
    private static final List<ResourceKey<? extends Registry<?>>> ORDER = List.of(Registries.SOUND_EVENT,
            Registries.DATA_COMPONENT_TYPE, Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE,
            Registries.MENU, Registries.CREATIVE_MODE_TAB);

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<String> GAME_TEST_HOLDERS = new ArrayList<>();
    private static Dist dist;

    public static List<ModContainer> mods() {
        return Collections.unmodifiableList(MODS);
    }

    /** Classes annotated with @GameTestHolder in every loaded mod. */
    public static List<String> gameTestHolders() {
        return Collections.unmodifiableList(GAME_TEST_HOLDERS);
    }

    /** Loads every mod on the class path once: construction, subscribers, registries, payloads. */
    public static synchronized void load(Dist side) {
        if (dist != null) return;
        dist = side;
        Bootstrap.bootStrap();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                try (InputStream in = url.openStream()) {
                    // Only the first modId in each mods.toml is taken, though the format lets one
                    // file declare several mods.
                    Matcher id = MOD_ID.matcher(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
                    id.find();
                    loadMod(id.group(1), url, loader);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // RegisterEvent is posted only for the seven listed registries, one after another, whereas
        // NeoForge posts one for every registry.
        for (ResourceKey<? extends Registry<?>> key : ORDER) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            postModEvent(new RegisterEvent(key, registry));
            LOG.info("Registered {}: {}", key.location(), registry.keySet().stream()
                    .filter(id -> MODS.stream().anyMatch(mod -> mod.getModId().equals(id.getNamespace()))).toList());
        }
        postModEvent(new RegisterPayloadHandlersEvent());
    }

    private static void loadMod(String modId, URL modsToml, ClassLoader loader) throws IOException {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        MODS.add(container);
        List<Map.Entry<String, List<String>>> classes = new ArrayList<>();
        String url = modsToml.toString();
        URI root = URI.create(url.substring(0, url.length() - MODS_TOML.length()));
        if ("jar".equals(root.getScheme())) {
            try (FileSystem fs = FileSystems.newFileSystem(root, Map.of())) {
                scan(fs.getPath("/"), classes);
            }
        } else {
            scan(Path.of(root), classes);
        }
        try {
            for (Map.Entry<String, List<String>> c : classes) {
                if (c.getValue().contains("Lnet/neoforged/fml/common/Mod;")) {
                    LOG.info("Constructing mod {} ({})", modId, c.getKey());
                    construct(Class.forName(c.getKey(), true, loader), modBus, container);
                }
            }
            for (Map.Entry<String, List<String>> c : classes) {
                if (c.getValue().contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                    Class<?> type = Class.forName(c.getKey(), false, loader);
                    EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
                    if (List.of(sub.value()).contains(dist)) {
                        (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                    }
                }
                if (c.getValue().contains("Lnet/neoforged/neoforge/gametest/GameTestHolder;")) {
                    GAME_TEST_HOLDERS.add(c.getKey());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load mod " + modId, e);
        }
    }

    private static void construct(Class<?> type, IEventBus modBus, ModContainer container)
            throws ReflectiveOperationException {
        // Only the first declared constructor is tried, and a parameter of any other type gets
        // null; NeoForge instead looks for a constructor whose parameters it can all supply and
        // fails when there is none.
        Constructor<?> ctor = type.getDeclaredConstructors()[0];
        Object[] args = Stream.of(ctor.getParameterTypes())
                .map(p -> p == IEventBus.class ? modBus : p == ModContainer.class ? container : p == Dist.class ? dist : null)
                .toArray();
        ctor.setAccessible(true);
        ctor.newInstance(args);
    }

    /** Reads the annotations of every class below root without loading the classes. */
    private static void scan(Path root, List<Map.Entry<String, List<String>>> out) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                List<String> annotations = new ArrayList<>();
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        annotations.add(descriptor);
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                String name = root.relativize(file).toString().replace('/', '.');
                out.add(Map.entry(name.substring(0, name.length() - ".class".length()), annotations));
            }
        }
    }

    public static <T extends Event> T postModEvent(T event) {
        MODS.forEach(mod -> mod.getEventBus().post(event));
        return event;
    }

    /** Loads (writing when missing) every mod config of this type from dir. */
    public static void loadConfigs(ModConfig.Type type, Path dir) {
        MODS.forEach(mod -> mod.configs.stream().filter(c -> c.type() == type).forEach(c -> c.load(dir)));
    }
}
