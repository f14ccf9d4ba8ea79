/*
 * Keeps powerwall session state in public static fields that any code in the process can read or
 * reset.
 */
package com.allefen.sdk;

/**
 * State of the current powerwall session, shared by the wall and its cards.
 */
public final class TriggerService {

    public static boolean PLAY_NOW_TAPPED = false;
    public static boolean READ_MORE_NEWS_TAPPED = false;
    /** Id of the current ad opportunity session; empty until one starts. */
    public static String pwSessionId;

    private TriggerService() {
    }
}
