package velvabex.v51.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class FCConvert {

    /**
     * @return LinkedHashMap The same entries, in the same order, with each value as text
     */
    public static LinkedHashMap<String, String> linkedMapToStringMap(LinkedHashMap<String, Object> map) {
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), FCMap.getStringFromHashMap(entry.getKey(), map));
        }
        return result;
    }

    /**
     * A dotted IPv4 address as a number, a*2^24+b*2^16+c*2^8+d, so that ranges compare.
     *
     * @return long The number, or 0 for anything that is not such an address
     */
    public static long ip2Int(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long result = 0;
        try {
            for (String part : parts) {
                int value = Integer.parseInt(part);
                if (value < 0 || value > 255) {
                    return 0;
                }
                result = result * 256 + value;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return result;
    }
}
