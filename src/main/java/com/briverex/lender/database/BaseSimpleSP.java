package com.briverex.lender.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Every value lives in one SharedPreferences file; subclasses name the keys.
 */
public class BaseSimpleSP {

    private static final String SP_NAME = "lender_simple_sp";

    private static SharedPreferences getSP(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    protected static boolean store(Context context, String key, String value) {
        return getSP(context).edit().putString(key, value).commit();
    }

    protected static boolean store(Context context, String key, Set<String> value) {
        return getSP(context).edit().putStringSet(key, value == null ? null : new HashSet<>(value)).commit();
    }

    protected static boolean store(Context context, String key, boolean value) {
        return getSP(context).edit().putBoolean(key, value).commit();
    }

    /**
     * "" when the key is absent.
     */
    protected static String getString(Context context, String key) {
        return getSP(context).getString(key, "");
    }

    /**
     * A copy the caller may change and store again; null when the key is absent.
     */
    protected static Set<String> getSetString(Context context, String key) {
        Set<String> value = getSP(context).getStringSet(key, null);
        return value == null ? null : new HashSet<>(value);
    }

    /**
     * true when the key is absent (e.g. a check not yet done still needs doing).
     */
    protected static boolean getBoolean(Context context, String key) {
        return getSP(context).getBoolean(key, true);
    }
}
