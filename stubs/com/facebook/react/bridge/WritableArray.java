// Stand-in for React Native's bridge: a JS array built by native code.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushInt(int value);

    void pushMap(ReadableMap map);
}
