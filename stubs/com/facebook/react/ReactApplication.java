// Stand-in for React Native's host (its bridge needs native libraries no JVM loads).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
