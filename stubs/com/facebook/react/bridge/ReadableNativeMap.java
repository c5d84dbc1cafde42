/*
 * Stand-in for React Native's native layer, which is not served for this machine: on a device the
 * map's entries are read out of C++ through JNI. Here they are the Java entries of NativeMap, read
 * with the same rules (every number is a Double, missing keys throw NoSuchKeyException).
 */
package com.facebook.react.bridge;

import com.facebook.jni.HybridData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Boolean, double and int getters need a present, non-null value and throw NoSuchKeyException
 * otherwise. String, array and map getters return null for a null entry and throw only for an
 * absent key. A value of the wrong class throws ClassCastException. keySetIterator walks a
 * snapshot of the keys, so later changes to the map do not affect it, and toHashMap converts
 * nested maps and arrays recursively.
 */
public class ReadableNativeMap extends NativeMap implements ReadableMap {
    static {
        ReactBridge.staticInit();
    }

    protected ReadableNativeMap(HybridData hybridData) {
        super(hybridData);
    }

    private synchronized Map<String, Object> getLocalMap() {
        return mEntries;
    }

    @Override
    public boolean hasKey(@Nonnull String name) {
        return getLocalMap().containsKey(name);
    }

    @Override
    public boolean isNull(@Nonnull String name) {
        if (getLocalMap().containsKey(name)) {
            return getLocalMap().get(name) == null;
        }
        throw new NoSuchKeyException(name);
    }

    private @Nonnull Object getValue(@Nonnull String name) {
        if (hasKey(name) && !(isNull(name))) {
            return getLocalMap().get(name);
        }
        throw new NoSuchKeyException(name);
    }

    @SuppressWarnings("unchecked")
    private <T> T getValue(String name, Class<T> type) {
        Object value = getValue(name);
        checkInstance(name, value, type);
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    private @Nullable <T> T getNullableValue(String name, Class<T> type) {
        if (!hasKey(name)) {
            throw new NoSuchKeyException(name);
        }
        Object value = getLocalMap().get(name);
        checkInstance(name, value, type);
        return (T) value;
    }

    private void checkInstance(String name, Object value, Class type) {
        if (value != null && !type.isInstance(value)) {
            throw new ClassCastException(
                    "Value for " + name + " cannot be cast from "
                            + value.getClass().getSimpleName() + " to " + type.getSimpleName());
        }
    }

    @Override
    public boolean getBoolean(@Nonnull String name) {
        return getValue(name, Boolean.class).booleanValue();
    }

    @Override
    public double getDouble(@Nonnull String name) {
        return getValue(name, Double.class).doubleValue();
    }

    @Override
    public int getInt(@Nonnull String name) {
        // All numbers coming out of native are doubles, so cast here then truncate
        return getValue(name, Double.class).intValue();
    }

    @Override
    public @Nullable String getString(@Nonnull String name) {
        return getNullableValue(name, String.class);
    }

    @Override
    public @Nullable ReadableArray getArray(@Nonnull String name) {
        return getNullableValue(name, ReadableArray.class);
    }

    @Override
    public @Nullable ReadableNativeMap getMap(@Nonnull String name) {
        return getNullableValue(name, ReadableNativeMap.class);
    }

    @Override
    public @Nonnull ReadableType getType(@Nonnull String name) {
        if (getLocalMap().containsKey(name)) {
            return ReadableNativeArray.typeOf(getLocalMap().get(name));
        }
        throw new NoSuchKeyException(name);
    }

    @Override
    public @Nonnull Dynamic getDynamic(@Nonnull String name) {
        return DynamicFromMap.create(this, name);
    }

    @Override
    public @Nonnull ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<>(getLocalMap().keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public @Nonnull HashMap<String, Object> toHashMap() {
        HashMap<String, Object> hashMap = new HashMap<>(getLocalMap());
        for (String key : getLocalMap().keySet()) {
            switch (getType(key)) {
                case Map:
                    hashMap.put(key, getMap(key).toHashMap());
                    break;
                case Array:
                    hashMap.put(key, getArray(key).toArrayList());
                    break;
                default:
                    break;
            }
        }
        return hashMap;
    }
}
