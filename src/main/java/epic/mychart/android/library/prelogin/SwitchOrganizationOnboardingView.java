/*
 * Shows a one-time onboarding overlay on the login screen that points at the switch-organization
 * button, and records in stored preferences that it was shown. The static loader builds an
 * instance and calls showView. The instance itself is not added to any layout here; it drives
 * views that already exist in the parent activity's layout and in the action bar's custom view.
 * After a one-second delay, showView hides the real button and the options menu, then shows the
 * overlay, the block views and a copy of the button. Dismissing reverses those steps and sets the
 * flag that didShowSwitchOrganizationsOnboarding reads.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Storage;

public class SwitchOrganizationOnboardingView extends RelativeLayout {
    //region Members
    private LoginActivity _parentActivity;
    private ActionBar _actionBar;

    private RelativeLayout _onboardingView;
    private View _blockView;
    private View _actionBarBlockView;
    private TextView _onboardingText;
    private Button _highLightButton;
    private Button _dismissButton;
    /**
     * Stands in for _highLightButton inside the action bar while the overlay is up, and takes
     * accessibility focus in its place.
     */
    private Button _copiedButton;
    //endregion
    //region Constructor
    public static void loadAndShowSwitchOrganizationsOnboardingView(Context context, LoginActivity _parentActivity, Button _button, ActionBar _actionBar)
    {
        SwitchOrganizationOnboardingView switchOrganizationOnboardingView = new SwitchOrganizationOnboardingView(context, _parentActivity, _button, _actionBar);
        switchOrganizationOnboardingView.showView();
    }
    public SwitchOrganizationOnboardingView(Context context, LoginActivity _activity, Button _button, ActionBar _actionBar) {
        super(context);
        this._highLightButton = _button;
        this._parentActivity = _activity;
        this._actionBar = _actionBar;
        commonInit();
    }

    private void commonInit(){
        _onboardingView = (RelativeLayout) _parentActivity.findViewById(R.id.Switch_Organizations_Onboarding);
        _blockView = _parentActivity.findViewById(R.id.Switch_Organizations_Onboarding_BlockView);
        // The action bar must already have a custom view that holds both of these ids, or this
        // lookup and the next throw.
        _actionBarBlockView = _actionBar.getCustomView().findViewById(R.id.wp_actionbar_blockview);
        _copiedButton = (Button)_actionBar.getCustomView().findViewById(R.id.wp_switchorganization_button_for_onboarding);
        _copiedButton.setText(R.string.wp_switch_organizations_button);
        // Set the color manually.
        _copiedButton.setTextColor(getContext().getResources().getColor(R.color.wp_Black));
        _onboardingText = (TextView)_onboardingView.findViewById(R.id.wp_onboarding_text);
        _onboardingText.setText((R.string.wp_switch_organizations_onboarding_text));
        _dismissButton = (Button)_onboardingView.findViewById(R.id.wp_onboarding_button);
        _dismissButton.setText(getContext().getResources().getString((R.string.wp_switch_organizations_onboarding_button_label)));
        // This listener is the only path in this class that hides the overlay and sets the shown
        // flag.
        _dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissOnboarding();
            }
        });
    }

    public void showView(){
        // A Handler created with no arguments binds to the calling thread's Looper, so showView
        // must run on a thread that has one, such as the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _highLightButton.setVisibility(View.GONE);
                // Hiding the menu only takes effect once invalidateOptionsMenu makes the activity
                // rebuild it.
                _parentActivity.setMenuVisibility(false);
                _parentActivity.invalidateOptionsMenu();
                _onboardingView.setVisibility(View.VISIBLE);
                _blockView.setVisibility(View.VISIBLE);
                _actionBarBlockView.setVisibility(View.VISIBLE);
                _copiedButton.setVisibility(View.VISIBLE);
                // Marking the block views unimportant keeps screen readers from landing on them,
                // so focus can move to _copiedButton.
                _blockView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                _actionBarBlockView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                _parentActivity.setAccessibilityFocus(false);
                _copiedButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 1000L);
    }

    private void dismissOnboarding() {
        _onboardingView.setVisibility(View.GONE);
        // Clickability is turned off before each block view is hidden, so the view stops consuming
        // touches.
        _blockView.setClickable(false);
        _blockView.setVisibility(View.GONE);
        _actionBarBlockView.setClickable(false);
        _actionBarBlockView.setVisibility(View.GONE);
        _copiedButton.setVisibility(View.GONE);
        _highLightButton.setVisibility(View.VISIBLE);
        _parentActivity.setAccessibilityFocus(true);
        _parentActivity.enableTextFields(true);
        _parentActivity.setMenuVisibility(true);
        _parentActivity.invalidateOptionsMenu();
        // Saving true here makes later calls to didShowSwitchOrganizationsOnboarding return true.
        setDidShowSwitchOrganizationsOnboarding(true);
    }

    public static boolean didShowSwitchOrganizationsOnboarding(){
        // Returns false when the flag has never been stored.
        return Storage.getApplicationBoolean(GenericUtil.switchOrganizationsOnboardingShownKey(),false);
    }

    public static void setDidShowSwitchOrganizationsOnboarding(Boolean value){
        Storage.setApplicationBoolean(GenericUtil.switchOrganizationsOnboardingShownKey(),value);
    }

    //endregion
}
