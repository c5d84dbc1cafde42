/*
 * Stand-in for React Native's native layer, which is not served for this machine: on a device the
 * array's items are read out of C++ through JNI. Here they are the Java items of NativeArray, read
 * with the same rules (every number is a Double).
 */
package com.facebook.react.bridge;

import com.facebook.jni.HybridData;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Each typed getter casts the raw list item, so a wrong type throws ClassCastException, a null
 * read as a boolean or number throws NullPointerException, and a bad index throws
 * IndexOutOfBoundsException. typeOf maps stored objects to bridge types, and toArrayList converts
 * nested maps and arrays recursively.
 */
public class ReadableNativeArray extends NativeArray implements ReadableArray {
    static {
        ReactBridge.staticInit();
    }

    protected ReadableNativeArray(HybridData hybridData) {
        super(hybridData);
    }

    /** The bridge type of a stored value. */
    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableNativeMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableNativeArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("Unknown value type " + value.getClass());
    }

    private synchronized Object get(int index) {
        return mItems.get(index);
    }

    @Override
    public synchronized int size() {
        return mItems.size();
    }

    @Override
    public boolean isNull(int index) {
        return get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return ((Boolean) get(index)).booleanValue();
    }

    @Override
    public double getDouble(int index) {
        return ((Double) get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Double) get(index)).intValue();
    }

    @Override
    public @Nullable String getString(int index) {
        return (String) get(index);
    }

    @Override
    public @Nullable ReadableNativeArray getArray(int index) {
        return (ReadableNativeArray) get(index);
    }

    @Override
    public @Nullable ReadableNativeMap getMap(int index) {
        return (ReadableNativeMap) get(index);
    }

    @Override
    public @Nonnull ReadableType getType(int index) {
        return typeOf(get(index));
    }

    @Override
    public @Nonnull Dynamic getDynamic(int index) {
        return DynamicFromArray.create(this, index);
    }

    @Override
    public @Nonnull ArrayList<Object> toArrayList() {
        ArrayList<Object> arrayList = new ArrayList<>();
        for (int i = 0; i < this.size(); i++) {
            switch (getType(i)) {
                case Null:
                    arrayList.add(null);
                    break;
                case Boolean:
                    arrayList.add(getBoolean(i));
                    break;
                case Number:
                    arrayList.add(getDouble(i));
                    break;
                case String:
                    arrayList.add(getString(i));
                    break;
                case Map:
                    arrayList.add(getMap(i).toHashMap());
                    break;
                case Array:
                    arrayList.add(getArray(i).toArrayList());
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object at index: " + i + ".");
            }
        }
        return arrayList;
    }
}
