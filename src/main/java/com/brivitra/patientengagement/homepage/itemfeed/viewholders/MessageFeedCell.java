/*
 * Renders a message feed item in the shared feed cell. The subject goes into the inherited display
 * control, and a provider text bubble shows the body preview. initViewBindings must run before
 * bind, because bind uses the bubble that is found there. When the container's person is a
 * patient, bind builds a patient-scoped context and hands it to the bubble's view model; otherwise
 * that context is null.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ProviderTextBubbleControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MessageFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;

public class MessageFeedCell extends FeedCell {

    /**
     * Found in initViewBindings and shown only when the bound message has a non-blank body
     * preview.
     */
    private ProviderTextBubbleControl _providerTextBubble;

    public MessageFeedCell(Context context) { super(context); }
    public MessageFeedCell(Context context, AttributeSet attrs) { super(context, attrs); }
    public MessageFeedCell(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    public void initViewBindings() {
        // Base bindings run first so that inherited controls such as _displayTextControl exist
        // before bind uses them.
        super.initViewBindings();
        _providerTextBubble = this.findViewById(R.id.wp_text_bubble_control);
    }

    @Override
    public void bind(AbstractFeedItem feedItem) {
        // The base binding runs for every item; the message-specific work below applies only to a
        // MessageFeedItem, and any other item leaves the bubble as it was.
        super.bind(feedItem);
        if (feedItem instanceof MessageFeedItem) {
            MessageFeedItem messageFeedItem = (MessageFeedItem)feedItem;

            _displayTextControl.setSemiBoldText(messageFeedItem.getSubjectDisplayText());

            IPEPatient patient = null;
            PatientContext patientContext = null;

            // The patient context stays null unless the person is a patient; it is built from the
            // current organization, the first user in the current context and this patient.
            if (getContainerViewHolder().getPerson() instanceof IPEPatient) {
                patient = (IPEPatient) getContainerViewHolder().getPerson();
                patientContext = ContextProvider.get().getContext(
                        ContextProvider.get().getContext().getOrganization(),
                        ContextProvider.get().getContext().getUsers().get(0),
                        patient);
            }

            // A null, empty or whitespace-only preview hides the bubble with GONE, so it takes no
            // layout space; any other text shows the bubble and rebinds it with a fresh view
            // model.
            if (StringUtils.isNullOrWhiteSpace(messageFeedItem.getBodyPreviewDisplayText())) {
                _providerTextBubble.setVisibility(GONE);
            }
            else {
                _providerTextBubble.setVisibility(VISIBLE);
                // The item itself, its sender text and its no-preview flag travel with the preview
                // text; the fixed -1, null and false arguments are passed as they stand.
                _providerTextBubble.bind(new ProviderTextBubbleViewModel(
                        messageFeedItem.getBodyPreviewDisplayText(),
                        messageFeedItem.hasNoPreview(),
                        messageFeedItem.getSenderDisplayText(),
                        messageFeedItem,
                        -1,
                        null,
                        false,
                        null,
                        patientContext
                ));
            }
        }
    }
}
