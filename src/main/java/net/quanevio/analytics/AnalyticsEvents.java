/*
 * Names the analytics events, from app launch to an opponent's early exit.
 */
package net.quanevio.analytics;

public enum AnalyticsEvents {
    APP_LAUNCH,
    START_GAME,
    RESTART_GAME,
    EXIT_AFTER_FINISH,
    EXIT_BEFORE_FINISH,
    OPPONENT_LEFT_PREMATURELY,
}
