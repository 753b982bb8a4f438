package velvabex.v51.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FCDate {

    /**
     * @return long Now, in milliseconds
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * @param time long Time in milliseconds
     * @return String "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
