/*
 * Holds an analytics event's name and its properties in insertion order, and exposes them either
 * as live map entries or as an Android Bundle that keeps ints and longs numeric and turns
 * everything else into text cut to a length limit.
 */
package com.allefen.sdk.events;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named analytics event with its properties, kept in the order they were set.
 */
public class InsightEvent {

    private final String name;
    /**
     * LinkedHashMap keeps first-insertion order, so setting an existing key again replaces its
     * value but keeps its place.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public InsightEvent(String name) {
        this.name = name;
    }

    public InsightEvent set(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public String getName() {
        return name;
    }

    public Iterable<Map.Entry<String, Object>> props() {
        // A live view of the map, not a copy, and its toString prints as [key=value, ...] in
        // property order.
        return properties.entrySet();
    }

    /**
     * The properties as a Bundle: ints and longs as numbers, anything else as its text cut to
     * maxLength characters.
     */
    public Bundle getPropertiesAsBundle(int maxLength) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else {
                // Null becomes the text null and other types use toString; with maxLength 3, true
                // becomes tru and abcdef becomes abc.
                String text = String.valueOf(value);
                bundle.putString(entry.getKey(), text.length() > maxLength ? text.substring(0, maxLength) : text);
            }
        }
        return bundle;
    }
}
