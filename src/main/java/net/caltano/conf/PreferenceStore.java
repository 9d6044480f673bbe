package net.caltano.conf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A named store of values kept in SharedPreferences, so they survive a restart. get() returns a
 * stored value with the type it was put with, or the default given by putDefault(), or null.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;
    private final Map<String, Object> defaults = new HashMap<>();

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The value get() returns while nothing is stored under the key. Nothing is written.
     */
    public void putDefault(String key, Object value) {
        defaults.put(key, value);
    }

    public Object get(String key) {
        Object value = preferences.getAll().get(key);
        return value != null ? value : defaults.get(key);
    }

    /**
     * Long, Integer, Float, Boolean and String keep their type; any other value is kept as its
     * String form, and null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
