package com.dalrerel.cloudcoach.im.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.List;
import java.util.Map;

/**
 * The app's JSON reader and writer (Jackson). Unknown keys are ignored; text that can't be read gives null, but a String
 * is read from plain text as it comes (a number a server answers as text).
 * Java statics, so that Kotlin callers get platform types (List/MutableList, Map/HashMap alike).
 */
public class JSONExtension {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public static String toJSONString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            Log.e("JSONExtension", "toJSONString: " + e.getMessage());
            return null;
        }
    }

    public static String toString(Object value) {
        return toJSONString(value);
    }

    public static byte[] toJSONBytes(Object value) {
        try {
            return MAPPER.writeValueAsBytes(value);
        } catch (Exception e) {
            Log.e("JSONExtension", "toJSONBytes: " + e.getMessage());
            return new byte[0];
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) return null;
        if (clazz == String.class && !json.startsWith("\"")) return clazz.cast(json);
        try {
            return MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            Log.e("JSONExtension", "parseObject " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /** The list is an ArrayList. */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) return null;
        try {
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            Log.e("JSONExtension", "parseArray " + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /** Plain maps, lists and values, as Jackson reads JSON into Object. */
    public static List<Object> parseArray(String json) {
        return parseArray(json, Object.class);
    }

    /** The map is a LinkedHashMap (a HashMap). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseMap(String json) {
        return parseObject(json, Map.class);
    }

    public static String optString(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : value.toString();
    }

    public static long optLong(Map<String, ?> map, String key) {
        Number number = optNumber(map, key);
        return number == null ? 0L : number.longValue();
    }

    public static int optInt(Map<String, ?> map, String key) {
        Number number = optNumber(map, key);
        return number == null ? 0 : number.intValue();
    }

    public static double optDouble(Map<String, ?> map, String key) {
        Number number = optNumber(map, key);
        return number == null ? 0.0 : number.doubleValue();
    }

    private static Number optNumber(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) return (Number) value;
        if (value == null) return null;
        try {
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
