/*
 * Takes JSON from an asset or a JSONObject and pushes each value into a target by reflection.
 * bind(JSONObject) walks the target's public methods and picks the annotated one-argument setters
 * whose key is present; set() converts each value through convert() and then invokes the setter.
 * convert turns numbers, strings and booleans into one another and calls bind again for nested
 * objects, so nested types need a no-arg constructor. Failures are logged per value and never
 * thrown, which can leave the target partly bound.
 */
package net.caltano.json;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Binds JSON onto an object through its @JsonProperty setters, public ones included when they are
 * inherited. A JSON array calls the setter once per element; a JSON object is bound onto a new
 * instance of the setter's parameter type, made by its no-arg constructor.
 */
public class JsonBinder {
    private static final String TAG = "JsonBinder";

    /**
     * Used only by the instance bind(assetName, target) to reach the assets.
     */
    private final Context context;

    public JsonBinder(Context context) {
        this.context = context;
    }

    /**
     * Reads the asset file and binds its root object onto target.
     */
    public void bind(String assetName, Object target) {
        bind(context, assetName, target);
    }

    public static void bind(Context context, String assetName, Object target) {
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                // The whole asset is buffered first, then decoded as UTF-8 and parsed.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                bind(new JSONObject(out.toString("UTF-8")), target);
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            // A missing asset or bad JSON is logged, and the target is left untouched.
            Log.e(TAG, "cannot read " + assetName, e);
        }
    }

    public static void bind(JSONObject json, Object target) {
        // getMethods returns only public methods, inherited ones included, so a non-public
        // annotated setter is never called.
        for (Method method : target.getClass().getMethods()) {
            JsonProperty property = method.getAnnotation(JsonProperty.class);
            // has() is also true for an explicit JSON null, so that null reaches set(): reference
            // setters get null, while primitive ones are skipped.
            if (property == null || method.getParameterTypes().length != 1 || !json.has(property.value())) {
                continue;
            }
            Object value = json.opt(property.value());
            // For example, {"k":[a,b]} calls the setter with a and then with b. An empty array
            // calls it zero times.
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    set(target, method, array.opt(i));
                }
            } else {
                set(target, method, value);
            }
        }
    }

    private static void set(Object target, Method method, Object value) {
        Class<?> type = method.getParameterTypes()[0];
        try {
            Object arg = convert(value, type);
            // A null value reaches only reference parameters; primitives keep what they had.
            if (arg == null && type.isPrimitive()) {
                return;
            }
            // The method is public, but setAccessible still lets invoke reach it when the
            // declaring class is not public.
            method.setAccessible(true);
            method.invoke(target, arg);
        } catch (Exception e) {
            Log.e(TAG, "cannot bind " + method.getName() + " on " + target.getClass().getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Number) {
                // A number maps to true when its int value is nonzero, e.g. 1 gives true and 0
                // gives false. A string gives true only for "true", ignoring case.
                return ((Number) value).intValue() != 0;
            }
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        if (type == int.class || type == Integer.class) {
            // A string is parsed as a double and then cast, so "3.7" gives 3, the same truncation
            // that intValue applies to a Number.
            return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(value.toString());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        }
        // Reached only for types other than String, primitives and their boxes. The declared
        // no-arg constructor is used even when it is private.
        if (value instanceof JSONObject) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            bind((JSONObject) value, object);
            return object;
        }
        // Any other pairing, such as a string for a custom type, gives null; set() passes that
        // null to a reference setter and skips a primitive one.
        return null;
    }
}
