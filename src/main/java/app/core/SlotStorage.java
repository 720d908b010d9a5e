/*
 * Keeps each level's saved game as JSON text in the default shared preferences, and keeps a parsed
 * copy per level in a static map. restoreSlot loads the map from storage. setPiecesCount and
 * saveSlot write through write, which stores the text and then replaces the cached copy. findSlot
 * reads only the map, so restoreSlot or a write must come first or it reports no saved game.
 */
package app.core;

import android.content.Context;
import android.preference.PreferenceManager;

import app.model.BoardPiece;
import app.model.GridPosition;
import app.model.LevelData;
import app.puzzle.ui.PuzzleBoardView;
import app.puzzle.ui.PuzzlePiece;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved progress per level, kept as JSON text in the default shared preferences under
 * "slot" + level, and in memory once read.
 */
public class SlotStorage {

    private static final String KEY = "slot";
    /**
     * Cache keyed by level. All access goes through static synchronized methods, which share the
     * class lock.
     */
    private static final Map<Integer, LevelData> slots = new HashMap<>();

    /**
     * The level's saved game as last read or saved; an empty one when there is none.
     */
    public static synchronized LevelData findSlot(int level) {
        LevelData slot = slots.get(level);
        // A level with no cached entry gets a new empty LevelData each call: null data, a count of
        // 0 and null lists. It is not put in the map.
        return slot != null ? slot : parse(null);
    }

    /**
     * Starts a new game of count pieces on the level; the board lays the pieces out when it opens.
     */
    public static void setPiecesCount(Context context, int level, int count) {
        try {
            // Only "count" is written, so parse leaves all three lists null. That marks a game the
            // board has not laid out yet.
            write(context, level, new JSONObject().put("count", count));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saves the panel in its order, the pinned pieces, and the loose ones with their margins.
     */
    public static void saveSlot(Context context, PuzzleBoardView board, List<PuzzlePiece> placedPieces,
                                List<PuzzlePiece> pulledPieces, int level) {
        try {
            JSONArray placed = new JSONArray();
            JSONArray pinned = new JSONArray();
            JSONArray loose = new JSONArray();
            for (PuzzlePiece p : placedPieces) {
                // Each panel piece is saved as [gridX, gridY], in list order.
                placed.put(new JSONArray().put(p.getGridX()).put(p.getGridY()));
            }
            for (PuzzlePiece p : pulledPieces) {
                if (p.isPinned()) {
                    pinned.put(new JSONArray().put(p.getGridX()).put(p.getGridY()));
                } else {
                    // Loose pieces also keep their margins: [gridX, gridY, left, top].
                    loose.put(new JSONArray().put(p.getGridX()).put(p.getGridY())
                            .put(p.getMarginLeft()).put(p.getMarginTop()));
                }
            }
            // count is the sum of both lists, for example 20 in the panel plus 4 pulled gives 24.
            write(context, level, new JSONObject()
                    .put("count", placedPieces.size() + pulledPieces.size())
                    .put("placed", placed).put("pinned", pinned).put("loose", loose));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the level's saved game back from storage.
     */
    public static synchronized void restoreSlot(Context context, int level) {
        slots.put(level, parse(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY + level, null)));
    }

    private static synchronized void write(Context context, int level, JSONObject json) {
        String data = json.toString();
        // commit writes synchronously. The cache is then rebuilt from the same text, so memory and
        // storage stay equal.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY + level, data).commit();
        slots.put(level, parse(data));
    }

    private static LevelData parse(String data) {
        if (data == null) {
            return new LevelData(null, 0, null, null, null);
        }
        try {
            JSONObject json = new JSONObject(data);
            List<BoardPiece> loose = null;
            // optJSONArray gives null for a missing key, so the lists stay null for a game that
            // only has a count.
            JSONArray array = json.optJSONArray("loose");
            if (array != null) {
                loose = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONArray p = array.getJSONArray(i);
                    loose.add(new BoardPiece(p.getInt(0), p.getInt(1), p.getInt(2), p.getInt(3)));
                }
            }
            // A missing "count" makes getInt throw, and the method rethrows that unchecked.
            return new LevelData(data, json.getInt("count"), positions(json.optJSONArray("placed")),
                    positions(json.optJSONArray("pinned")), loose);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<GridPosition> positions(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<GridPosition> positions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each entry is read as a two-element array, column then row.
            positions.add(new GridPosition(array.getJSONArray(i).getInt(0), array.getJSONArray(i).getInt(1)));
        }
        return positions;
    }
}
