package epic.mychart.android.library.testresults.interfaces;

import android.view.View;

import epic.mychart.android.library.testresults.TestScan;

/**
 * Interface for test result detail events.
 */
public interface IOnTestResultDetailEventListener {

    /**
     * Called when the pretext is tapped on.
     *
     * @param phrase the phrase that was tapped
     */
    void onPretextTapped(String phrase);

    /**
     * Called when the compose button is tapped on.
     */
    void onComposeMessage();

    /**
     * Called when the section header is tapped on.
     *
     * @param section the section view that was tapped
     */
    void onSectionHeaderTapped(View section);

    /**
     * Listener for scan downloaded event.
     *
     * @param scan Scan that was just downloaded.
     */
    void onScanDownloaded(TestScan scan);
}
