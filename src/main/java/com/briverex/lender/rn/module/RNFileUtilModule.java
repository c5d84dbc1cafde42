/*
 * Lets JavaScript read a text file from the app's assets through the "fileUtil" module. readFile
 * loads the named asset as UTF-8 and passes a map to the callback. The map has a "fileJson" entry
 * only when content was read.
 */
package com.briverex.lender.rn.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.briverex.lender.application.LoanApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Function：react交互
 */

public class RNFileUtilModule extends ReactContextBaseJavaModule {

    public RNFileUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "fileUtil";
    }

    @ReactMethod
    public void readFile(String fileName, Callback result) {
        // A null or empty name, or a missing callback, returns without calling back at all.
        if (fileName == null || "".equals(fileName) || result == null) {
            return;
        }
        String json = getJsonString(fileName);
        WritableMap resultMap = Arguments.createMap();
        // A missing asset and an empty file both yield a map with no fileJson key.
        if (json != null && !"".equals(json)) {
            resultMap.putString("fileJson", json);
        }
        result.invoke(resultMap);
    }

    private static String getJsonString(String fileName) {
        String resultString = null;

        InputStream in = null;
        try {
            in = LoanApplication.getInstance().getAssets().open(fileName);
            if (in == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            InputStreamReader isr = new InputStreamReader(in, "utf-8");
            Reader rd = new BufferedReader(isr);
            int ch;
            // Reads one character at a time until read returns -1 at the end of the stream.
            while ((ch = rd.read()) > -1) {
                sb.append((char) ch);
            }
            rd.close();
            resultString = sb.toString();
        } catch (Exception e) {
            resultString = null;
        } finally {
            // Closes the raw stream as well, in case reading failed before the reader was closed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return resultString;
    }
}
