/*
 * Presents a component fragment in a popup-styled activity whose action bar is a view inside its
 * own layout, opened for information popovers on large screens. onCreate finds the bar, icon and
 * title views after the parent's onCreate, then themes the bar. Later setTitle and
 * setComponentTitle calls write straight to that title view. Navigation stays inside the popup's
 * frame where possible.
 */
package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.PortraitBitmapDrawable;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.UiUtil;

/**
 * Activity that acts as a modal pop-up for hosting component fragments (for use in large form factors.)
 */
public class ComponentPopupActivity extends ComponentActivity {
    /**
     * Sets no profile-image or transition extras, so the inherited hasProfileImage and
     * hasTransitionAnimations read false and the first fragment is added with a plain commit.
     */
    public static Intent makeIntent(@NonNull Context context, @NonNull Fragment fragmentToLaunch) {
        final Intent intent = new Intent(context, ComponentPopupActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, fragmentToLaunch.getArguments());
        intent.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragmentToLaunch.getClass());
        return intent;
    }

    private View _actionBarClone;
    private ImageView _imgIcon;
    private TextView _txtTitle;

    @Override
    protected int layoutID() {
        return R.layout.wp_com_component_popup_activity;
    }

    @Override
    protected void setIcon(PatientAccess access) {
        // The icon may be requested before onCreate stores the view, so it is looked up here too.
        // If the layout lacks it, the icon is left unset.
        if(_imgIcon == null) {
            _imgIcon = (ImageView) findViewById(R.id.wp_actionbar_icon);
            if(_imgIcon == null) {
                return;
            }
        }

        _imgIcon.setVisibility(View.VISIBLE);
        int padding = getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half);
        _imgIcon.setPadding(padding, padding, padding, padding);

        // A null access shows the launcher icon instead of a patient portrait.
        if(access == null) {
            _imgIcon.setImageResource(R.mipmap.branding_launcher_icon);
        }
        else {
            PortraitBitmapDrawable drawable = UiUtil.getPatientImage(this, access);
            _imgIcon.setImageDrawable(drawable);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        //Sets the title directly on the R.id.wp_actionbar_title TextView of the cloned action bar
        if(_txtTitle != null) {
            // Until onCreate has found the title view the field is null, and a title set then is
            // not kept.
            _txtTitle.setText(title);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _actionBarClone = findViewById(R.id.wp_component_popup_action_bar);
        _imgIcon = (ImageView) findViewById(R.id.wp_actionbar_icon);
        _txtTitle = (TextView) findViewById(R.id.wp_actionbar_title);

        setUpActionBar();

        setupTitleLayout();
    }

    /**
     * Sets up the action bar on the fake popup window
     */
    private void setUpActionBar() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme for the current organization the bar keeps its layout background; the
        // title is made white in either case.
        if (theme != null) {
            //Set up the action bar's background color
            _actionBarClone.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));
        }
        _txtTitle.setTextColor(getResources().getColor(R.color.wp_White));
    }

    @Override
    public void launchComponentFragment(Fragment fragmentToLaunch, NavigationType navigationType) {
        // Only this two-argument overload is overridden; calls that pass shared elements reach the
        // ComponentActivity version.
        switch (navigationType) {
            case REPLACEMENT:
                //remove back stack
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.wp_component_frame, fragmentToLaunch, FRAGMENT_TAG);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
                break;
            case DRILLDOWN:
            // An information popover falls through to DRILLDOWN, so it replaces the content in
            // this popup and is pushed on the back stack instead of opening another popup.
            case INFORMATION_POPOVER:
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.wp_component_frame, fragmentToLaunch, FRAGMENT_TAG);
                ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft2.addToBackStack(null);
                ft2.commit();
                break;
            case NEW_WORKFLOW:
                // A new workflow leaves the popup for a full-screen ComponentActivity.
                startActivity(ComponentActivity.makeIntent(this, fragmentToLaunch));
                break;
            case ALERT:
                if (fragmentToLaunch instanceof DialogFragment) {
                    ((DialogFragment) fragmentToLaunch).show(getSupportFragmentManager(), FRAGMENT_TAG);
                }
                break;
        }
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }
}
