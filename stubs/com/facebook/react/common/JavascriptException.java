// Stand-in for React Native's JavascriptException (React Native needs JNI libraries that can't load here):
// an error raised in JavaScript, carried to Java with its formatted stack.
package com.facebook.react.common;

public class JavascriptException extends RuntimeException {
    public JavascriptException(String jsStackTrace) {
        super(jsStackTrace);
    }
}
