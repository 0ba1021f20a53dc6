/*
 * Bundles what a message bubble view needs: the preview text, details about the sender and their
 * picture, display values for the tab and sent date, and the patient context it belongs to. All
 * values are stored by the constructor and only read back through getters. The class has no
 * setters, so a different value needs a new instance.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.session.PatientContext;

public class ProviderTextBubbleViewModel {

    private String _messagePreview;
    private boolean _hasNoPreview;
    private String _personName;
    /**
     * Any IProviderImageDataSource fits here, such as MessageFeedItem or TestResultFeedItem in
     * this package. Each supplies a provider ID, a blob flag and an image URL for the picture.
     */
    private IProviderImageDataSource _personImage;
    private int _tabColor;
    private String _dateSentDisplayText;
    private boolean _isSenderMyChartUser;
    private String _senderWprId;
    private PatientContext _patientContext;

    /**
     * No argument is checked, so nulls are stored and later returned as given.
     */
    public ProviderTextBubbleViewModel(String messagePreview, boolean hasNoPreview, String personName,
                                       IProviderImageDataSource personImage, int tabColor,
                                       String dateSentDisplayText, boolean isSenderMyChartUser,
                                       String senderWprId, PatientContext patientContext) {
        _messagePreview = messagePreview;
        _hasNoPreview = hasNoPreview;
        _personName = personName;
        _personImage = personImage;
        _patientContext = patientContext;

        _tabColor = tabColor;
        _dateSentDisplayText = dateSentDisplayText;
        _isSenderMyChartUser = isSenderMyChartUser;
        _senderWprId = senderWprId;
    }

    public String getMessagePreview() {
        return _messagePreview;
    }

    public boolean hasNoPreview() {
        return _hasNoPreview;
    }

    public String getPersonName() {
        return _personName;
    }

    public IProviderImageDataSource getPersonImage() {
        return _personImage;
    }

    public int getTabColor() {
        return _tabColor;
    }

    public String getDateSentDisplayText() {
        return _dateSentDisplayText;
    }

    public boolean isSenderMyChartUser() {
        return _isSenderMyChartUser;
    }

    public String getSenderWprId() {
        return _senderWprId;
    }

    public PatientContext getPatientContext() {
        return _patientContext;
    }
}
