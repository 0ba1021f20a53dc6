package com.twilio.video.app.data.api;

import java.io.IOException;

/**
 * Gets an access token for a participant and room. Blocks, so it is called off the main thread.
 */
public interface TokenService {
    String getToken(String identity, String roomName) throws IOException;
}
