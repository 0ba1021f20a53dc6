package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.LiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.GeneratedExploreMoreWebServiceAPI;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * LiveModel for the item feed
 */
public class FeedLiveModel extends LiveModel implements ListMutableLiveData.IOnActiveListener {
    /**
     * Broadcast Intents
     */
    public static final String FEED_INVALIDATED = "FeedLiveModel.Feed_Invalidated";

    /**
     * Created by getFeedItems or setFeedSubjects. loadFeedItems assumes it already exists.
     */
    private ListMutableLiveData<List<Subject>> _subjects;
    private List<PEOrganizationInfo> _failedOrgs;
    private IPEPerson _selectedPerson;
    private List<IPEPerson> _defaultPersonOrder;
    private LocalBroadcastManager _localBroadcastManager;
    private BroadcastReceiver _broadcastReceiver;
    //Identifies whether the H2G error banner has been dismissed by the user.
    private boolean _dismissedH2GErrorBanner = false;
    /**
     * Set when an invalidation arrives with no active observer. onActive then reloads with the
     * stored user context and context, and loadFeedItems clears all three.
     */
    private boolean _subjectsDirty;
    private UserContext _dirtyUserContext;
    private Context _dirtyContext;

    @Override
    protected void onCleared() {
        super.onCleared();
        // Unregistering stops the broadcast manager from holding and calling into a cleared model.
        // Nulling both lets a later getFeedItems register again.
        if(_broadcastReceiver != null && _localBroadcastManager != null) {
            _localBroadcastManager.unregisterReceiver(_broadcastReceiver);
            _broadcastReceiver = null;
            _localBroadcastManager = null;
        }
    }

