/*
 * DateFormat that picks one of four renderings by comparing the date with today and yesterday,
 * then puts the result into the pattern's %s.
 */
package com.soldetia.util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Renders a date relative to now into a pattern holding %s, e.g. "更新于 %s" gives
 * "更新于 今天 14:05", "更新于 昨天 09:30", "更新于 03-12 18:00" or, in another year,
 * "更新于 2018-03-12 18:00". Parsing is not supported.
 */
public class DynamicTimeFormat extends DateFormat {
    private final String pattern;

    public DynamicTimeFormat(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is found by stepping back one day, so on January 1 it falls on December 31 of
        // the previous year and sameDay still matches it.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar now = Calendar.getInstance();

        String text;
        if (sameDay(then, now)) {
            text = "今天 " + new SimpleDateFormat("HH:mm").format(date);
        } else if (sameDay(then, yesterday)) {
            text = "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        } else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            text = new SimpleDateFormat("MM-dd HH:mm").format(date);
        } else {
            text = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        }
        // String.format fills the first %s; the pattern needs one for the text to appear.
        return toAppendTo.append(String.format(pattern, text));
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
        return null;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Comparing the year as well as the day of year keeps the same date in different years
        // apart.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
