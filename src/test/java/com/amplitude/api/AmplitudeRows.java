/*
 * Reads the JSON rows that the Amplitude client has stored in its local database. It sits in
 * com.amplitude.api so it can reach the client's package-level dbHelper. Callers take lastId as a
 * mark before an action and pass it to after() to get only the rows written since.
 */
package com.amplitude.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The rows (JSON texts) the Amplitude client stored, events or identifies, after a row id. */
public class AmplitudeRows {

    public static List<String> after(boolean identifies, long id) {
        List<String> texts = new ArrayList<>();
        try {
            DatabaseHelper db = Amplitude.getInstance().dbHelper;
            for (JSONObject row : identifies ? db.getIdentifys(-1, -1) : db.getEvents(-1, -1)) {
                // Keeps only rows whose event_id is above the mark.
                if (row.getLong("event_id") > id) {
                    texts.add(row.toString());
                }
            }
        } catch (Exception e) {
            // Any failure reading rows is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return texts;
    }

    public static long lastId(boolean identifies) {
        DatabaseHelper db = Amplitude.getInstance().dbHelper;
        // The id of the Nth row, where N is the row count, is the id of the last row.
        return identifies ? db.getNthIdentifyId(db.getIdentifyCount()) : db.getNthEventId(db.getEventCount());
    }
}
