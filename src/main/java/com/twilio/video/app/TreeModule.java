/*
 * Supplies a Timber DebugTree as the logging tree, first raising the video SDK log level to DEBUG
 * in the internal flavor.
 */
package com.twilio.video.app;

import com.twilio.video.LogLevel;
import com.twilio.video.Video;
import com.twilio.video.app.util.BuildConfigUtils;

import timber.log.Timber;

public class TreeModule {

    @ApplicationScope
    Timber.Tree providesTree() {
        if(BuildConfigUtils.isInternalFlavor()) {
            Video.setLogLevel(LogLevel.DEBUG);
        }
        return new Timber.DebugTree();
    }
}
