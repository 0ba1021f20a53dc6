package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.IPEPerson;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the host's features by deep link.
 */
public interface IDeepLinkComponentAPI {

    /**
     * Opens the feature the deep link path names, for the given person.
     */
    void launchActivity(Context context, IPEPerson expectedPerson, String path, String params);

    String constructEpicHttpDeepLinkUrl(String path, HashMap<String, String> params);

    default String constructEpicHttpDeepLinkUrl(String path, Map<String, String> params) {
        return constructEpicHttpDeepLinkUrl(path, params == null ? null : new HashMap<>(params));
    }

    Intent makeIntentForActivity(String path, IPEPerson person, Context context);
}
