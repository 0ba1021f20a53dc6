// Stand-in for react-native-navigation's NavigationActivity (an npm-only library whose React Native
// runtime needs JNI libraries and a JavaScript host that aren't here): a plain activity that starts the
// app's React context and tells it which activity is current and which results come back, as the
// library's host activity does.
package com.reactnativenavigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;

public class NavigationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactInstanceManager().createReactContextInBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        reactInstanceManager().onHostDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }

    private ReactInstanceManager reactInstanceManager() {
        return ((NavigationApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }
}
