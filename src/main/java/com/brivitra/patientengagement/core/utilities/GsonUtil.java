/*
 * Holds one lazily built Gson with default settings for callers to share, and two adapters. One is
 * a factory that maps the server's list of key and value pairs onto Java Map fields. The other
 * turns hex strings into ARGB ints. The factory's adapter takes the key and value adapters from
 * the field's generic type and falls back to Gson's normal map handling for JSON objects.
 */
package com.brivitra.patientengagement.core.utilities;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson set-up shared by the web services, and the adapters that the models name with @JsonAdapter.
 */
public final class GsonUtil {

    /**
     * Property names of each pair, used both when writing and when reading.
     */
    private static final String KEY = "Key";
    private static final String VALUE = "Value";

    private static Gson _gson;

    private GsonUtil() {
    }

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized Gson getGson() {
        if (_gson == null) {
            _gson = new GsonBuilder().create();
        }
        return _gson;
    }

    /**
     * Reads a JSON list of {"Key": k, "Value": v} pairs (how the server sends a dictionary) into
     * the field's Map type, and writes the map back the same way. A JSON object is read as a plain
     * map.
     */
    public static class ListToMapAdapter implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Returning null lets Gson try its next factory for any non-Map type.
            if (!Map.class.isAssignableFrom(typeToken.getRawType())) {
                return null;
            }
            Type keyType = Object.class;
            Type valueType = Object.class;
            // A raw Map type leaves both keys and values read as Object.
            if (typeToken.getType() instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) typeToken.getType()).getActualTypeArguments();
                keyType = arguments[0];
                valueType = arguments[1];
            }
            final TypeAdapter<Object> keyAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(keyType));
            final TypeAdapter<Object> valueAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(valueType));
            // The delegate is the adapter Gson would use without this factory, so reading an
            // object cannot call back into this adapter.
            final TypeAdapter<T> objectAdapter = gson.getDelegateAdapter(this, typeToken);
            return (TypeAdapter<T>) new TypeAdapter<Map<Object, Object>>() {
                @Override
                public void write(JsonWriter out, Map<Object, Object> map) throws IOException {
                    if (map == null) {
                        out.nullValue();
                        return;
                    }
                    // Pairs follow the map's iteration order.
                    out.beginArray();
                    for (Map.Entry<Object, Object> entry : map.entrySet()) {
                        out.beginObject();
                        out.name(KEY);
                        keyAdapter.write(out, entry.getKey());
                        out.name(VALUE);
                        valueAdapter.write(out, entry.getValue());
                        out.endObject();
                    }
                    out.endArray();
                }

                @Override
                public Map<Object, Object> read(JsonReader in) throws IOException {
                    JsonToken token = in.peek();
                    if (token == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    if (token == JsonToken.BEGIN_OBJECT) {
                        return (Map<Object, Object>) objectAdapter.read(in);
                    }
                    // A LinkedHashMap keeps the pairs in array order; a repeated key keeps the
                    // later value, so for a Map<String, Integer>
                    // [{"Key":"a","Value":1},{"Key":"a","Value":2}] reads as a=2.
                    Map<Object, Object> map = new LinkedHashMap<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        // Each element must be a JSON object, or getAsJsonObject throws
                        // IllegalStateException; a missing Key or Value property becomes a null
                        // key or value.
                        JsonObject pair = JsonParser.parseReader(in).getAsJsonObject();
                        JsonElement key = pair.get(KEY);
                        JsonElement value = pair.get(VALUE);
                        map.put(key == null ? null : keyAdapter.fromJsonTree(key),
                                value == null ? null : valueAdapter.fromJsonTree(value));
                    }
                    in.endArray();
                    return map;
                }
            };
        }
    }

    /**
     * Reads a color given as a hex string ("#RRGGBB", "RRGGBB" or with alpha "AARRGGBB") into an
     * ARGB int; a missing or unreadable value gives 0 (transparent).
     */
    public static class ColorJsonAdapter extends TypeAdapter<Integer> {
        @Override
        public void write(JsonWriter out, Integer color) throws IOException {
            if (color == null) {
                out.nullValue();
            } else {
                // Writes all eight hex digits, alpha first, so 0xFF336699 becomes "#FF336699" and
                // reads back to the same int.
                out.value(String.format("#%08X", color));
            }
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            // JSON null reads as 0, not as a null Integer.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0;
            }
            String value = in.nextString().trim();
            if (StringUtils.isNullOrWhiteSpace(value)) {
                return 0;
            }
            try {
                // A missing "#" is added, so "336699" parses as opaque 0xFF336699; a wrong length
                // or non-hex text throws and gives 0.
                return Color.parseColor(value.startsWith("#") ? value : "#" + value);
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
    }
}
