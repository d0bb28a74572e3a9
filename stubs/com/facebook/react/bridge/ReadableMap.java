// Stand-in for React Native's bridge: a JS object handed to native code.
package com.facebook.react.bridge;

import java.util.Map;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    double getDouble(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();

    Map<String, Object> toHashMap();
}
