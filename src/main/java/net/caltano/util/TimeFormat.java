package net.caltano.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times and durations as the lists and stages show them.
 */
public class TimeFormat {

    /** An epoch time in milliseconds, e.g. "2024-05-01 08:30". */
    public static CharSequence format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** Whether duration milliseconds have passed since start. */
    public static boolean isElapsed(long start, int duration) {
        return System.currentTimeMillis() - start >= duration;
    }

    /** Time left as a clock, e.g. 45000 gives "00:45" and 3723000 gives "1:02:03". */
    public static CharSequence formatRemaining(int millis) {
        int seconds = (millis + 999) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds % 60);
    }

    /** A job's length in words, e.g. 5400000 gives "1小时30分钟" and 45000 gives "45秒". */
    public static CharSequence formatDuration(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append("小时");
        }
        if (minutes > 0) {
            text.append(minutes).append("分钟");
        }
        if (text.length() == 0) {
            text.append(seconds % 60).append("秒");
        }
        return text.toString();
    }
}
