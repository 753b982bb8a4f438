package velvabex.red5.utils;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.red5.io.utils.ObjectMap;

/**
 * Reads the positional params of a client's call.
 */
public class FCParams {

    public static String toString(Object[] params) {
        return Arrays.deepToString(params);
    }

    /**
     * @return String The param as text, or null when it is absent or null
     */
    public static String getString(int index, Object[] params) {
        if (params == null || index >= params.length || params[index] == null) {
            return null;
        }
        return String.valueOf(params[index]);
    }

    /**
     * @return ObjectMap The param when it is a map sent by the client, else null
     */
    @SuppressWarnings("unchecked")
    public static ObjectMap<String, Object> getObjectMap(int index, Object[] params) {
        if (params == null || index >= params.length || !(params[index] instanceof ObjectMap)) {
            return null;
        }
        return (ObjectMap<String, Object>) params[index];
    }

    /**
     * @return LinkedHashMap A copy in the same order; empty for null
     */
    public static LinkedHashMap<String, Object> objectMapToLinkedHashMap(ObjectMap<String, Object> map) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
        if (map != null) {
            result.putAll(map);
        }
        return result;
    }
}
