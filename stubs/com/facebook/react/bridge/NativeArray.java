/*
 * Stand-in for React Native's native layer, which is not served for this machine: on a device a
 * NativeArray is a folly::dynamic array in C++. Here its items live in a Java list, with the value
 * types the bridge uses (Boolean, Double for every number, String, null, ReadableNativeMap,
 * ReadableNativeArray); toString gives its JSON text as the native one does.
 */
package com.facebook.react.bridge;

import com.facebook.jni.HybridData;

import java.util.ArrayList;
import java.util.Map;

public abstract class NativeArray implements NativeArrayInterface {
    static {
        ReactBridge.staticInit();
    }

    /** The items of this array. */
    final ArrayList<Object> mItems = new ArrayList<>();

    protected NativeArray(HybridData hybridData) {
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder();
        appendJson(json, this);
        return json.toString();
    }

    /** Writes a bridge value as JSON, the way folly::toJson prints it. */
    static void appendJson(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof NativeMap) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> entry : ((NativeMap) value).mEntries.entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                appendJson(out, entry.getKey());
                out.append(':');
                appendJson(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof NativeArray) {
            out.append('[');
            ArrayList<Object> items = ((NativeArray) value).mItems;
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                appendJson(out, items.get(i));
            }
            out.append(']');
        } else if (value instanceof String) {
            String s = (String) value;
            out.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            out.append(String.format("\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }
                }
            }
            out.append('"');
        } else if (value instanceof Double) {
            double d = (Double) value;
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                out.append((long) d);
            } else {
                out.append(d);
            }
        } else {
            out.append(value);
        }
    }
}
