/*
 * Walks a waterfall's providers one attempt at a time, keeping a low and a high index into a
 * floor-sorted copy and counting the attempts.
 */
package com.allefen.sdk.ads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The order in which a waterfall's providers are tried. A binary search runs over the providers
 * ordered by floor, starting in the middle: a fill moves to the higher floors, no fill to the lower
 * ones, until none is left. Otherwise only the first provider is tried.
 */
public class AdWaterfallQueue {

    private final AdWaterfall waterfall;
    private final List<AdProvider> byFloor;
    private int low;
    private int high;
    private int current;
    /**
     * Starts at 1 for the provider returned by getCurrentAdProvider.
     */
    private int attempt = 1;
    private String previousAttemptStatus;

    public AdWaterfallQueue(AdWaterfall waterfall, String guid, long startMillis, long opportunityCreatedMillis) {
        this.waterfall = waterfall;
        byFloor = new ArrayList<>(waterfall.getAdProviders());
        // Sorted ascending by floor, so higher indexes mean higher floors; equal floors keep
        // server order, since List.sort is stable.
        byFloor.sort(Comparator.comparingDouble(AdProvider::getAdFloor));
        low = 0;
        high = byFloor.size() - 1;
        // Needs at least one provider: with none, high is -1, current is 0, and reading the
        // current provider throws.
        current = (low + high) / 2;
    }

    public boolean isBinarySearch() {
        return waterfall.isBinarySearch();
    }

    public AdProvider getCurrentAdProvider() {
        return isBinarySearch() ? byFloor.get(current) : waterfall.getAdProviders().get(0);
    }

    /**
     * Moves on from the current provider: higher after a fill, lower after none.
     *
     * @return the next provider, or null when the search has ended
     */
    public AdProvider getNextAdProvider(boolean lastFilled, String message) {
        // With five providers the search starts at 2. A fill sets low to 3 and moves to 3. A no
        // fill there sets high to 2, low exceeds high, and the search ends.
        if (lastFilled) {
            low = current + 1;
        } else {
            high = current - 1;
        }
        previousAttemptStatus = lastFilled ? "Fill" : "NoFill";
        if (low > high) {
            return null;
        }
        current = (low + high) / 2;
        attempt++;
        return byFloor.get(current);
    }

    /** 1 for the first provider tried, then one more for each next one. */
    public int getAdAttemptNumber() {
        return attempt;
    }

    /** "Fill" or "NoFill" for the attempt before the current one; null on the first. */
    public String getPreviousAdAttemptStatus() {
        return previousAttemptStatus;
    }
}
