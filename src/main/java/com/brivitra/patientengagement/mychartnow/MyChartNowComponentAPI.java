/*
 * Serves the MyChartNow component's public API: access checks, fragment factories, deep-link
 * intents, badge broadcasts, and lookups that turn a patient context into the activity descriptors
 * and titles for its current encounter. Activity loading and title lookup both go through
 * getMyChartNowContext. It answers from a per-instance map keyed by PatientContext while an entry
 * is not older than 60 seconds, and otherwise runs the web service and stores the result.
 * onPatientContextChanged empties that map. The shown-for-current-patient flag is plain instance
 * state that nothing here resets.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicFragment;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowFragment;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowFullscreenFragment;
import com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowItemFeedTheme;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChartNowComponentAPI implements IMyChartNowComponentAPI {

    public static final String MY_CHART_NOW_PREFS = "MyChartNow";
    /**
     * Action of the local broadcast sent by invalidateFeatureBadge; the two constants below are
     * the extra keys for the encounter context and the activity key it carries.
     */
    public static final String MCN_BADGE_INVALIDATED = "MyChartNowComponentAPI#MCN_BADGE_INVALIDATED";
    public static final String MCN_BADGE_INVALIDATED_KEY_ENCOUNTER = "MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ENCOUNTER";
    public static final String MCN_BADGE_INVALIDATED_KEY_ACTIVITY = "MyChartNowComponentAPI#MCN_BADGE_INVALIDATED_KEY_ACTIVITY";

    /**
     * Answers through the listener with either a descriptor list or an error resource. A null
     * context, patient or user yields a null list at once, without a web call. On service failure
     * the error resource comes from the patient's Now context ID.
     */
    @Override
    public void getMyChartNowActivities(final PatientContext patientContext, final OnMyChartNowActivitiesLoaded listener) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getUser() == null) {
            listener.myChartNowActivitiesLoaded(null);
        } else {
            getMyChartNowContext(patientContext,
                    new OnWebServiceCompleteListener<NowInfo>() {
                        @Override
                        public void onWebServiceComplete(NowInfo result) {
                            listener.myChartNowActivitiesLoaded(getActivityDescriptors(result, patientContext));
                        }
                    },
                    new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException wsfe) {
                            final String cId = patientContext.getPatient().getNowContextId();
                            NowContextID contextId = null;
                            if (!StringUtils.isNullOrWhiteSpace(cId)) {
                                contextId = NowContextID.getValueFromString(cId);
                            }
                            // 0 stands for no message resource; for example a whitespace-only ID
                            // skips parsing, and an unrecognised ID parses to null, and both
                            // report 0.
                            final int errString = contextId != null ? contextId.getGenericErrorMessage() : 0;
                            listener.myChartNowActivitiesError(errString);
                        }
                    });
        }
    }

    @Override
    public void onPatientContextChanged() {
        // Dropping every entry makes the next lookup for any context go to the web service, so
        // NowInfo fetched for an earlier patient is not served within its 60 second window.
        _nowInfoCache.clear();
    }

    /**
     * Keeps only features whose activity type passes hasSecurityForEncounter for the encounter's
     * bedside context, in the encounter's feature order. A null at any step (info, encounter,
     * bedside context, feature list, feature, type, descriptor) is skipped rather than failing, so
     * the result is never null but may be empty.
     */
    private ArrayList<String> getActivityDescriptors(final NowInfo nowInfo, PatientContext patientContext) {
        final ArrayList<String> actDescriptors = new ArrayList<>();
        if (nowInfo != null) {
            final NowEncounter encounter = nowInfo.getEncounter();
            if (encounter != null) {
                // The encounter is handed to ContextProvider before its bedside context is
                // requested; if no context comes back, every feature is dropped.
                ContextProvider.get().updateEncounters(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), Collections.singletonList(encounter));
                final BedsideContext context = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), encounter);
                if (context != null) {
                    final ArrayList<Feature> features = encounter.getFeatures();
                    if (features != null) {
                        for (Feature feature : features) {
                            if (feature != null) {
                                final MyChartNowFeatureType featureType = feature.getActivity();
                                if (featureType != null && featureType.hasSecurityForEncounter(context)) {
                                    // Reads the activity from the feature again; it is the same
                                    // value already checked as featureType.
                                    final String featureDescriptor = MyChartNowFeatureType.
                                            getFeatureActivityDescriptor(feature.getActivity());
                                    if (featureDescriptor != null) {
                                        actDescriptors.add(featureDescriptor);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return actDescriptors;
    }

    /**
     * Checks presence only. A null context or patient gives NOT_AUTHENTICATED, and a blank Now
     * context ID gives MISSING_SECURITY. The user is not checked here, unlike in
     * getMyChartNowActivities.
     */
    @Override
    public ComponentAccessResult hasAccessForMyChartNow(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (StringUtils.isNullOrWhiteSpace(patientContext.getPatient().getNowContextId())) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Each fragment factory below returns null unless access is ACCESS_ALLOWED, so callers must
     * handle a null fragment.
     */
    @Override
    public Fragment getMyChartNowFullscreenFragment(PatientContext context) {
        ComponentAccessResult result = hasAccessForMyChartNow(context);
        if (result != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return MyChartNowFullscreenFragment.getInstance(context);
    }

    @Override
    public Fragment getMyChartNowWidgetFragment(PatientContext context) {
        ComponentAccessResult result = hasAccessForMyChartNow(context);
        if (result != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return MyChartNowFragment.getInstance(context);
    }

    @Override
    public Fragment getMyChartNowClassicFragment(PatientContext context) {
        ComponentAccessResult result = hasAccessForMyChartNow(context);
        if (result != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return MyChartNowClassicFragment.getInstance(context);
    }

    /**
     * Returns null on a null argument, an absent or unknown mode, a missing deep-link API, or a
     * null URL. Example: params {mode=Telehealth, x=1} give feature "fdiredirect", and the URL is
     * built from {x=1} alone.
     */
    @Override
    public Intent getMyChartNowDeepLinkIntent(final Context context, final IPEPerson ipePerson, final Map<String, String> params) {
        if (ipePerson == null || context == null || params == null) {
            return null;
        }

        if (!params.containsKey("mode")) {
            return null;
        }

        // Working on a copy lets mode be removed without changing the caller's map.
        final Map<String, String> augmentedParams = new HashMap<>(params);
        final String mode = augmentedParams.get("mode");
        augmentedParams.remove("mode");

        String feature = getDeepLinkFeatureFromMode(mode);
        if (feature == null) {
            return null;
        }
        final IDeepLinkComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (api == null) {
            return null;
        }

        final String url = api.constructEpicHttpDeepLinkUrl(feature, augmentedParams);
        if (url == null) {
            return null;
        }

        return api.makeIntentForActivity(url, ipePerson, context);
    }

    /**
     * No access check here; the activity string is mapped to a feature type before the fragment is
     * built.
     */
    @Override
    public IMyChartNowSwitcher getMyChartNowSwitcherFragment(EncounterContext encounterContext, String activity) {
        return NowSwitcherFragment.getInstance(encounterContext, MyChartNowFeatureType.enumFromActivity(activity));
    }

    /**
     * Returns 0 when the ID string does not map to a NowContextID.
     */
    @Override
    public int getMyChartNowIcon(String contextIdString) {
        final NowContextID context = NowContextID.getValueFromString(contextIdString);
        if (context == null) {
            return 0;
        } else {
            return context.getIcon();
        }
    }

    /**
     * Returns null when the ID string does not map to a NowContextID.
     */
    @Override
    public CharSequence getMyChartNowOtherActivityListTitle(Context context, String contextIdString) {
        final NowContextID contextId = NowContextID.getValueFromString(contextIdString);
        if (contextId == null) {
            return null;
        } else {
            return contextId.getOtherActivityListTitle(context);
        }
    }

    /**
     * Lives as long as this instance; onPatientContextChanged does not clear it, so only
     * setMyChartNowHasShownForCurrPatient changes it.
     */
    private boolean hasShownMyChartNowForCurrPatient = false;

    @Override
    public boolean getMyChartNowHasShownForCurrPatient() {
        return hasShownMyChartNowForCurrPatient;
    }

    @Override
    public void setMyChartNowHasShownForCurrPatient(boolean hasShown) {
        hasShownMyChartNowForCurrPatient = hasShown;
    }

    @Override
    public IMyChartNowItemFeedTheme getMyChartNowItemFeedTheme(String activity) {
        return new MyChartNowItemFeedTheme(activity);
    }

    /**
     * Lists every NowContextID except None as strings, in the enum's declaration order.
     */
    @Override
    public List<String> getMyChartNowAvailableContexts() {
        final ArrayList<String> availableContexts = new ArrayList<>();
        NowContextID[] contexts = NowContextID.values();
        for (NowContextID context : contexts) {
            if (context != NowContextID.None) {
                availableContexts.add(NowContextID.getStringFromValue(context));
            }
        }
        return availableContexts;
    }

    /**
     * Receivers registered with LocalBroadcastManager for MCN_BADGE_INVALIDATED get the encounter
     * context and activity key as extras under the two key constants.
     */
    @Override
    public synchronized void invalidateFeatureBadge(
            Context context,
            EncounterContext encounterContext,
            String activityKey
    ) {
        Intent badgeInvalidatedIntent = new Intent(MCN_BADGE_INVALIDATED);
        badgeInvalidatedIntent.putExtra(MCN_BADGE_INVALIDATED_KEY_ENCOUNTER, encounterContext);
        badgeInvalidatedIntent.putExtra(MCN_BADGE_INVALIDATED_KEY_ACTIVITY, activityKey);
        LocalBroadcastManager.getInstance(context).sendBroadcast(badgeInvalidatedIntent);
    }

    /**
     * Returns without ever calling the listener when the context or activity is null. An
     * EncounterContext is replaced by the patient-level context from ContextProvider, so both the
     * request and the cache key use that context.
     */
    @Override
    public void getTitleForMyChartNowActivity(
            final Context context,
            PatientContext patientContext,
            String activity,
            final OnWebServiceCompleteListener<String> onTitleValueRetrieved
    ) {
        if (patientContext == null || activity == null) {
            return;
        }
        if (patientContext instanceof EncounterContext) {
            patientContext = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient());
        }

        final MyChartNowFeatureType activityFeatureType = MyChartNowFeatureType.enumFromActivity(activity);
        final PatientContext patientContextForCache = patientContext;
        getMyChartNowContext(patientContext, new OnWebServiceCompleteListener<NowInfo>() {
            @Override
            public void onWebServiceComplete(NowInfo result) {
                // Any missing piece of the result is reported as a null title.
                if (result == null || result.getEncounter() == null || result.getEncounter().getFeatures() == null) {
                    onTitleValueRetrieved.onWebServiceComplete(null);
                    return;
                }
                final List<Feature> features = result.getEncounter().getFeatures();
                // The first feature whose activity matches wins. If none matches, the listener is
                // never called.
                for (Feature feature : features) {
                    if (feature.getActivity() == activityFeatureType) {
                        final String title = feature.getName(context, patientContextForCache);
                        onTitleValueRetrieved.onWebServiceComplete(title);
                        break;
                    }
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException wsfe) {
                // Failures are reported as a null title through the complete listener, not as an
                // error callback.
                onTitleValueRetrieved.onWebServiceComplete(null);
            }
        });
    }

    /**
     * Hits depend on PatientContext's equals and hashCode. An entry leaves the map only when it is
     * found expired on read, when it is replaced, or when onPatientContextChanged clears the map.
     */
    private HashMap<PatientContext, NowInfoCacheEntry> _nowInfoCache = new HashMap<>();

    /**
     * On a hit, the listener runs synchronously before this method returns. On a miss, it runs
     * from the web service callback after the result, even a null one, is stored. Failures go to
     * errorListener and are not cached. A stored null NowInfo reads back as a miss, so it leads to
     * another request.
     */
    public void getMyChartNowContext(final PatientContext patientContext, final OnWebServiceCompleteListener<NowInfo> completeListener, final OnWebServiceErrorListener errorListener) {
        final NowInfo cachedNowInfo = getCachedNowInfo(patientContext);
        if (cachedNowInfo != null) {
            completeListener.onWebServiceComplete(cachedNowInfo);
            return;
        }

        GeneratedMyChartNowWebServiceAPI.getApi().getCurrentContext(patientContext, true)
                .setCompleteListener(new OnWebServiceCompleteListener<NowInfo>() {
            @Override
            public void onWebServiceComplete(NowInfo nowInfo) {
                updateNowInfoCache(patientContext, nowInfo);
                completeListener.onWebServiceComplete(nowInfo);
            }
        }).setErrorListener(errorListener).run();
    }

    /**
     * Stores a fresh entry whose timestamp starts now, restarting the 60 second window even when
     * an unexpired entry existed.
     */
    private void updateNowInfoCache(final PatientContext patientContext, final NowInfo nowInfo) {
        final NowInfoCacheEntry oldCacheEntry = _nowInfoCache.get(patientContext);
        if (oldCacheEntry != null) {
            _nowInfoCache.remove(patientContext);
        }
        _nowInfoCache.put(patientContext, new NowInfoCacheEntry(nowInfo));
    }

    /**
     * A null context never hits. An expired entry is removed here on read, so stale data is never
     * returned.
     */
    private NowInfo getCachedNowInfo(final PatientContext patientContext) {
        if (patientContext == null) {
            return null;
        }

        final NowInfoCacheEntry entry = _nowInfoCache.get(patientContext);
        if (entry == null) {
            return null;
        }

        if (entry.isExpired()) {
            _nowInfoCache.remove(patientContext);
            return null;
        }

        return entry.getNowInfo();
    }

    /**
     * Pairs a NowInfo with the wall-clock time it was stored. isExpired uses a strict
     * greater-than, so an entry stored at t=0 is still served at t=60000 ms and expires at t=60001
     * ms.
     */
    private class NowInfoCacheEntry {
        private final static int CACHE_ENTRY_TIMEOUT = 60 * 1000;

        private NowInfo _nowInfo;
        private Long _timeStamp;

        NowInfoCacheEntry(NowInfo nowInfo) {
            _nowInfo = nowInfo;
            _timeStamp = System.currentTimeMillis();
        }

        boolean isExpired() {
            return System.currentTimeMillis() - _timeStamp > CACHE_ENTRY_TIMEOUT;
        }

        NowInfo getNowInfo() {
            return _nowInfo;
        }
    }

    /**
     * Only "telehealth", in any letter case, maps to a feature; every other mode, including null,
     * gives null and the deep link is abandoned.
     */
    private static String getDeepLinkFeatureFromMode(String mode) {
        if ("telehealth".equalsIgnoreCase(mode)) {
            return "fdiredirect";
        }
        return null;
    }
}
