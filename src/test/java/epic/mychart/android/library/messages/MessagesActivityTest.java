package epic.mychart.android.library.messages;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.messages.WPAPIMessages;

public class MessagesActivityTest extends FeatureTestCase {

    @Test
    @Config(qualifiers = "h1000dp")
    public void inboxListsTheReceivedMessages() {
        startAppAndLogin();
        Activity activity = open(WPAPIMessages.makeMessageListIntent(app()));
        waitForText(activity, "Your lab results are ready");
        waitForText(activity, "Appointment reminder");
    }

    @Test
    public void messageDetailShowsItsBody() {
        startAppAndLogin();
        Activity activity = open(WPAPIMessages.makeMessageDetailsIntent(app(), "M1"));
        waitForText(activity, "your recent blood work looks normal");
    }

    @Test
    public void messageTaskOpensItsQuestionnairePage() {
        startAppAndLogin();
        Activity message = open(WPAPIMessages.makeMessageDetailsIntent(app(), "M2"));
        waitForText(message, "Health history questionnaire");
        ((ViewGroup) message.findViewById(R.id.wp_Messagebody_Tasks_Container)).getChildAt(0).performClick();
        Activity task = open(startedFrom(message));
        String url = loadedPage(task);
        assertTrue(url, url.toLowerCase().contains("mode=questionnaire"));
        assertTrue(fetch(url).contains("<textarea name=\"answer\">"));
    }
}
