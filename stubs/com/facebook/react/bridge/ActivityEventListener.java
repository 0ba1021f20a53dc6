// Stand-in for React Native's ActivityEventListener (React Native needs JNI libraries that can't load
// here): the host activity's results and new intents, handed to native modules.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
