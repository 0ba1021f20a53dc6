/*
 * Holds one Explore More entry parsed by Gson: a title, body text, an icon key, two pairs of URI
 * and label, two encrypted ids and a map of audit extras. As an action-button model, it turns the
 * URI pairs into primary and secondary redirect Actions and offers no third action. The URI fields
 * are protected rather than private, so subclasses can read or set them directly.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ExploreMoreItem implements FeedActionButtonsControl.IActionButtonModel {
    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;
    @SerializedName("BodyDisplayText")
    private String _bodyDisplayText;
    @SerializedName("IconKey")
    private String _iconKey;
    @SerializedName("PrimaryUri")
    protected String _primaryUri;
    @SerializedName("PrimaryUriDisplayText")
    protected String _primaryUriDisplayText;
    @SerializedName("SecondaryUri")
    protected String _secondaryUri;
    @SerializedName("SecondaryUriDisplayText")
    protected String _secondaryUriDisplayText;
    @SerializedName("EncryptedLppId")
    private String _encryptedLppId;
    @SerializedName("EncryptedCctId")
    private String _encryptedCctId;
    @SerializedName("ActionAuditExtras")
    private Map<String, String> _actionAuditExtras;

    public String getTitleDisplayText(){
        return _titleDisplayText;
    }

    public String getBodyDisplayText() {
        return _bodyDisplayText;
    }

    public String getIconKey() {
        return _iconKey;
    }

    @Override
    public Action getPrimaryAction(){
        // A new Action is built on each call from the URI and its label, always with the REDIRECT
        // type. If PrimaryUri was absent from the JSON, the URI passed along is null.
        return new Action(_primaryUri, _primaryUriDisplayText, Action.ActionUriType.REDIRECT);
    }

    @Override
    public Action getSecondaryAction(){
        return new Action(_secondaryUri, _secondaryUriDisplayText,Action.ActionUriType.REDIRECT);
    }

    @Override
    public Action getTertiaryAction(){
        // Null tells the button control that there is no tertiary action for this entry.
        return null;
    }

    public String getEncryptedLppId() {
        return _encryptedLppId;
    }

    public String getEncryptedCctId(){
        return _encryptedCctId;
    }

    public Map<String, String> getActionAuditExtras(){
        // The map is returned as parsed, so it is null when the JSON has no ActionAuditExtras key,
        // and changes made through it affect this item.
        return _actionAuditExtras;
    }
}
