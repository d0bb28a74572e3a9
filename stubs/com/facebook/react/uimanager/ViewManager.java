// Stand-in for React Native's uimanager: makes one kind of native view and sets its @ReactProp props.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    // 按 JS 对象的键序逐个调用同名的 @ReactProp setter，数字转成参数的类型
    public void updateProperties(T view, ReadableMap props) {
        for (Map.Entry<String, Object> prop : props.toHashMap().entrySet()) {
            for (Method method : getClass().getMethods()) {
                ReactProp reactProp = method.getAnnotation(ReactProp.class);
                if (reactProp == null || !reactProp.name().equals(prop.getKey())) {
                    continue;
                }
                // A null value reaches the setter as is, so a primitive parameter fails here.
                // React Native passes the @ReactProp default, such as defaultFloat, instead.
                Object value = prop.getValue();
                Class<?> type = method.getParameterTypes()[1];
                if (value instanceof Number) {
                    Number n = (Number) value;
                    value = type == int.class ? (Object) n.intValue() : type == float.class ? (Object) n.floatValue() : n.doubleValue();
                }
                try {
                    method.invoke(this, view, value);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
