package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * A person shown in the app: the signed-in user or a patient whose record they can see.
 */
public interface IPEPerson {

    String getIdentifier();

    String getNickname();

    String getNickname(Context context, boolean abbreviate);

    String getFullname();

    int getColor(Context context);

    int getTextColor(Context context);

    Bitmap getPhoto(Context context);

    Bitmap getPhoto(Context context, boolean createInitialsIfNoPhoto);

    String getAccountId();

    /**
     * @return this person's own base URL for the type of web service, or null to use the default.
     */
    String getWebServiceUrl(UrlType urlType);

    void updateNickname(String nickname);

    void updateColorIndex(int colorIndex);

    void updatePhoto(Bitmap photo);
}
