/*
 * Sets up this mod's two configuration specs, one for server tuning and one for client-local
 * tuning, once in a static initializer. Each spec is built from its own builder, which records the
 * entries that the Server or Client constructor defines. Callers use the static accessors to read
 * the server values. When the config is not yet loaded, those accessors fall back to the same
 * numbers that are declared as defaults.
 */
package com.valnebex.engraver;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    public static final ModConfigSpec SERVER_SPEC;
    public static final Server SERVER;
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    static {
        // The Server constructor has to run before build(), because build() takes in only the
        // entries already defined on this builder.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        SERVER = new Server(builder);
        SERVER_SPEC = builder.build();
        // A fresh builder keeps the client entries from being mixed into the server spec, and the
        // server entries out of the client spec.
        builder = new ModConfigSpec.Builder();
        CLIENT = new Client(builder);
        CLIENT_SPEC = builder.build();
    }

    private Config() {
    }

    /** Server-side tuning. */
    public static final class Server {
        public final ModConfigSpec.IntValue maxUploadMegabytes;
        public final ModConfigSpec.IntValue rangePerAntenna;
        public final ModConfigSpec.IntValue receiverRangePerAntenna;
        public final ModConfigSpec.IntValue maxAntennas;

        Server(ModConfigSpec.Builder b) {
            maxUploadMegabytes = b.comment("Largest audio file (in MB) players may engrave onto a disc.")
                    .defineInRange("maxUploadMegabytes", 25, 1, 200);
            rangePerAntenna = b.comment("Broadcast range in blocks added by each antenna stacked on a transmitting radio.")
                    .defineInRange("rangePerAntenna", 128, 8, 100000);
            receiverRangePerAntenna = b.comment("Extra reception range in blocks added by each antenna on a receiving radio.")
                    .defineInRange("receiverRangePerAntenna", 64, 0, 100000);
            maxAntennas = b.comment("How many stacked antennas count towards a radio's range.")
                    .defineInRange("maxAntennas", 8, 1, 64);
        }
    }

    /** Client-local tuning. */
    public static final class Client {
        public final ModConfigSpec.IntValue cacheLimitMegabytes;
        public final ModConfigSpec.IntValue maxRadioSounds;

        Client(ModConfigSpec.Builder b) {
            cacheLimitMegabytes = b.comment("Size limit of the local cache of downloaded songs (engraver_cache folder). Oldest songs are removed first.")
                    .defineInRange("cacheLimitMegabytes", 1024, 16, 1000000);
            maxRadioSounds = b.comment("Most radios that can play at once near you.")
                    .defineInRange("maxRadioSounds", 4, 1, 6);
        }
    }

    public static int maxUploadBytes() {
        // Converts megabytes to bytes. The default 25 gives 25 * 1024 * 1024 = 26,214,400. The
        // range cap of 200 gives 209,715,200, which still fits in an int.
        return safe(SERVER.maxUploadMegabytes, 25) * 1024 * 1024;
    }

    public static int rangePerAntenna() {
        return safe(SERVER.rangePerAntenna, 128);
    }

    public static int receiverRangePerAntenna() {
        return safe(SERVER.receiverRangePerAntenna, 64);
    }

    public static int maxAntennas() {
        return safe(SERVER.maxAntennas, 8);
    }

    /**
     * Reading a value before its spec is loaded throws IllegalStateException. Catching it lets the
     * accessors run early and return the hard-coded fallback instead.
     */
    private static int safe(ModConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException e) { // config not loaded yet
            return fallback;
        }
    }
}
