package com.twilio.video.app;

import android.app.Application;

/**
 * Binds the host application for the video component.
 */
public class ApplicationModule {
    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @ApplicationScope
    Application provideApplication() {
        return application;
    }
}
