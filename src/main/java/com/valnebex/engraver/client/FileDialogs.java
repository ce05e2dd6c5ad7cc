package com.valnebex.engraver.client;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.Util;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Native file-open dialog for choosing audio files, via tinyfiledialogs
 * (shipped inside LWJGL).
 *
 * <p>The dialog runs on a daemon background thread, except on macOS, where it
 * runs on the calling thread.
 */
public final class FileDialogs {

    /**
     * Passed to the dialog as filename filters.
     */
    private static final String[] PATTERNS = {"*.mp3", "*.ogg", "*.wav", "*.flac"};

    private FileDialogs() {}

    /** @return a future completing with the chosen path, or null if cancelled */
    public static CompletableFuture<String> chooseAudioFile(
            String title, @Nullable String startPath) {
        Supplier<String> open = () -> {
            // The filter strings live on the MemoryStack, so they stay valid until the native
            // dialog returns and the try block closes.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer filters = stack.mallocPointer(PATTERNS.length);
                for (String pattern : PATTERNS) filters.put(stack.UTF8(pattern));
                // flip limits the buffer to the pointers written, one per pattern.
                filters.flip();
                return TinyFileDialogs.tinyfd_openFileDialog(
                        title, startPath, filters, "Audio files (mp3, ogg, wav, flac)", false);
            }
        };
        // On macOS the dialog runs on the calling thread. The returned future is already complete,
        // and the caller blocks until the dialog closes.
        if (Util.getPlatform() == Util.OS.OSX) {
            return CompletableFuture.completedFuture(open.get());
        }
        // A new daemon thread is started for each call, so an open dialog does not keep the JVM
        // alive.
        return CompletableFuture.supplyAsync(open, task -> {
            Thread t = new Thread(task, "Engraver file chooser");
            t.setDaemon(true);
            t.start();
        });
    }
}
