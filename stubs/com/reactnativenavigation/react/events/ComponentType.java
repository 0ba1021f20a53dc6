// Stand-in for react-native-navigation's ComponentType (an npm-only library that needs React Native's JNI
// runtime): the kind of screen part an event is about.
package com.reactnativenavigation.react.events;

public enum ComponentType {
    Component,
    Button,
    Title
}
