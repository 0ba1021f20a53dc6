/*
 * Shows a posted test result: the result details text goes into the inherited display-text
 * control, and a provider comment bubble appears only when the item has a comment. Building that
 * bubble reads the person from the containing view holder. When that person is a patient, it also
 * reads a patient context from the shared ContextProvider, so both must be set up before bind
 * runs.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ProviderTextBubbleControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.TestResultFeedItem;

/**
 * Feed cell for results that have been posted by providers.
 */
public class TestResultFeedCell extends FeedCell {
    private ProviderTextBubbleControl _resultDetailsControl;

    public TestResultFeedCell(Context context) {
        super(context);
    }

    public TestResultFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestResultFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        super.initViewBindings();
        // The cast assumes the layout places a ProviderTextBubbleControl under this ID.
        _resultDetailsControl = (ProviderTextBubbleControl) findViewById(R.id.wp_text_bubble_control);
    }

    /**
     * @param model The {@link TestResultFeedItem} to bind to the view.
     */
    @Override
    public void bind(@NonNull AbstractFeedItem model) {
        super.bind(model);
        if (model instanceof TestResultFeedItem) {
            TestResultFeedItem testResultFeedItem = (TestResultFeedItem) model;
            _displayTextControl.setDisplayText(testResultFeedItem.getResultDetailsDisplayText());
            if (testResultFeedItem.hasComment()) {
                // A person that is not an IPEPatient yields a null patient, which then gives a
                // null context below.
                IPEPatient patient = getContainerViewHolder().getPerson() instanceof IPEPatient ? (IPEPatient) getContainerViewHolder().getPerson() : null;
                // Builds the context from the current organization and the first user in the
                // current context's user list. That list must therefore hold at least one entry
                // whenever a patient is present.
                PatientContext context = patient != null ? ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), ContextProvider.get().getContext().getUsers().get(0), patient) : null;
                _resultDetailsControl.setVisibility(VISIBLE);
                // The comment preview and provider text drive the bubble; the remaining
                // constructor arguments are fixed values.
                _resultDetailsControl.bind(new ProviderTextBubbleViewModel(testResultFeedItem.getCommentPreviewDisplayText(), false, testResultFeedItem.getProviderDisplayText(), testResultFeedItem, -1, null, false, null, context));
            } else {
                _resultDetailsControl.setVisibility(GONE);
            }
        }
    }
}
