package com.obbelix.innonTeltonikaSms.conn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values out of a Teltonika API response by dotted path with array indexes, such as
 * "data.token" or "data.modems[0].id". A missing key, a wrong index or a JSON null reads as null.
 */
public class BJsonResponseHandler {
    private static final Pattern SEGMENT = Pattern.compile("([^\\[\\]]*)((?:\\[\\d+\\])*)");
    private static final Pattern INDEX = Pattern.compile("\\[(\\d+)\\]");

    private final JSONObject root;

    /** Throws org.json.JSONException when the text is not a JSON object. */
    public BJsonResponseHandler(String json) {
        this.root = new JSONObject(json);
    }

    public boolean hasKey(String path) {
        return find(path) != null;
    }

    public String getValue(String path) {
        Object value = find(path);
        return value != null ? value.toString() : null;
    }

    /** A number, or a text that holds a whole number; else null. */
    public Integer getIntValue(String path) {
        Object value = find(path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value != null ? Integer.valueOf(value.toString().trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Null when the key is missing or its value is not a JSON boolean. */
    public Boolean getBooleanValue(String path) {
        Object value = find(path);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public String getSafeValue(String path, String fallback) {
        String value = getValue(path);
        return value != null ? value : fallback;
    }

    private Object find(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            Matcher segment = SEGMENT.matcher(part);
            if (!segment.matches()) {
                return null;
            }
            if (!segment.group(1).isEmpty()) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(segment.group(1)) : null;
            }
            Matcher index = INDEX.matcher(segment.group(2));
            while (node != null && index.find()) {
                node = node instanceof JSONArray ? ((JSONArray) node).opt(Integer.parseInt(index.group(1))) : null;
            }
            if (node == null || JSONObject.NULL.equals(node)) {
                return null;
            }
        }
        return node;
    }
}
