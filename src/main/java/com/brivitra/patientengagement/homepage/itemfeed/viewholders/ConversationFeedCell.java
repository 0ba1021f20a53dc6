/*
 * Shows a conversation feed item: the subject as the semi-bold headline and, when there is a body
 * preview, a provider text bubble. Before building the bubble, bind asks the containing
 * FeedViewHolder for its person. When that person is an IPEPatient, bind looks up that patient's
 * context from ContextProvider, using the current organization and the first user of the current
 * context. That patient context, or null for any other person, is passed to the bubble along with
 * the sender, date, tab color and preview details.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ProviderTextBubbleControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ConversationFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;

/**
 * Used to display conversation feed items
 */
public class ConversationFeedCell extends FeedCell {

    private ProviderTextBubbleControl _providerTextBubble;

    public ConversationFeedCell(Context context){ super(context); }

    public ConversationFeedCell(Context context, AttributeSet attrs){ super(context, attrs); }

    public ConversationFeedCell(Context context, AttributeSet attrs, int defStyleAttr){ super(context, attrs, defStyleAttr); }

    @Override
    public void initViewBindings() {
        super.initViewBindings();
        _providerTextBubble = findViewById(R.id.wp_text_bubble_control);
    }

    @Override
    public void bind(AbstractFeedItem item) {
        super.bind(item);
        if(item instanceof ConversationFeedItem){
            final ConversationFeedItem conversationFeedItem = (ConversationFeedItem)item;

            _displayTextControl.setSemiBoldText(conversationFeedItem.getSubjectDisplayText());

            IPEPatient user = null;
            PatientContext selectedPatientContext = null;

            // getContainerViewHolder reads the weak reference stored by setContainerViewHolder, so
            // the holder has to be set before bind runs.
            if (getContainerViewHolder().getPerson() instanceof IPEPatient) {
                user = (IPEPatient) getContainerViewHolder().getPerson();
            }

            // A patient context is looked up only for a patient. For any other person it stays
            // null and reaches the bubble's view model as null.
            if (user != null) {
                //get patient context of selected patient
                selectedPatientContext = ContextProvider.get().getContext(
                        ContextProvider.get().getContext().getOrganization(),
                        ContextProvider.get().getContext().getUsers().get(0),
                        user);
            }

            // A blank preview hides the bubble entirely, and no view model is built for it.
            if(StringUtils.isNullOrWhiteSpace(conversationFeedItem.getBodyPreviewDisplayText())){
                _providerTextBubble.setVisibility(View.GONE);
            }
            else{
                _providerTextBubble.setVisibility(View.VISIBLE);
                _providerTextBubble.bind(new ProviderTextBubbleViewModel(
                        conversationFeedItem.getBodyPreviewDisplayText(),
                        conversationFeedItem.hasNoPreview(),
                        conversationFeedItem.getSenderDisplayText(),
                        conversationFeedItem,
                        conversationFeedItem.getTabColor(),
                        conversationFeedItem.getDateSentDisplayText(),
                        conversationFeedItem.getIsSenderMyChartUser(),
                        conversationFeedItem.getSenderWprId(),
                        selectedPatientContext));
            }

        }
    }
}
