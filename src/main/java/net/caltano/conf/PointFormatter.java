package net.caltano.conf;

import java.util.Locale;

/**
 * Score, points and money as text.
 */
public class PointFormatter {

    /** Points per yuan when points are shown as money. */
    public static final int POINTS_PER_YUAN = 10000;

    private static final String[] UNITS = {"", "万", "亿", "万亿", "亿亿"};

    /**
     * A score or amount, shortened with 万/亿 units from 10000 up: 12.5 gives "12.5", 123456 gives
     * "12.35万" and 300000000 gives "3亿".
     */
    public static String format(double value) {
        int unit = 0;
        double v = value;
        while (Math.abs(v) >= 10000 && unit < UNITS.length - 1) {
            v /= 10000;
            unit++;
        }
        return trim(v) + UNITS[unit];
    }

    /** A points balance or reward, as a whole number, e.g. 1200.0 gives "1200". */
    public static String formatPoints(double points) {
        return String.valueOf((long) Math.floor(points));
    }

    /** The money a points balance is worth, e.g. 12000 gives "1.20元". */
    public static String formatMoney(double points) {
        return toYuan(points) + "元";
    }

    public static String formatAbs(double value) {
        return format(Math.abs(value));
    }

    /** A 0..1 ratio as a percentage, e.g. 0.25 gives "25%". */
    public static String formatPercent(double ratio) {
        return (int) (ratio * 100) + "%";
    }

    public static String formatScore(double score) {
        return format(score);
    }

    /** Points in yuan with two decimals, e.g. 12000 gives "1.20". */
    public static String toYuan(double points) {
        return String.format(Locale.CHINA, "%.2f", points / POINTS_PER_YUAN);
    }

    // up to two decimals, with trailing zeros dropped
    private static String trim(double v) {
        long hundredths = Math.round(v * 100);
        if (hundredths % 100 == 0) {
            return String.valueOf(hundredths / 100);
        }
        if (hundredths % 10 == 0) {
            return String.format(Locale.CHINA, "%.1f", v);
        }
        return String.format(Locale.CHINA, "%.2f", v);
    }
}
