/*
 * Detail section that shows a single compose-message action row with no header. Tapping the row
 * forwards to the listener's onComposeMessage. shouldDisplaySection hides the section when
 * messaging is off, when the result comes from an external organization and the session cannot act
 * on external data, or when there are no recipients.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemAction;
import epic.mychart.android.library.utilities.Session;

public class TestResultDetailSectionActions extends TestResultDetailSection<TestResultDetail> {
    public TestResultDetailSectionActions(TestResultDetail populationObject, IOnTestResultDetailEventListener listener) {
        super(populationObject, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemAction itemAction = new TestResultDetailItemAction(context);
        itemAction.populate(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base class holds the listener weakly, so getListener can return null and the
                // tap is then ignored.
                if (getListener() != null) {
                    getListener().onComposeMessage();
                }
            }
        });
        return itemAction;
    }

    @Override
    public String getTitle(Context context) {
        // Returns no title because needsSectionHeader is false, so no header is ever built from
        // it.
        return null;
    }

    @Override
    public boolean needsSectionHeader() {
        return false;
    }

    @Override
    public boolean shouldDisplaySection() {
        if (!ComposeActivity.isMessagingOn()) {
            return false;
        }

        // A null organization counts as not external, so only the messaging and recipient checks
        // apply.
        if (_populationObject.getOrganization() != null &&
                _populationObject.getOrganization().isExternal() &&
                !Session.canTakeActionsOnExternalData()) {
            return false;
        }

        // Needs a non-null recipient list that contains at least one entry.
        return _populationObject.getRecipients() != null && _populationObject.getRecipients().containsListObjects();
    }
}
