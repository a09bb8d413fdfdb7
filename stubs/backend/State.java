/*
 * Part of the backend stand-in (see Backend): its in-memory data. Each seed file in stubs/seed/
 * is a JSON object of tables (arrays of rows); the tables of all files are joined at start.
 * Uploaded files are kept by their path and served back by Backend.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class State {

    private final Map<String, JSONArray> tables = new HashMap<>();
    /** Uploaded or seeded files by their path ("/BS_STUDENT/1/photopath/1.jpg"). */
    public final Map<String, byte[]> files = new HashMap<>();
    private long lastId = 1000;

    static State load() throws IOException {
        State state = new State();
        File[] seeds = new File(System.getProperty("backend.seed", "stubs/seed")).listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(seeds);
        for (File seed : seeds) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    JSONArray rows = json.getJSONArray(name);
                    for (int i = 0; i < rows.length(); i++) {
                        state.table(name).put(rows.get(i));
                    }
                }
            } catch (JSONException e) {
                throw new IOException(seed + ": " + e.getMessage(), e);
            }
        }
        return state;
    }

    /** The table of that name, created empty when the seed has none. */
    public JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    /** The first row of the table whose key holds value (compared as text), or null. */
    public JSONObject find(String table, String key, Object value) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.has(key) && String.valueOf(row.opt(key)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** Every row of the table whose key holds value. */
    public JSONArray findAll(String table, String key, Object value) {
        JSONArray found = new JSONArray();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.has(key) && String.valueOf(row.opt(key)).equals(String.valueOf(value))) {
                found.put(row);
            }
        }
        return found;
    }

    /** Removes the rows of the table whose key holds value; how many went. */
    public int remove(String table, String key, Object value) {
        JSONArray rows = table(table);
        int removed = 0;
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.optJSONObject(i);
            if (row.has(key) && String.valueOf(row.opt(key)).equals(String.valueOf(value))) {
                rows.remove(i);
                removed++;
            }
        }
        return removed;
    }

    /** A new id, above every seeded one. */
    public String nextId() {
        return String.valueOf(++lastId);
    }
}
