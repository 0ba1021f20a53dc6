package com.twilio.video.app;

import timber.log.Timber;

/**
 * The community flavor's tree: a DebugTree, with the video SDK's log level left as it is.
 */
public class CommunityTreeModule {

    @ApplicationScope
    Timber.Tree providesTree() {
        return new Timber.DebugTree();
    }
}
