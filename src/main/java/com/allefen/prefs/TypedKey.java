/*
 * Pairs a preference name with the value's class, which SharedPrefs hands to Gson for parsing, and
 * with a tag set that listeners check to pick keys.
 */
package com.allefen.prefs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A preference key that knows the type of its value, and the tags it was made with.
 */
public class TypedKey<T> {

    private final String name;
    private final Class<T> type;
    private final Set<String> tags;

    public TypedKey(String name, Class<T> type, String... tags) {
        this.name = name;
        this.type = type;
        // Duplicate tags collapse into one; a key made with no tags never matches any tag.
        this.tags = new HashSet<>(Arrays.asList(tags));
    }

    public String getName() {
        return name;
    }

    public Class<T> getTypeOfValue() {
        return type;
    }

    public boolean containsTag(String tag) {
        return tags.contains(tag);
    }
}
