// Stand-in for React Native's bridge: a JS array handed to native code.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    int getInt(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableMap getMap(int index);
}
