package com.briverex.lender.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH.mm.ss.SSS".
     */
    public static String getNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
