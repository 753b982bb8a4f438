package velvabex.v51.common.utils;

import java.util.Map;

/**
 * Typed reads from parameter maps. Values come as strings from files and positional params, and as
 * Boolean or Number from clients' maps; a missing, empty or unreadable value gives the default.
 */
public class FCMap {

    /**
     * @return String The value as text, or "" for a null map, a missing key or a null value
     */
    public static String getStringFromHashMap(String key, Map<String, ?> map) {
        if (map == null || map.get(key) == null) {
            return "";
        }
        return String.valueOf(map.get(key));
    }

    public static String getStringFromLinkedHashMap(String key, Map<String, ?> map) {
        return getStringFromHashMap(key, map);
    }

    public static Integer getIntegerFromHashMap(String key, Map<String, ?> map, Integer defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(getStringFromHashMap(key, map).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Integer getIntegerFromLinkedHashMap(String key, Map<String, ?> map, Integer defaultValue) {
        return getIntegerFromHashMap(key, map, defaultValue);
    }

    public static Long getLongFromLinkedHashMap(String key, Map<String, ?> map, Long defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(getStringFromHashMap(key, map).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * "true" or "1" in any case is true, "false" or "0" false; a Number is true when not zero.
     */
    public static Boolean getBooleanFromHashMap(String key, Map<String, ?> map, Boolean defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = getStringFromHashMap(key, map).trim();
        if (text.equalsIgnoreCase("true") || text.equals("1")) {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    public static Boolean getBooleanFromLinkedHashMap(String key, Map<String, ?> map, Boolean defaultValue) {
        return getBooleanFromHashMap(key, map, defaultValue);
    }
}
