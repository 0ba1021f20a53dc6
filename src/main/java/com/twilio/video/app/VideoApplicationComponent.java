/*
 * Declares the single entry point that injects a VideoApplication's members.
 */
package com.twilio.video.app;

@ApplicationScope
public interface VideoApplicationComponent {
  void inject(VideoApplication app);
}
