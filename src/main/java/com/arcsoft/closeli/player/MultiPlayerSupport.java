package com.arcsoft.closeli.player;

/**
 * Whether this device can show several live streams at once: that takes at least four processor
 * cores and a heap of at least 128 MB.
 */
public class MultiPlayerSupport {
    private static final int MIN_CORES = 4;
    private static final long MIN_HEAP = 128L * 1024 * 1024;

    private MultiPlayerSupport() {
    }

    public static boolean isSupported() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.availableProcessors() >= MIN_CORES && runtime.maxMemory() >= MIN_HEAP;
    }
}
