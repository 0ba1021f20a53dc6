// Stand-in for React Native's JSStackTrace (React Native needs JNI libraries that can't load here):
// formats a JavaScript error message and its frames as "message, stack:" then one
// "method@line:column" line per frame.
package com.facebook.react.util;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class JSStackTrace {
    public static String format(String message, ReadableArray stack) {
        StringBuilder text = new StringBuilder(message).append(", stack:\n");
        for (int i = 0; i < stack.size(); i++) {
            ReadableMap frame = stack.getMap(i);
            text.append(value(frame, "methodName", "Unknown Function"))
                    .append('@').append(value(frame, "lineNumber", ""))
                    .append(':').append(value(frame, "column", ""))
                    .append('\n');
        }
        return text.toString();
    }

    private static String value(ReadableMap frame, String key, String absent) {
        if (frame == null || !frame.hasKey(key) || frame.isNull(key)) {
            return absent;
        }
        Object value = frame.toHashMap().get(key);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }
}
