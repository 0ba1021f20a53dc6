/*
 * Hosts one component fragment inside another fragment's view by rebuilding it from a class and an
 * arguments bundle kept in this fragment's own arguments. newInstance packs those two values.
 * onCreateView unpacks them through getHostedFragment and adds the child to wp_component_frame
 * through the child fragment manager. Later navigation swaps or pops children in that same frame
 * under one shared tag, or leaves this host for ComponentActivity or ComponentPopupActivity.
 */
package epic.mychart.android.library.components;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;

/**
 * A basic fragment wrapper to launch component fragments as child fragments.
 */
public class ComponentFragment extends Fragment implements IComponentHost {
    private static final String KEY_FRAGMENT_ARGUMENTS = "fragmentArguments";
    private static final String KEY_FRAGMENT_CLASS_NAME = "fragmentClassName";
    private static final String FRAGMENT_TAG = "fragmentTag";

    private boolean _isTransitioning = false;

    /**
     * Factory method constructor to create a new ComponentFragment.
     * 
     * @param fragment The hosted fragment that will be shown by this component.
     * @return The new ComponentFragment hosting the provided fragment.
     */
    public static Fragment newInstance(Fragment fragment) {
        Fragment fragmentToLaunch = new ComponentFragment();
        Bundle arguments = new Bundle();
        // Only the class and arguments of the given fragment are kept, and the passed instance is
        // never added. getHostedFragment later builds a fresh one, so any state set on the
        // original outside its arguments is not carried over.
        arguments.putBundle(KEY_FRAGMENT_ARGUMENTS, fragment.getArguments());
        arguments.putSerializable(KEY_FRAGMENT_CLASS_NAME, fragment.getClass());
        fragmentToLaunch.setArguments(arguments);

        return fragmentToLaunch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mainView = (ViewGroup)inflater.inflate(R.layout.wp_com_component_fragment, container, false);

        //Attempt to set fragment again, in case it wasn't before
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // After a configuration change the child manager restores the previous child under the
        // tag, so it is reused and the transaction stays empty. A new child is built only on first
        // creation.
        Fragment existingFragment = fm.findFragmentByTag(FRAGMENT_TAG);
        Fragment fragment = existingFragment != null ? existingFragment : getHostedFragment();
        if(fragment == null) {
            return mainView;
        }

        if(!fragment.isAdded()) {
            ft.add(R.id.wp_component_frame, fragment, FRAGMENT_TAG);
        }
        if(!ft.isEmpty()) {
            ft.commit();
        }

        return mainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _isTransitioning = false;
    }

    private Fragment getHostedFragment() {

        // Returns null when there are no arguments, no stored class, or the class cannot be
        // instantiated; onCreateView then shows the layout with an empty frame.
        if (getArguments() == null) {
            return null;
        }
        
        Bundle extras = getArguments().getBundle(KEY_FRAGMENT_ARGUMENTS);

        Fragment hostedFragment = null;
        //noinspection unchecked
        Class<Fragment> fragmentClass = (Class<Fragment>)getArguments().getSerializable(KEY_FRAGMENT_CLASS_NAME);
        if (fragmentClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor; otherwise the exception
                // is printed and null is returned.
                hostedFragment = fragmentClass.newInstance();
                hostedFragment.setArguments(extras);
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return hostedFragment;
    }

    @Override
    public void launchComponentFragment(Fragment fragmentToLaunch, NavigationType navigationType) {
        launchComponentFragment(fragmentToLaunch, navigationType, null);
    }

    @Override
    public void launchComponentFragment(Fragment fragmentToLaunch, NavigationType navigationType, Pair<View, String>[] sharedElements) {
        // Without a context the fragment is not attached, so getResources and startActivity below
        // cannot be used and the request is dropped.
        if (getContext() == null) {
            return;
        }
        switch (navigationType) {
            case REPLACEMENT:
                //remove back stack
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.wp_component_frame, fragmentToLaunch, FRAGMENT_TAG);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
                break;
            case DRILLDOWN:
                FragmentTransaction ft2 = getChildFragmentManager().beginTransaction();
                ft2.replace(R.id.wp_component_frame, fragmentToLaunch, FRAGMENT_TAG);
                ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Unlike REPLACEMENT, this replace is recorded on the back stack, so
                // closeComponentFragment can pop it to restore the previous child.
                ft2.addToBackStack(null);
                ft2.commit();
                break;
            // Shared elements are ignored here; a new workflow opens a full ComponentActivity with
            // the default makeIntent flags.
            case NEW_WORKFLOW:
                startActivity(ComponentActivity.makeIntent(getActivity(), fragmentToLaunch));
                break;
            case INFORMATION_POPOVER:
                // Masking screenLayout leaves only the size class. Large and xlarge screens get a
                // ComponentPopupActivity, and small and normal ones get a full ComponentActivity.
                int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    startActivity(ComponentPopupActivity.makeIntent(getActivity(), fragmentToLaunch));
                } else {
                    startActivity(ComponentActivity.makeIntent(getActivity(), fragmentToLaunch));
                }
                break;
            case ALERT:
                // The dialog is shown through the manager this fragment belongs to, not its child
                // manager. Fragments that are not DialogFragments are ignored.
                if (fragmentToLaunch instanceof DialogFragment) {
                    ((DialogFragment) fragmentToLaunch).show(getFragmentManager(), FRAGMENT_TAG);
                }
                break;
        }
    }

    @Override
    public void setComponentTitle(String title) {
        //Do nothing
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException wex) {
        // No default implementation given for this host.
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException wex) {
        // No default implementation given for this host.
        return false;
    }

    @Override
    public void closeComponentFragment(int containerId) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // The id of a fragment added to a container is that container's id, so only a request
        // naming wp_component_frame applies. With an empty back stack the root child stays shown.
        if (fragment != null && fragment.getId() == containerId) {
            if(getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allowInterruptions) {
        // No default implementation given for this host.
    }
}
