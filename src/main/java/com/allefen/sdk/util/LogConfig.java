package com.allefen.sdk.util;

// This file is used as configuration for the logger.

// Enable or disable the flags as you wish to disable or enable logging.

/**
 * All the logging flags.
 *
 */
public final class LogConfig {

    /**
     * Verbose flag
     */
    protected static final boolean V = false;

    /**
     * Debug Flag
     */
    protected static final boolean D = false;

    /**
     * Info Flag
     */
    protected static final boolean I = false;

    /**
     * Warning Flag
     */
    protected static final boolean W = false;

    /**
     * Error Flag
     */
    protected static final boolean E = false;

    /**
     * Crash Exception Flag
     */
    protected static final boolean CE = false;

    /**
     * Console Log Flag
     */
    protected static final boolean CL = false;

    /**
     * True as soon as any one flag is on; with every flag false, as here, this always returns
     * false.
     */
    public static boolean isLoggingEnabled() {
        return V || D || I || W || E || CE || CL;
    }
}
