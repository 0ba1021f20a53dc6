/*
 * Callback through which a header view receives a PrimaryParticipantController.Item to show.
 */
package com.twilio.video.app.ui.room;

public interface IHeaderUpdateView {

    void headerViewUpdate(PrimaryParticipantController.Item item);
}
