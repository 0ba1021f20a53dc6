package epic.mychart.android.library.springboard;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.AlertUtil;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customobjects.PortraitBitmapDrawable;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.PatientDisplayManager;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class PatientBarFragment extends MyChartFragment implements View.OnClickListener, AlertsManager.IPatientAlertListener {
    /**
     * Snapshot copy of the session's patient list, taken when the fragment is constructed. Tab i
     * is built from position i here, and only nicknames are refreshed into it later.
     */
    private final ArrayList<PatientAccess> _patients = new ArrayList<>(Session.getPatientList());

    private ViewGroup _bar;
    private HorizontalScrollView _scrollView;
    private int _ptIndex = 0;
    private IBarListener _listener;
    private boolean _rightToLeft;

    private static final String KEY_STATE_PATIENTINDEX = ".springboard.WPBarFragment#_ptIndex";

    public static PatientBarFragment newInstance() {
        return new PatientBarFragment();
    }

    public PatientBarFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement IBarListener; attaching to anything else fails
        // immediately with ClassCastException.
        if (context instanceof IBarListener) {
            _listener = (IBarListener) context;
        }
        else {
            throw new ClassCastException(context.toString() + " must implement " + IBarListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached Activity is not held. onClick ignores taps while it is null.
        _listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Restored before the tabs are built so the saved index decides which tab is drawn
        // selected.
        restoreState(savedInstanceState);
        _rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.wp_spr_main_bar_fragment, container, false);
        _bar = (LinearLayout) rootView.findViewById(R.id.wp_main_bar);
        _scrollView = (HorizontalScrollView) rootView.findViewById(R.id.wp_main_bar_scroll);
        int itemCount = _patients.size();

        // Calculate the width for each item in the bar.
        float widthDimen = UiUtil.getItemSize(getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDimension(R.dimen.wp_main_pt_bar_item_width),
                itemCount,
                true
        );

        // Go through all the patients and create the bar items.
        addPatientTabs(inflater, _bar, _patients, _ptIndex, Math.round(widthDimen));

        // If we are in RTL mode, scroll to the right by default.
        if (_rightToLeft) {
            // Deferred until after layout; before that, the scroll view has no measured width to
            // scroll to.
            _scrollView.post(new Runnable() {
                @Override
                public void run() {
                    _scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing before requesting an update means the result of this request reaches the
        // fragment. Alerts are only received between onResume and onPause.
        AlertsManager.getInstance().subscribeToPatientAlerts(this);
        //Get the latest Alerts.
        AlertsManager.getInstance().requestUpdate(getContext(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AlertsManager.getInstance().unsubscribeToPatientAlerts(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_STATE_PATIENTINDEX, _ptIndex);
    }

    /**
     * Restores the state of the fragment (if necessary) given the instance state
     * @param savedState The instance state of a destroyed fragment (can be null)
     */
    private void restoreState(Bundle savedState) {
        if (savedState != null) {
            _ptIndex = savedState.getInt(KEY_STATE_PATIENTINDEX, _ptIndex);
        }
    }

    private void addPatientTabs(LayoutInflater inflater, ViewGroup bar, ArrayList<PatientAccess> patients, int initialPtIndex, int tabWidthPixels) {
        final int TYPE_SELF = 0;
        final int TYPE_PROXY_ACCESS = 1;
        final int TYPE_PROXY = 2;
        PatientAccess pt;
        for (int i = 0, len = patients.size(); i < len; i++) {
            pt = patients.get(i);

            // Inflate the layout for this item.
            int barItemLayoutId;
            int type;
            // Only the first patient can be "me", and only when not NPP and not a refusal patient.
            if (i == 0 && !Session.isNPP() && !pt.isRefusalPatient()) {
                type = TYPE_SELF;
            }
            else if (pt.isRefusalPatient()) {
                type = TYPE_PROXY_ACCESS;
            }
            else {
                type = TYPE_PROXY;
            }

            int rtl = 0;
            // Only RTL on API 17 uses the separate layout. All three types choose the same pair of
            // layouts.
            if (_rightToLeft && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rtl = 1;
            }
            switch (type) {
                case TYPE_SELF:
                    barItemLayoutId = rtl == 1 ? R.layout.wp_spr_main_bar_item_fragment_rtl_v17 : R.layout.wp_spr_main_bar_item_fragment;
                    break;
                case TYPE_PROXY_ACCESS:
                    barItemLayoutId = rtl == 1 ? R.layout.wp_spr_main_bar_item_fragment_rtl_v17 : R.layout.wp_spr_main_bar_item_fragment;
                    break;
                default:
                    barItemLayoutId = rtl == 1 ? R.layout.wp_spr_main_bar_item_fragment_rtl_v17 : R.layout.wp_spr_main_bar_item_fragment;
                    break;
            }
            View currentView = inflater.inflate(barItemLayoutId, bar, false);

            // This index tag is how onClick, switchToPatientAtIndex and getViewForPatientIndex
            // find the patient for a tab.
            currentView.setTag(R.id.wp_key_tag_patientindex, i);
            currentView.getLayoutParams().width = tabWidthPixels;

            // The constructor stores the holder in the view's tag, which markActiveTab and
            // getViewHolder read back.
            ViewHolder holder = new ViewHolder(currentView);

            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                holder._indicator.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }

            // Set the text according to whether or not they are the installing user.
            switch (type) {
                case TYPE_SELF:
                    holder._text.setText(R.string.wp_fragment_bar_me);
                    break;
                case TYPE_PROXY_ACCESS:
                    holder._text.setText(PatientDisplayManager.getNameForRefusalPatient(getContext(), pt, true));
                    break;
                default:
                    holder._text.setText(pt.getNickname());
                    break;
            }

            // _ptIndex has the same value as initialPtIndex during this call.
            boolean selected = i == _ptIndex;

            // Set the patient image, greyed out unless selected.
            setPatientImage(holder, pt, selected);

            // Mark the selected tab as active.
            if (selected) {
                expandPtImage(holder);
                int selectedColor = UiUtil.getUserColor(getContext(), pt.getAccountId());
                selectBackground(holder, selectedColor);
            }
            else {
                contractPtImage(holder);
                unselectBackground(holder);
            }

            IMyChartNowComponentAPI nowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (theme != null) {
                holder._nowIcon.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
            if (!StringUtils.isNullOrWhiteSpace(pt.getNowContextId()) && nowComponentAPI != null) {
                int iconId = nowComponentAPI.getMyChartNowIcon(pt.getNowContextId());
                holder._nowIcon.setImageResource(iconId);
                holder._nowIcon.setVisibility(View.VISIBLE);
                holder._nowSpacer.setVisibility(View.VISIBLE);
            }
            else {
                holder._nowIcon.setVisibility(View.GONE);
                holder._nowSpacer.setVisibility(View.GONE);
            }

            // On click listener.
            currentView.setOnClickListener(this);

            // Add the child to the bar.
            bar.addView(currentView);

            // Every tab starts from the full cached alert list. onAlertsUpdated later replaces
            // each badge with a count filtered by patient index.
            displayAlerts(holder, AlertsManager.getInstance().getAllCachedAlerts());
        }
        // initialPtIndex equals _ptIndex here, so markActiveTab skips deactivation and only
        // highlights this tab. If the index has no child, getChildAt returns null and nothing is
        // highlighted.
        markActiveTab(bar.getChildAt(initialPtIndex), initialPtIndex);
    }

    private void setPatientImage(ViewHolder holder, PatientAccess pt, boolean selected) {
        PortraitBitmapDrawable patientImage = UiUtil.getPatientImage(getContext(), pt);
        // The selected image is left unfiltered. Greyscale (saturation 0) is applied only when a
        // bitmap exists.
        if (!selected) {
            ColorMatrix matrix = new ColorMatrix();
            if (patientImage.getBitmap() != null) {
                matrix.setSaturation(0);
                patientImage.setInnerColorFilter(new ColorMatrixColorFilter(matrix));
            }
        }
        holder._patient.setImageDrawable(patientImage);

    }

    private void displayAlerts(ViewHolder holder, List<Alert> allAlerts) {
        AlertUtil.removeWebOnlyAlerts(allAlerts);
        int alertCount = getAlertBadgeNumber(allAlerts);
        if (alertCount > 0) {
            // Formatted with the formatter locale so digits match the app's locale.
            holder._notification.setText(String.format(LocaleUtil.getFormatterLocale(), "%1$d", alertCount));
            holder._notification.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the badge's space, so the tab layout does not
            // shift.
            holder._notification.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Worked example: two billing alerts, one NEW_INSURANCE_INVOICE, TELEMEDICINE with count 2,
     * UPCOMING_APPOINTMENT with count -1, and one other alert with count 3. The loop total is
     * 2+1+3=6. Telemedicine is dropped, giving 4. Billing adds 1 and the new statement adds 1,
     * giving 6.
     */
    private int getAlertBadgeNumber(List<Alert> alerts) {
        // if we have no alerts, don't bother figuring out the total
        if (alerts == null || alerts.isEmpty()) {
            return 0;
        }

        int alertTotal = 0;
        boolean hasNewBillingStatement = false;
        boolean hasBillingAlert = false;
        int telemedicineCount = 0;
        int upcomingAppts = 0;

        for (Alert alert : alerts) {
            // Skip proxy access expiration alerts.
            if (alert.getAlertType().equals(AlertType.PROXY_ACCESS_EXPIRATION)) {
                continue;
            }

            if (alert.isWebOnlyOrNoCount()) {
                continue;
            }

            // Billing alerts count once in total; a new insurance statement counts as an extra alert.
            if (alert.isBillingAlertType()) {
                // NEW_INSURANCE_INVOICE is only recognised inside the billing branch, so it counts
                // only when isBillingAlertType() is true for it.
                if (alert.getAlertType() == AlertType.NEW_INSURANCE_INVOICE) {
                    hasNewBillingStatement = true;
                    continue;
                }
                hasBillingAlert = true;
                continue;
            }

            // Do not count UPDATENOTIFICATIONPREFERENCES alert type
            if (alert.getAlertType().equals(AlertType.UPDATE_NOTIFICATION_PREFERENCES)) {
                continue;
            }

            // A count of -1 counts as one alert.
            int countPerAlert = alert.getCount();
            // Only -1 is mapped to 1. Any other value, including 0, is added as it is.
            countPerAlert = countPerAlert == -1 ? 1 : countPerAlert;

            if (alert.getAlertType().equals(AlertType.TELEMEDICINE)) {
                telemedicineCount += countPerAlert;
            }

            if (alert.getAlertType().equals(AlertType.UPCOMING_APPOINTMENT)) {
                upcomingAppts += countPerAlert;
            }

            alertTotal = alertTotal + countPerAlert;
        }

        // Telemedicine alerts are not counted when there are upcoming appointments.
        if (upcomingAppts > 0 && telemedicineCount > 0) {
            // Telemedicine is subtracted only when both kinds are present. Otherwise it stays in
            // the total.
            alertTotal = alertTotal - telemedicineCount;
        }

        if (hasBillingAlert) {
            alertTotal++;
        }

        if (hasNewBillingStatement) {
            alertTotal++;
        }

        return alertTotal;
    }


    /**
     * Deactivates the tab at the old _ptIndex and activates currentlyActiveTab. _bar must have a
     * child at the old index whenever the indices differ. _ptIndex is assigned last because the
     * deactivation step reads the old value.
     */
    private void markActiveTab(View currentlyActiveTab, int ptIndex) {
        // If the new tab is deemed "active", inactivate the old one.
        if (ptIndex != _ptIndex) {
            int oldPtIndex = _ptIndex;

            View v = _bar.getChildAt(oldPtIndex);
            ViewHolder holder = (ViewHolder) v.getTag(R.id.wp_key_tag_viewholder);

            // Hide the indicator.
            holder._indicator.setVisibility(View.INVISIBLE);
            contractPtImage(holder);
            // The old tab's image is rebuilt from Session's patient at the old index, not from
            // _patients, and is greyed out again.
            PatientAccess previousPatient = Session.getPatientAtIndex(_ptIndex);
            setPatientImage(holder, previousPatient, false);
            unselectBackground(holder);
        }

        if (currentlyActiveTab != null) {
            ViewHolder holder = (ViewHolder) currentlyActiveTab.getTag(R.id.wp_key_tag_viewholder);

            // Determine the patient's color and update the indicator to show that color.
            int color = UiUtil.getUserColor(currentlyActiveTab.getContext(), ptIndex);
            holder._indicator.setBackgroundColor(color);

            // Show the indicator.
            holder._indicator.setVisibility(View.VISIBLE);

            // Set the selected position of the bar based on the newly selected patient.
            centerScrollViewToChild(_scrollView, holder._root);

            // Enlarge the patient image.
            expandPtImage(holder);

            selectBackground(holder, color);

            // Removes the grey filter so the selected portrait shows in colour. This relies on the
            // drawable being the PortraitBitmapDrawable set by setPatientImage.
            PortraitBitmapDrawable patientImage = (PortraitBitmapDrawable) holder._patient.getDrawable();
            patientImage.setInnerColorFilter(null);
        }

        // Update the index to reflect the new active tab.
        _ptIndex = ptIndex;
    }

    private void expandPtImage(ViewHolder holder) {
        // Enlarge the patient image.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_expand);
        // Fill-after keeps the final scale once the animation ends; without it, the image snaps
        // back to its original size.
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        // A tension of 4 makes the image overshoot its target size before settling.
        anim.setInterpolator(new OvershootInterpolator(4));
        holder._patient.startAnimation(anim);
    }

    private void contractPtImage(ViewHolder holder) {
        // Shrink the patient image.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_contract);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        holder._patient.startAnimation(anim);
    }

    private void unselectBackground(ViewHolder holder) {
        holder._foreground.setBackground(null);
    }

    private void selectBackground(ViewHolder holder, int color) {
        // The configured alpha makes the highlight a translucent version of the patient's color.
        int alpha = getContext().getResources().getInteger(R.integer.wp_fragment_bar_pt_selected_alpha);
        int background = UiUtil.applyAlphaToColor(alpha, color);
        ColorDrawable cd = new ColorDrawable(background);
        holder._foreground.setBackground(cd);
    }

    /**
     * Scrolls the specified {@link HorizontalScrollView} to the the horizontal center of the child view specified.
     *
     * @param scrollView {@link HorizontalScrollView} to scroll; must contain <code>child</code> as a descendant.
     * @param child      the child view (usually one of the elements contained within the scrollview) to scroll to.
     */
    private void centerScrollViewToChild(HorizontalScrollView scrollView, View child) {
        // Calculate the pixel center of the view and subtract half the width of the scrollview from that.
        // If the result is < 0, just use 0.
        int correctedCenterToDoHalfPage = child.getLeft() + ((child.getWidth() - scrollView.getWidth()) / 2);

        // Example: child left 300, width 100, scroll view width 400 gives 300+(100-400)/2=150. A
        // child at left 50 gives -100, which is clamped to 0. smoothScrollTo itself limits values
        // past the right end.
        scrollView.smoothScrollTo(correctedCenterToDoHalfPage < 0 ? 0 : correctedCenterToDoHalfPage, 0);
    }

    @Override
    public void onClick(View v) {
        // If we have a listener and we clicked a patient tab...
        if (_listener != null && v.getId() == R.id.wp_fragment_main_bar_item_root) {
            // Get the data at the tag which is the index of the patient it represents.
            Integer selectedPtIndex = (Integer) v.getTag(R.id.wp_key_tag_patientindex);

            // Switch to the patient the tab represents.
            if (selectedPtIndex != null) {
                switchToPatientAtIndex(v, selectedPtIndex);
            }
        }
    }

    /**
     * Switch the currently viewed patient to the patient at the passed in patient index.
     *
     * @param patientIndex The 0-based index of the patient in the current MyChart account.
     */
    public void switchToPatientAtIndex(int patientIndex) {
        View tab = null;
        for (int i = 0; i < _bar.getChildCount(); i++) {
            View newTab = _bar.getChildAt(i);
            Object patientIndexTag = newTab.getTag(R.id.wp_key_tag_patientindex);
            if (patientIndexTag != null && patientIndexTag.equals(patientIndex)) {
                tab = newTab;
            }
        }
        switchToPatientAtIndex(tab, patientIndex);
    }

    /**
     * Selecting the current patient does nothing. The session context changes before the listener
     * is told, so the listener sees the new patient.
     */
    private void switchToPatientAtIndex(View v, int selectedPtIndex) {
        // Only switch to them if it isn't the currently selected patient.
        if (selectedPtIndex != _ptIndex) {
            // We are changing patients, update the patient context.
            Session.changeProxyContext(getContext(), selectedPtIndex);

            _listener.onPatientSelected(_patients, selectedPtIndex);
            markActiveTab(v, selectedPtIndex);
        }
    }

    /**
     * Does nothing before the view exists. The selected tab keeps its colour and others are
     * greyed.
     */
    public void didChangePatientImage(int index) {
        // If there are no patient tabs yet, we have no worries.
        if (_bar == null) {
            return;
        }

        // If the image was changed for a patient we have a tab for, change it.
        if (_patients.size() > index) {
            View itemView = getViewForPatientIndex(index);
            if (itemView != null) {
                setPatientImage(getViewHolder(itemView), _patients.get(index), index == _ptIndex ? true : false);
            }
        }
    }

    /**
     * Returns the {@link View} in the patient bar that corresponds to the patient at the specified patient index.
     * If no matching object is found in the bar, returns null.
     *
     * @param patientIndex Index of the patient you wish to get the List item of.
     */
    private View getViewForPatientIndex(int patientIndex) {
        if (_bar != null) {
            for (int i = 0; i < _bar.getChildCount(); i++) {
                View child = _bar.getChildAt(i);
                Object patIndexObj = child.getTag(R.id.wp_key_tag_patientindex);
                if (patIndexObj != null && patIndexObj instanceof Integer && (int) patIndexObj == patientIndex) {
                    return _bar.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Falls back to a new holder, which also stores itself on the view, for views without one.
     */
    private ViewHolder getViewHolder(View v) {
        ViewHolder holder = (ViewHolder) v.getTag(R.id.wp_key_tag_viewholder);
        if (holder == null) {
            holder = new ViewHolder(v);
        }
        return holder;
    }

    /**
     * The local copy is updated only when both lists contain the index. The label rules match
     * those in addPatientTabs.
     */
    public void didChangePatientNickname(int ptIdx) {
        // If the nickname was changed for a patient we have a tab for, change it.
        if (_patients.size() > ptIdx && Session.getPatientCount() > ptIdx) {
            _patients.get(ptIdx).setNickname(Session.getPatientNickname(ptIdx));
        }
        View patientView = getViewForPatientIndex(ptIdx);
        if (patientView != null) {
            ViewHolder holder = getViewHolder(patientView);
            PatientAccess pt = Session.getPatientAtIndex(ptIdx);
            if (ptIdx == 0 && !Session.isNPP() && !pt.isRefusalPatient()) {
                holder._text.setText(R.string.wp_fragment_bar_me);
            }
            else if (pt.isRefusalPatient()) {
                holder._text.setText(PatientDisplayManager.getNameForRefusalPatient(getContext(), pt, true));
            }
            else {
                holder._text.setText(Session.getPatientNickname(ptIdx));
            }
        }
    }

    /**
     * Only the indicator is recoloured. A selected tab's background keeps its old colour until it
     * is reselected.
     */
    public void didChangePatientColor(int ptIdx) {
        // If the color was changed for a patient we have a tab for, change it.
        if (_patients.size() > ptIdx && Session.getPatientCount() > ptIdx) {
            View patientView = getViewForPatientIndex(ptIdx);
            if (patientView != null) {
                ViewHolder holder = getViewHolder(patientView);
                int newColor = UiUtil.getUserColor(patientView.getContext(), ptIdx);
                // Determine the patient's color and update the indicator to show that color.
                holder._indicator.setBackgroundColor(newColor);
            }
        }
    }

    @Override
    public void onAlertsFailed(PatientAccess patient) {
        // Do nothing.
    }

    /**
     * The arguments are ignored and badges are rebuilt from the whole cache. Alerts are matched to
     * tabs by child position, which relies on tab i having been built for patient index i.
     */
    @Override
    public void onAlertsUpdated(PatientAccess lastUpdatedPatient, List<Alert> lastUpdatedAlerts) {
        List<Alert> allAlerts = AlertsManager.getInstance().getAllCachedAlerts();
        if (_bar == null || _bar.getChildCount() <= 0) {
            return;
        }
        // Load all the alerts and splice them up by patient index
        // For each child, update the alert icon of the patient bar with the alerts we pulled out for the corresponding index
        for (int i = 0; i < _bar.getChildCount(); i++) {
            ViewHolder holder = getViewHolder(_bar.getChildAt(i));
            List<Alert> ptAlerts = new ArrayList<>();
            for (Alert a : allAlerts) {
                if (a.getPatientIndex() == i) {
                    ptAlerts.add(a);
                }
            }
            displayAlerts(holder, ptAlerts);
        }
    }

    /**
     * Caches a bar item's subviews and is kept in the item's tag under wp_key_tag_viewholder.
     */
    class ViewHolder {
        final View _root;
        final TextView _text;
        final View _indicator;
        final ImageView _patient;
        final TextView _notification;
        final View _foreground;
        final ImageView _nowIcon;
        final View _nowSpacer;

        ViewHolder(View v) {
            _root = v;
            _text = (TextView) v.findViewById(R.id.wp_fragment_main_bar_item_text);
            _indicator = v.findViewById(R.id.wp_fragment_main_bar_item_indicator);
            _patient = (ImageView) v.findViewById(R.id.wp_fragment_main_bar_item_pt);
            _notification = (TextView) v.findViewById(R.id.wp_fragment_main_bar_item_notification);
            _foreground = v.findViewById(R.id.wp_fragment_main_bar_item_foreground);
            _nowIcon = (ImageView) v.findViewById(R.id.wp_fragment_main_bar_item_now_icon);
            _nowSpacer = v.findViewById(R.id.wp_fragment_main_bar_item_now_end_spacer);
            v.setTag(R.id.wp_key_tag_viewholder, this);
        }
    }

    /**
     * Implemented by the host Activity and told after the session has been switched to the chosen
     * patient.
     */
    interface IBarListener {
        void onPatientSelected(List<PatientAccess> patients, int index);
    }
}
