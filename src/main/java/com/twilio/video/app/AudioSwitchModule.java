package com.twilio.video.app;

import android.app.Application;

import com.twilio.audioswitch.AudioSwitch;

/**
 * Gives each room screen its own AudioSwitch, which picks the audio device of the call.
 */
public class AudioSwitchModule {

    AudioSwitch providesAudioDeviceSelector(Application application) {
        return new AudioSwitch(application);
    }
}
