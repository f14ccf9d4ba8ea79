/*
 * Takes the default locale's weekday names, which DateFormatSymbols indexes from Calendar.SUNDAY
 * (1) to SATURDAY (7), by copying slots 1 through 7.
 */
package com.allefen.sdk;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * Date names of the default locale.
 */
public final class DateFormats {

    /** Day names, Sunday first: index with Calendar.DAY_OF_WEEK - 1. */
    public static final String[] WEEKDAYS = Arrays.copyOfRange(new DateFormatSymbols().getWeekdays(), 1, 8);

    private DateFormats() {
    }
}
