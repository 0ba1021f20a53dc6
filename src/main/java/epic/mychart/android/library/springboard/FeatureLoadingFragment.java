/*
 * Fetches the signed-in user's custom features, downloads their images, and hands the finished
 * list to the host activity through IOnFeaturesLoadedListener. The fragment is retained, so one
 * object and its fields survive configuration changes. onCreate starts the service request at most
 * once per object. onGetFeatures filters the response and starts image loading. The listener is
 * told either at once, when the image loader is already complete, or later from
 * onImageLoadingComplete. The list and the loaded flag are also saved to the bundle, so a
 * recreated fragment can replay the result instead of downloading again.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.utilities.CustomFeatureImageLoader;
import epic.mychart.android.library.utilities.GenericUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that handles downloading custom buttons and their images
 */
public class FeatureLoadingFragment extends MyChartFragment implements CustomFeatureService.IOnGetFeatures, CustomFeatureImageLoader.FeatureImageListener
{
    /**
     * Bundle keys that onSaveInstanceState writes and restoreState reads back.
     */
    private static final String STATE_FEATURES = ".springboard.WPFeatureLoadingFragment#_features";
    private static final String STATE_DIDLOAD = ".springboard.WPFeatureLoadingFragment#_didLoadCustomFeatures";

    public static FeatureLoadingFragment newInstance()
    {
        final FeatureLoadingFragment fragment = new FeatureLoadingFragment();
        // Keeping the same object across configuration changes preserves _didStartCustomFeatures,
        // so an in-flight request is not started again.
        fragment.setRetainInstance(true);
        return fragment;
    }

    // Handles custom feature image downloads
    private CustomFeatureImageLoader _customFeatureImageLoader = new CustomFeatureImageLoader(this);

    // The custom features
    private ArrayList<CustomFeature> _features = new ArrayList<>(0);

    // Tracks whether custom features were loaded before restoring fragment state (e.g. screen rotation)
    private boolean _didLoadCustomFeatures = false;

    // Tracks whether we've started downloading custom features.  Reset and downloading started when Android destroys this
    // object.  Prevents downloading after screen rotation when Android kept this object.
    private boolean _didStartCustomFeatures = false;

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        // Every later result goes through _listener, so the host activity has to implement the
        // listener interface.
        if (context instanceof IOnFeaturesLoadedListener) {
            _listener = (IOnFeaturesLoadedListener)context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + IOnFeaturesLoadedListener.class.getName());
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment stops referencing the activity it was attached to.
        _listener = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving both values lets a recreated fragment skip the download: restoreState sets the
        // flag, and onCreate then replays onGetFeatures(null).
        outState.putParcelableArrayList(STATE_FEATURES, _features);
        outState.putBoolean(STATE_DIDLOAD, _didLoadCustomFeatures);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When logged out nothing is restored or fetched, and the listener is not notified from
        // here.
        if (GenericUtil.isLoggedIn()) {
            restoreState(savedInstanceState);

            // A fresh object starts the request. A restored, already-loaded one replays the saved
            // list. A started but unfinished one waits for callbacks already pending.
            if (!_didStartCustomFeatures && !_didLoadCustomFeatures) {
                CustomFeatureService.getCustomFeatures(this);
                _didStartCustomFeatures = true;
            } else if (_didLoadCustomFeatures) {
                // A null response makes onGetFeatures keep the restored _features and go straight
                // to the completion check.
                onGetFeatures(null);
            }
        }
    }

    private void restoreState(final Bundle savedInstanceState)
    {
        // An empty bundle is treated the same as no saved state, leaving the defaults in place.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            // The list is cleared first, so restored features replace the current list instead of
            // being appended to it.
            _features.clear();
            final ArrayList<CustomFeature> features = savedInstanceState.getParcelableArrayList(STATE_FEATURES);
            _features.addAll(features);
            _didLoadCustomFeatures = savedInstanceState.getBoolean(STATE_DIDLOAD);
        }
    }

    /**
     * Retrieves the list of custom features
     */
    public ArrayList<? extends ICustomFeature> getFeatures()
    {
        // Returns the live list rather than a copy, so it reflects later reloads.
        return _features;
    }

    /**
     * Returns whether the custom features have been loaded.
     *
     * @return Returns true if the fragment loaded custom features, false otherwise.
     */
    public boolean didLoadCustomFeatures()
    {
        return _didLoadCustomFeatures;
    }

    @Override
    public void onGetFeatures(final ObjectList<CustomFeature> response)
    {
        // A null response, as passed from onCreate on restore, leaves _features untouched.
        if (response != null) {
            _features.clear();
            // Only features that pass filterFeatures are kept, and images are requested for those
            // alone.
            _features.addAll(CustomFeature.filterFeatures(response.getObjectList()));
            addCustomFeatureImages(_features);
        }

        onFeaturesAndLinksLoaded();
    }

    private void onFeaturesAndLinksLoaded()
    {
        // While image downloads are pending, notification is deferred to onImageLoadingComplete.
        if (_customFeatureImageLoader.isImageLoadingComplete()) {
            _didLoadCustomFeatures = true;
            _listener.onFeaturesLoaded(_features);
        }
    }

    private void addCustomFeatureImages(final ArrayList<CustomFeature> features)
    {
        _customFeatureImageLoader.loadImages(getContext(), features);
    }

    @Override
    public void onFailGetFeatures(final CallInformation callInfo)
    {
        Toast.makeText(getContext(), R.string.wp_main_customfeatureserror, Toast.LENGTH_LONG).show();
        // The host receives whatever _features holds, possibly an empty list.
        // _didLoadCustomFeatures stays false, so a recreated fragment will request again.
        _listener.onFeaturesLoaded(_features); // notify activity that the retrieval process has finished
    }

    @Override
    public boolean isFinishing()
    {
        // Lets the image loader ask whether the host activity is finishing.
        return getActivity().isFinishing();
    }

    @Override
    public void onImageLoadingComplete()
    {
        // Has the same effect as the complete branch of onFeaturesAndLinksLoaded, so the saved
        // state marks the load as done.
        _didLoadCustomFeatures = true;
        _listener.onFeaturesLoaded(_features);
    }

    public void setDidLoadCustomFeatures(boolean didLoadCustomFeatures)
    {
        // The flag is read only in onCreate and written to saved state, so changing it decides
        // whether a recreated fragment replays or fetches again.
        _didLoadCustomFeatures = didLoadCustomFeatures;
    }

    // Interface for activity
    private IOnFeaturesLoadedListener _listener;

    /**
     * The list passed is the fragment's own _features, not a copy.
     */
    public interface IOnFeaturesLoadedListener
    {
        void onFeaturesLoaded(List<? extends ICustomFeature> customFeatures);
    }
}
