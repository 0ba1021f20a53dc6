/*
 * View model that loads home-page menu groups and shortcut items and publishes them as LiveData
 * maps keyed by person identifier. The first getter call creates both LiveData objects and starts
 * one load through the provider. Later calls return the same objects and start no load unless
 * reload is true. A successful load stores the titles, filters items by application keys, appends
 * an extra group on internal builds and publishes both maps. A failed load publishes empty maps. A
 * local broadcast with RELOAD_MENU reloads through the default provider until onCleared
 * unregisters the receiver.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.LiveModel;
import com.brivitra.patientengagement.homepage.menu.IFeature;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenusLiveModel extends LiveModel {

    /**
     * Sending a local broadcast with this action reloads the menus for the user context captured
     * when the receiver was registered.
     */
    public static final String RELOAD_MENU = "MenuLiveModel.Reload_Menu";

    /**
     * Supplies the menus response from a source other than the built-in web service call. Exactly
     * one of the two listeners is expected to be called.
     */
    public interface IMenuViewModelDataProvider {
        void loadData(UserContext context, OnWebServiceCompleteListener<GetMenusResponse> completeListener, OnWebServiceErrorListener errorListener);
    }

    private LocalBroadcastManager _localBroadcastManager;
    private BroadcastReceiver _broadcastReceiver;
    private MutableLiveData<Map<String, MenuGroup[]>> _menus;
    private MutableLiveData<Map<String, MenuItem[]>> _quickLinkMenus;
    /**
     * A plain map, not LiveData, so nothing is notified when it changes. It is set before the
     * menus are published.
     */
    private Map<String, String> _menuTitles;

    @Override
    protected void onCleared(){
        super.onCleared();
        // Unregisters only once. Nulling both fields makes any later call a no-op.
        if(_broadcastReceiver!=null&&_localBroadcastManager!=null){
            _localBroadcastManager.unregisterReceiver(_broadcastReceiver);
            _broadcastReceiver=null;
            _localBroadcastManager=null;
        }
    }

    public LiveData<Map<String, MenuGroup[]>> getMenus(UserContext context, final IMenuViewModelDataProvider provider) {
        // Passing a null Context skips receiver registration, so the overloads that take a
        // provider never react to RELOAD_MENU.
        initMenus(null, context, provider, false);
        return _menus;
    }

    public LiveData<Map<String, MenuGroup[]>> getMenus(Context context, final UserContext userContext) {
        initMenus(context, userContext, new DefaultMenuProvider(), false);
        return _menus;
    }

    public LiveData<Map<String, MenuItem[]>> getQuickLinkMenus(UserContext context, final IMenuViewModelDataProvider provider) {
        initMenus(null, context, provider, false);
        return _quickLinkMenus;
    }

    public LiveData<Map<String, MenuItem[]>> getQuickLinkMenus(Context context, final UserContext userContext) {
        initMenus(context, userContext, new DefaultMenuProvider(), false);
        return _quickLinkMenus;
    }

    public LiveData<Map<String, MenuItem[]>> getQuickLinkMenus(Context context, final UserContext userContext, boolean reload) {
        initMenus(context, userContext, new DefaultMenuProvider(), reload);
        return _quickLinkMenus;
    }

    private void initMenus(Context context, UserContext userContext, final IMenuViewModelDataProvider provider, boolean reload) {
        // Registered at most once per model. The receiver keeps the userContext from this first
        // call, and contexts passed in later calls are not used by it.
        if(context!=null&&_broadcastReceiver==null){
            _broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadMenus(userContext,new DefaultMenuProvider());
                }
            };

            _localBroadcastManager=LocalBroadcastManager.getInstance(context);
            _localBroadcastManager.registerReceiver(_broadcastReceiver,new IntentFilter(RELOAD_MENU));
        }
        // Both LiveData objects are created together, so the first call to any getter loads menus
        // and shortcut items in one request.
        if (_menus == null) {
            _menus = new MutableLiveData<>();
            _quickLinkMenus = new MutableLiveData<>();
            loadMenus(userContext, provider);
        }else if(reload){
            loadMenus(userContext,provider);
        }
    }

    public void setMenus(Map<String, MenuGroup[]> menus){
        if(_menus==null){
            _menus = new MutableLiveData<>();
        }
        // The caller's map is changed in place. The extra group is appended before filtering, so
        // its items are filtered too.
        addExtraItemsForInternalBuilds(menus);
        for (String personId : menus.keySet()) {
            MenuGroup menuGroups[] = menus.get(personId);
            for (MenuGroup group: menuGroups) {
                group.filterMenuItems(getApplicationKeys());
            }
        }

        // HomePageComponentAPI receives the filtered map before observers are notified.
        HomePageComponentAPI.setStaticMenus(menus);
        _menus.setValue(menus);
    }

    public void setQuickLinkMenus(Map<String, MenuItem[]> quickLinkMenus) {
        if(_quickLinkMenus==null){
            _quickLinkMenus = new MutableLiveData<>();
        }
        // Results go into a new map, so the input is not changed. A person whose value is null
        // gets no key here, so getQuickLinks returns null for them.
        Map<String, MenuItem[]> menusQuickLink = new HashMap<>();
        for (String personId : quickLinkMenus.keySet()) {
            if (quickLinkMenus.get(personId) != null) {
                menusQuickLink.put(personId, MenuGroup.filterMenuItems(getApplicationKeys(), quickLinkMenus.get(personId)));
            }
        }
        _quickLinkMenus.setValue(menusQuickLink);
    }

    /**
     * Returns two fixed names plus the application component's key when it is present and not
     * blank. With key "X" the list has three entries; without a component it has two.
     */
    public List<String> getApplicationKeys() {
        List<String> retList = new ArrayList<>();
        retList.add("MYCHART");
        retList.add("MYCHART ANDROID");
        String appkey = null;
        IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComponentAPI != null) {
            appkey = appComponentAPI.getApplicationKey();
        }
        if (!StringUtils.isNullOrWhiteSpace(appkey)) {
            retList.add(appkey);
        }

        return retList;
    }

    private void loadMenus(UserContext context, IMenuViewModelDataProvider provider) {
        _loadingStatus = LoadingStatus.LOADING;
        provider.loadData(context, new OnWebServiceCompleteListener<GetMenusResponse>() {
            @Override
            public void onWebServiceComplete(GetMenusResponse response) {
                _loadingStatus = LoadingStatus.SUCCESS;
                // Titles are stored before setMenus publishes, so observers notified by that
                // publish already see the matching titles.
                _menuTitles = response.getKeyedMenuTitles();
                Map<String, MenuGroup[]> menusFound = response.getKeyedMenus();
                setMenus(menusFound != null ? menusFound : new HashMap<String, MenuGroup[]>());
                Map<String, MenuItem[]> quickLinkMenusFound = response.getKeyedQuickLinkMenus();
                setQuickLinkMenus(quickLinkMenusFound != null ? quickLinkMenusFound : new HashMap<String, MenuItem[]>());
                onMenuLoadSucceeded();
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                // The error can be null, because DefaultMenuProvider reports a missing home-page
                // feature by passing null.
                if (error != null && error.getSourceException() != null) {
                    error.getSourceException().printStackTrace();
                }
                _loadingStatus = LoadingStatus.FAILURE;
                // Even on failure both LiveData objects get a value (empty maps), so observers are
                // notified.
                setMenus(new HashMap<String, MenuGroup[]>());
                setQuickLinkMenus(new HashMap<String, MenuItem[]>());
                onMenuLoadFailed();
            }
        });
    }

    /**
     * On internal builds, each person's array grows by one group, getMenuForInternalBuilds, at the
     * end: 3 groups become 4. Null arrays are skipped. Putting a new value for a key that already
     * exists does not change the map's structure, which lets the loop replace values while
     * iterating keySet.
     */
    public static void addExtraItemsForInternalBuilds(Map<String, MenuGroup[]> menus) {
        IApplicationComponentAPI appComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComponent != null && appComponent.isInternalBuild()) {
            for (String key: menus.keySet()) {
                MenuGroup[] menuGroups = menus.get(key);
                if (menuGroups == null) {
                    continue;
                }

                MenuGroup[] newMenuGroups = new MenuGroup[menuGroups.length + 1];
                for (int i = 0; i < menuGroups.length; i++) {
                    newMenuGroups[i] = menuGroups[i];
                }

                newMenuGroups[newMenuGroups.length-1] = MenuGroup.getMenuForInternalBuilds();
                menus.put(key, newMenuGroups);
            }
        }
    }

    /**
     * Searches this person's groups in order and returns the first item whose id equals featureId.
     * It returns null when menus are not loaded, the person has no entry, or no item matches.
     */
    public IFeature getFeature(String featureId, IPEPerson person) {
        if (_menus != null && _menus.getValue() != null && featureId != null && person != null && _menus.getValue().containsKey(person.getIdentifier())) {
            MenuGroup[] menuGroups = _menus.getValue().get(person.getIdentifier());
            for (MenuGroup group: menuGroups) {
                for (MenuItem item: group.getMenuItems()) {
                    if (item.getId().equals(featureId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }



    /**
     * Returns null when shortcuts are not loaded or this person has no entry.
     */
    public MenuItem[] getQuickLinks(String personId) {
        if (_quickLinkMenus != null && _quickLinkMenus.getValue() != null && personId != null && _quickLinkMenus.getValue().containsKey(personId)) {
            return _quickLinkMenus.getValue().get(personId);
        }
        return null;
    }

    /**
     * Empty hooks for subclasses. Both run after menus and shortcut items have been published.
     */
    public void onMenuLoadFailed() {

    }

    public void onMenuLoadSucceeded() {

    }

    public Map<String,String> getMenuTitles(){
        return _menuTitles;
    }

    /**
     * An inner class, not a static one, because it uses getApplicationKeys. When the organization
     * is missing or lacks the home-page feature, it reports a null error without any network call.
     * Otherwise it requests 4 shortcut buttons.
     */
    private class DefaultMenuProvider implements IMenuViewModelDataProvider {
        @Override
        public void loadData(UserContext context, OnWebServiceCompleteListener<GetMenusResponse> completeListener, OnWebServiceErrorListener errorListener) {
            if (context.getOrganization() != null && context.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                GeneratedMenuWebServiceAPI.getApi().getMenus(context, 4, getApplicationKeys())
                        .setCompleteListener(completeListener)
                        .setErrorListener(errorListener)
                        .run();
            }else{
                errorListener.onWebServiceError(null);
            }
        }
    }
}
