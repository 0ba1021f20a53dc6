// Stand-in for React Native's WritableNativeArray (the real one lives in native memory through JNI): a
// plain list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes only maps, unlike React Native's WritableNativeArray, which also pushes nulls, booleans,
 * numbers, strings and arrays.
 */
public class WritableNativeArray implements WritableArray {
    private final List<Object> mValues = new ArrayList<>();

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mValues) {
            list.add(WritableNativeMap.toPlain(value));
        }
        return list;
    }

    @Override
    public void pushMap(ReadableMap map) {
        mValues.add(map);
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