    /**
     * Gets a list of subjects containing feed items for a user context
     * @param context The context to get the feed for
     * @param userContext The user context to get feed items for
     * @return A live data where feed items are set when they are retrieved
     */
    public LiveData<List<Subject>> getFeedItems(Context context, UserContext userContext) {
        // The receiver is registered once per model and captures the userContext of that first
        // call. Later calls with another user context still refresh with the first one.
        if(_broadcastReceiver == null) {
            _broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context invalidationContext, Intent intent) {
                    // An observed feed reloads now. Otherwise the reload waits for onActive, so no
                    // request runs while nothing is shown.
                    if (_subjects != null && _subjects.hasActiveObservers()) {
                        // If this item is being viewed, go ahead and refresh it. It will take care of clearing as needed.
                        loadFeedItems(invalidationContext, userContext, new DefaultFeedProvider());
                    } else {
                        // If this item isn't being viewed, mark it as dirty and refresh when someone starts connecting to it.
                        _subjectsDirty = true;
                        // Set these two values so we can perform the refresh in onActive easily. We don't have the needed information there.
                        _dirtyUserContext = userContext;
                        _dirtyContext = invalidationContext;
                    }
                }
            };
            _localBroadcastManager = LocalBroadcastManager.getInstance(context);
            _localBroadcastManager.registerReceiver(_broadcastReceiver, new IntentFilter(FEED_INVALIDATED));
        }
        return getFeedItems(context, userContext, new DefaultFeedProvider());
    }

    @Override
    public void onActive() {
        // Called through ListMutableLiveData's active listener. It reloads only if an invalidation
        // was missed while inactive.
        if(_subjectsDirty) {
            // If we had changes that we missed while inactive, clear and reload on activation.
            loadFeedItems(_dirtyContext, _dirtyUserContext, new DefaultFeedProvider());
        }
    }

    /**
     * Allows getting the feed items from a custom source.
     * @param context The context to get the feed for
     * @param userContext The user context to get feed items for
     * @param feedViewModelDataProvider A feed view model data provider that will provide data for this LiveModel.
     * @return A live data where items will be set when retrieved
     */
    public LiveData<List<Subject>> getFeedItems(Context context, UserContext userContext, IFeedViewModelDataProvider feedViewModelDataProvider) {
        // Only the first call creates the live data and starts a load. Later calls return the same
        // instance and ignore the passed provider.
        if(_subjects == null) {
            _subjects = new ListMutableLiveData<>(this);
            loadFeedItems(context, userContext, feedViewModelDataProvider);
        }
        return _subjects;
    }

    /**
     * Sets the given subjects to the live data and triggers the Explore More Audit if appropriate.
     * @param subjects Feed subjects for this person
     */
    public void setFeedSubjects(List<Subject> subjects){
        if(_subjects == null){
            _subjects = new ListMutableLiveData<>(this);
        }
        // Reordering happens on every set, so a change of selected person reorders the feed
        // without reloading it.
        List<Subject> reorderedSubjects = reorderSubjects(_selectedPerson, _defaultPersonOrder, subjects);
        _subjects.setValue(reorderedSubjects);

        // Audits only after a successful load with at least one subject, so error subjects from a
        // failed or canceled load never trigger it. After reordering, the first subject is the
        // selected person's.
        if(_subjects.getValue().size() > 0 && _loadingStatus == LoadingStatus.SUCCESS){
            IFeedViewModelDataProvider provider = new DefaultFeedProvider();
            provider.tryAuditExploreMoreViewed(_selectedPerson, _subjects.getValue().get(0).getExploreMoreItem());
        }
    }

    /**
     * Orders subjects by defaultPersonOrder, appends unmatched ones, then moves the selected
     * person's subject to the front. Matching ignores case and takes one subject per person, and
     * the passed list is modified in place. Example: order A, B, C with subjects C, X, A and
     * selected C gives matched A, C, then X; moving C first gives C, A, X. With a null selected
     * person or order, the list is returned unchanged.
     */
    public static List<Subject> reorderSubjects(IPEPerson selectedPerson, List<IPEPerson> defaultPersonOrder, List<Subject> subjects) {
        if (selectedPerson != null && defaultPersonOrder != null) {
            List<Subject> orderedSubjects = new ArrayList<>();

            for (IPEPerson person : defaultPersonOrder){
                for (Subject subject : subjects){
                    if(subject.getAccountId() != null && subject.getAccountId().equalsIgnoreCase(person.getIdentifier())){
                        orderedSubjects.add(subject);
                        // Removing inside the for-each only works because the loop breaks right
                        // after it.
                        subjects.remove(subject);
                        break;
                    }
                }
            }
            if(subjects.size() > 0){
                // Subjects not matched to any person (such as errors without accountIds) are added last
                orderedSubjects.addAll(subjects);
            }
            int indexOfSelectedSubject = -1;
            for (int i = 0; i < orderedSubjects.size(); i++){
                if (orderedSubjects.get(i).getAccountId() != null && orderedSubjects.get(i).getAccountId().equalsIgnoreCase(selectedPerson.getIdentifier())){
                    indexOfSelectedSubject = i;
                    break;
                }
            }

            // Selected subject is front and center.
            if(indexOfSelectedSubject > 0) {
                Subject selectedSubject = orderedSubjects.get(indexOfSelectedSubject);
                orderedSubjects.remove(indexOfSelectedSubject);
                orderedSubjects.add(0, selectedSubject);
            }

            return orderedSubjects;
        }
        return subjects;
    }

    public List<PEOrganizationInfo> getFailedOrgs(){
        return _failedOrgs;
    }

    public void setDismissedH2GErrorBanner(boolean dismissed){
        _dismissedH2GErrorBanner = dismissed;
    }

    public boolean getDismissedH2GErrorBanner(){
        return _dismissedH2GErrorBanner;
    }

    public void setSelectedPerson(IPEPerson selectedPerson, List<IPEPerson> defaultPersonOrder) {
        if(_selectedPerson != null && selectedPerson != null &&
                TextUtils.equals(_selectedPerson.getIdentifier(), selectedPerson.getIdentifier())){
            // The person hasn't changed.
            return;
        }

        _selectedPerson = selectedPerson;
        _defaultPersonOrder = defaultPersonOrder;

        // Reapplies the ordering to the current subjects so the new selection moves to the front.
        if(_subjects != null && _subjects.getValue() != null) {
            setFeedSubjects(_subjects.getValue());
        }
    }

    public IPEPerson getSelectedPerson() {
        return _selectedPerson;
    }

    /**
     * Removes an item from the list of items.
     * @param feedItem The item to remove
     * @param dismissUrl The URL to call to mark the item as dismissed on MyChart
     */
    public void removeItem(@Nullable FeedItem feedItem, @Nullable String dismissUrl) {
        if (feedItem == null || _subjects == null || _subjects.getValue() == null) {
            return;
        }
        Subject matchingSubject = null;
        for (Subject subject : _subjects.getValue()) {
            // The item is removed from the subject's own list in place, without setting a new
            // value on the live data. Only the first subject holding it is changed.
            if (subject.getFeedItems() != null && subject.getFeedItems().remove(feedItem)) {
                matchingSubject = subject;
                break;
            }
        }
        if (matchingSubject == null) {
            return;
        }

        // List observers are told directly so they can react to a single removal instead of a
        // whole new list.
        for (WeakReference<IListObserver> observerRef : _subjects.getListObservers()) {
            IListObserver itemRemoveObserver = observerRef.get();
            if (itemRemoveObserver != null) {
                itemRemoveObserver.onListItemRemoved(_subjects.getValue(), feedItem);
            }
        }

        // A blank URL only removes the item locally.
        if (!StringUtils.isNullOrWhiteSpace(dismissUrl)) {
            IPEPerson person = matchingSubject.getPersonForAccountId(ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), ContextProvider.get().getContext().getUsers().get(0)));
            dismissFeedItem(person, feedItem, dismissUrl, new DefaultFeedProvider());
        }
    }

    private void dismissFeedItem(IPEPerson person, @NonNull FeedItem feedItem, @NonNull String dismissUrl,
                                 @NonNull IFeedViewModelDataProvider feedViewModelDataProvider) {
        // Topic 701 is handled locally by suppressing the secondary login alert
        if (feedItem.getTopicId() == 701) {
            IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (componentAPI != null) {
                componentAPI.setPreventSecondaryLoginAlert();
            }
        } else {
            // Both outcomes are ignored; the item is already gone from the local list either way.
            feedViewModelDataProvider.dismissFeedItem(person, dismissUrl, new OnWebServiceCompleteListener<DismissFeedItemResponse>() {
                @Override
                public void onWebServiceComplete(DismissFeedItemResponse response) {
                }
            }, new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException exception) {

                }
            });
        }
    }

    private GetItemFeedRequest getFeedRequest(Context context, UserContext userContext) {
        // Without the MyChartRef component, no secondary login method is offered and the CSN stays
        // null.
        List<IMyChartRefComponentAPI.SecondaryLoginMethod> availableTypes = new ArrayList<>();
        String monitoredAppointmentCSN = null;
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI != null) {
            availableTypes = componentAPI.getAvailableSecondaryLoginMethodsToSetUp(context);
            monitoredAppointmentCSN = componentAPI.getMonitoredAppointmentCSN(context);
        }

        String myChartNowContexts = "";
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowComponentAPI != null) {
            // Contexts are sent comma-separated, so a and b become "a,b". The value stays an empty
            // string when the component is absent.
            myChartNowContexts = TextUtils.join(",", myChartNowComponentAPI.getMyChartNowAvailableContexts());
        }

        String org = "";
        if (userContext != null && userContext.getOrganization() != null) {
            org = userContext.getOrganization().getWebsiteName();
        }

        return new GetItemFeedRequest(
                context
                , availableTypes.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE)
                , availableTypes.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.FINGERPRINT)
                , myChartNowContexts
                , org
                , monitoredAppointmentCSN
        );
    }

    /**
     * A call while a load is running is dropped and leaves any dirty flag set.
     */
    private void loadFeedItems(Context context, final UserContext userContext, final IFeedViewModelDataProvider dataProvider) {
        // Currently loading, stop here.
        if(_loadingStatus == LoadingStatus.LOADING) {
            return;
        }
        // Clear any pending refresh since we're loading now.
        _subjectsDirty = false;
        _dirtyUserContext = null;
        _dirtyContext = null;

        _loadingStatus = LoadingStatus.LOADING;
        // The list is emptied before the request so observers show no stale items while loading.
        _subjects.setValue(new LinkedList<Subject>());
        GetItemFeedRequest itemFeed = getFeedRequest(context, userContext);
        dataProvider.loadData(userContext, itemFeed,
                new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                    @Override
                    public void onWebServiceComplete(GetMixedItemFeedResponse response) {
                        // forceFailure sets CANCELED, so a response arriving after it is dropped
                        // and the error item stays.
                        if (_loadingStatus == LoadingStatus.CANCELED) {
                            return;
                        }

                        _loadingStatus = LoadingStatus.SUCCESS;
                        List<Subject> subjects = response.getSubjects();
                        if(subjects != null) {
                            // Walks backward so removing an entry doesn't shift the entries still
                            // to be checked.
                            for (int i = subjects.size() - 1; i >= 0; i--) {
                                if (subjects.get(i) == null) {
                                    subjects.remove(i);
                                } else {
                                    for (int j = subjects.get(i).getFeedItems().size() - 1; j >= 0; j--) {
                                        if (subjects.get(i).getFeedItems().get(j) == null) {
                                            subjects.get(i).getFeedItems().remove(j);
                                        }
                                    }
                                }
                            }
                        } else {
                            subjects = new ArrayList<>(); // this just prevents a null pointer exception in setFeedSubjects by substituting an empty array, it will never be seen by the user
                        }
                        setFeedSubjects(subjects);
                    }
                },
                new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException exception) {
                        if (_loadingStatus == LoadingStatus.CANCELED) {
                            return;
                        }

                        _loadingStatus = LoadingStatus.FAILURE;
                        if(exception != null && exception.getSourceException() != null) {
                            exception.getSourceException().printStackTrace();
                        }
                        showFeedErrorItem();
                    }
                }, new IOnFailedOrgsListener() {
                    @Override
                    public void onFailedOrgs(List<PEOrganizationInfo> failedOrgsList) {
                        if (_loadingStatus == LoadingStatus.CANCELED) {
                            return;
                        }
                        //If a new org has failed, or either list is missing, reset the H2G Banner Button Status.
                        boolean reset = false;
                        // Example: previous failures A and new failures A, B resets the banner,
                        // while new failures A alone keep it dismissed. A null list on either side
                        // always resets it.
                        if(failedOrgsList != null && _failedOrgs != null){
                            for (PEOrganizationInfo newFailedOrg: failedOrgsList){
                                boolean found = false;
                                for (PEOrganizationInfo existingFailedOrg: _failedOrgs){
                                    if (existingFailedOrg.getOrganizationID().equals(newFailedOrg.getOrganizationID())){
                                        found = true;
                                    }
                                }
                                if (!found){
                                    reset = true;
                                    break;
                                }
                            }
                        } else {
                            reset = true;
                        }

                        if (reset) {
                            _dismissedH2GErrorBanner = false;
                        }
                        // Stored whether or not the banner was reset, so the next load compares
                        // against this list.
                        _failedOrgs = failedOrgsList;
                    }
                });
    }

    /**
     * Cancels loading and shows the feed error item.
     */
    public void forceFailure() {
        // CANCELED makes the pending callbacks of the current load return early. A later
        // loadFeedItems still runs, since only LOADING blocks it.
        _loadingStatus = LoadingStatus.CANCELED;
        showFeedErrorItem();
    }

    private void showFeedErrorItem() {
        List<FeedItem> errorFeedItems = new ArrayList<>();
        errorFeedItems.add(new ErrorFeedItem());
        // The null account id places this subject after matched ones when reordering.
        Subject errorSubject = new Subject(null, errorFeedItems);
        List<Subject> errorSubjects = new ArrayList<>();
        errorSubjects.add(errorSubject);
        setFeedSubjects(errorSubjects);
    }

    /**
     * Protocol to fetch data for a feed view model.
     */
    public interface IFeedViewModelDataProvider {
        void loadData(UserContext userContext, GetItemFeedRequest itemFeed,
                      OnWebServiceCompleteListener<GetMixedItemFeedResponse> onWebServiceCompleteListener,
                      OnWebServiceErrorListener onWebServiceErrorListener,
                      IOnFailedOrgsListener failedOrgsListener);
        void dismissFeedItem(IPEPerson person, @NonNull String dismissUrl,
                             @NonNull OnWebServiceCompleteListener<DismissFeedItemResponse> listener,
                             @NonNull OnWebServiceErrorListener errorListener);
        void tryAuditExploreMoreViewed(IPEPerson person, @Nullable ExploreMoreGroupItem exploreMoreGroupItem);
    }

    /**
     * Observer that notifies that an item in the list was removed.
     */
    public interface IListObserver<T, I> extends Observer<T> {
        /**
         * Notifies this observer that an item was removed from the list.
         * @param list The list, after the item has been removed.
         * @param removedItem The item that was removed.
         */
        void onListItemRemoved(T list, I removedItem);
    }

    /**
     * Listens to the failed organizations when they are received from the web service, provides the list asynchronously because we don't get the service back until later.
     */
    public interface IOnFailedOrgsListener {
        /**
         * Notifies this listener that the failed orgs list has been retrieved and sets the failed orgs.
         * @param failedOrgsList The list of failed orgs.
         */
        void onFailedOrgs(List<PEOrganizationInfo> failedOrgsList);
    }

    /**
     * Fetches the feed, dismisses items and audits Explore More through the generated web service
     * APIs.
     */
    private class DefaultFeedProvider implements IFeedViewModelDataProvider {
        /**
         * Default implementation to get the item feed from the MyChart server
         * @param userContext The user context to get the item feed for
         * @param itemFeed The web service request.
         * @param onWebServiceCompleteListener The listener for when the item feed comes back
         * @param onWebServiceErrorListener The listener for when the item feed fails
         * @param failedOrgsListener Listens to when the failed orgs list is retrieved.
         */
        public void loadData(UserContext userContext, GetItemFeedRequest itemFeed,
                          OnWebServiceCompleteListener<GetMixedItemFeedResponse> onWebServiceCompleteListener,
                          OnWebServiceErrorListener onWebServiceErrorListener,
                          IOnFailedOrgsListener failedOrgsListener) {
            if(userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                final WebService<GetMixedItemFeedResponse> getItemFeedWebService = (WebService<GetMixedItemFeedResponse>) GeneratedFeedWebServiceAPI.getApi().getMixedItemFeed(userContext, itemFeed);
                getItemFeedWebService
                        .setCompleteListener(new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                            @Override
                            public void onWebServiceComplete(GetMixedItemFeedResponse response) {
                                // Failed orgs are stored before the subjects are published, so
                                // observers reacting to the new subjects see the matching
                                // getFailedOrgs.
                                failedOrgsListener.onFailedOrgs(getItemFeedWebService.getFailedOrganizations());
                                onWebServiceCompleteListener.onWebServiceComplete(response);
                            }
                        })
                        .setErrorListener(onWebServiceErrorListener)
                        .run();
            } else {
                // With the home page feature off, the error listener gets a null exception.
                // FeedLiveModel's listener checks for null before logging.
                onWebServiceErrorListener.onWebServiceError(null);
            }
        }

        /**
         * Attempts to dismiss the feed item for the given person, using the passed in dismissUrl. Assumes
         * that the dismissUrl is valid for the given person.
         * @param person The person for which the feed item is being dismissed
         * @param dismissUrl The URL to hit for dismissing the feed item
         * @param onWebServiceCompleteListener The listener for when the web service call completes
         * @param onWebServiceErrorListener The listener for when the web service call errors out
         */
        @Override
        public void dismissFeedItem(IPEPerson person, @NonNull String dismissUrl,
                                    @NonNull OnWebServiceCompleteListener<DismissFeedItemResponse> onWebServiceCompleteListener,
                                    @NonNull OnWebServiceErrorListener onWebServiceErrorListener) {
            UserContext userContext = ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), ContextProvider.get().getContext().getUsers().get(0));
            if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                // A patient is dismissed in that patient's context; any other person uses the
                // first user's context.
                if(person instanceof IPEPatient) {
                    userContext = ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient)person);
                }
                String endpoint = dismissUrl.startsWith("epichttp://") ? dismissUrl.substring("epichttp://".length()) : "";
                WebService<DismissFeedItemResponse> service = (WebService<DismissFeedItemResponse>) GeneratedFeedWebServiceAPI.getApi().dismissFeedItem(userContext, endpoint);
                service.setCompleteListener(onWebServiceCompleteListener).setErrorListener(onWebServiceErrorListener).run();
            }
        }

        /**
         * Default implementation detecting whether the user viewed the Explore More Action Item and triggering the audit
         * @param person The person for which the Explore More Action Item was viewed.
         * @param exploreMoreGroupItem The Explore More Item containing the advocate actions. If null, nothing is audited.
         */
        public void tryAuditExploreMoreViewed(IPEPerson person, @Nullable ExploreMoreGroupItem exploreMoreGroupItem){
            if(person == null || exploreMoreGroupItem == null){
                //Nothing to audit until both are set.
                return;
            }
            OrganizationContext organizationContext = ContextProvider.get().getContext();
            if (organizationContext == null
                    || organizationContext.getOrganization() == null
                    || organizationContext.getUsers() == null
                    || organizationContext.getUsers().size() <= 0
            ) {
                return; // No context to get called for.
            }
            UserContext nppContext = ContextProvider.get().getContext(organizationContext.getOrganization(), ContextProvider.get().getContext().getUsers().get(0));
            if(nppContext != null && nppContext.getOrganization() != null && nppContext.getOrganization().isFeatureAvailable(SupportedFeature.EXPLORE_MORE_AUDITING)){
                ArrayList<String> advocateActionIds = new ArrayList<>();
                // Only non-blank encrypted CCT ids are sent.
                for(ExploreMoreItem advocateAction: exploreMoreGroupItem.getExploreMoreItems()) {
                    if(!StringUtils.isNullOrWhiteSpace(advocateAction.getEncryptedCctId())) {
                        advocateActionIds.add(advocateAction.getEncryptedCctId());
                    }
                }
                AuditExploreMoreViewRequest request = new AuditExploreMoreViewRequest(advocateActionIds);
                // Users are audited through the Npp call. Any other person is cast to IPEPatient,
                // so it must be one.
                if(person instanceof IPEUser) {
                    GeneratedExploreMoreWebServiceAPI.getApi().AuditExploreMoreViewNpp(nppContext, request).run();
                } else {
                    PatientContext onBehalfOfPersonContext = ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), nppContext.getUser(), (IPEPatient)person);
                    GeneratedExploreMoreWebServiceAPI.getApi().AuditExploreMoreView(onBehalfOfPersonContext, request).run();
                }
            }
        }
    }
}
