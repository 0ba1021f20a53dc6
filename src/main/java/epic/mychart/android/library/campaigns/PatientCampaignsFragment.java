/*
 * Lists a patient's active campaign cards, with one child PatientCampaignFragment per card, and
 * reports each card to CampaignsService as seen the first time it is visible. newInstance packs
 * the cards and patient into the arguments; onCreate copies them into fields, and onViewCreated
 * adds any child fragment that is not already attached. onResume and each card dismissal trigger
 * auditCampaignsInView, which uses _campaignsAlreadyViewed to avoid auditing a card twice. That
 * list is carried through a configuration change by the saved state and the flag set in onPause,
 * and is reset on any other resume. Dismissing the last card notifies the ICampaignsListener.
 */
package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.PatientAccess;

import java.util.ArrayList;
import java.util.Collection;

public class PatientCampaignsFragment extends MyChartFragment implements PatientCampaignFragment.ICampaignListener {
    private static final String ARG_PATIENT = ".springboard.WPPatientFragment#_patient";
    private static final String ARG_CAMPAIGNS = ".springboard.WPPatientCampaignsFragment#campaigns";
    /**
     * Prefix for child fragment tags; the patient index and campaign ID are appended so each
     * card's fragment can be found again after the fragment is recreated.
     */
    private static final String TAG_FRAGMENT_CAMPAIGN = ".springboard.WPPatientFragment#_campaignFragment";
    private static final String CAMPAIGNS_ALREADY_VIEWED = ".springboard.WPPatientFragment#CAMPAIGNS_ALREADY_VIEWED";
    private static final String PRESERVE_CAMPAIGNS_ALREADY_VIEWED = ".springboard.WPPatientFragment#PRESERVE_CAMPAIGNS_ALREADY_VIEWED";

    /**
     * Cards currently shown; a dismissed card is removed, so its size can be compared with
     * _campaignsAlreadyViewed to tell whether any audit work remains.
     */
    private ArrayList<CampaignCard> _campaigns = new ArrayList<>();
    private PatientAccess _patient;
    /**
     * Campaign IDs already audited as seen during the current visit.
     */
    private ArrayList<String> _campaignsAlreadyViewed = new ArrayList<>();
    /**
     * True only when the most recent onPause came from a configuration change such as a rotation.
     */
    private boolean _preserveAlreadyViewedCampaigns = false;
    private ICampaignsListener _listener;
    private View _rootView;

    public static PatientCampaignsFragment newInstance(PatientAccess patient, Collection<CampaignCard> activeCampaigns) {
        PatientCampaignsFragment fragment = new PatientCampaignsFragment();

        Bundle args = new Bundle();
        // The campaigns are copied into a new ArrayList, so later changes to the caller's
        // collection do not alter the arguments.
        args.putParcelableArrayList(ARG_CAMPAIGNS, new ArrayList<>(activeCampaigns));
        args.putParcelable(ARG_PATIENT, patient);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Fills _campaigns only when it is empty, so running onCreate again on the same instance
        // does not add the cards twice.
        if (_campaigns.isEmpty() && args != null) {
            ArrayList<CampaignCard> results = args.getParcelableArrayList(ARG_CAMPAIGNS);
            _campaigns.addAll(results);
        }
        _patient = args.getParcelable(ARG_PATIENT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unless the pause was a configuration change, each return to the foreground starts a
        // fresh viewed list, so visible cards are audited again on the new visit.
        if (!_preserveAlreadyViewedCampaigns) {
            _campaignsAlreadyViewed = new ArrayList<>();
        }

        // Visibility can only be judged after layout, so the audit waits for the next global
        // layout pass and then unregisters itself, giving one audit per resume.
        _rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                auditCampaignsInView();
                _rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void setListener(ICampaignsListener listener) {
        _listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity().isChangingConfigurations()) {
            _preserveAlreadyViewedCampaigns = true;
        }
        else {
            _preserveAlreadyViewedCampaigns = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.wp_spr_patient_campaigns_fragment, container, false);
        return _rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView headerText = view.findViewById(R.id.wp_fragment_patient_campaigns_title);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            headerText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            headerText.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        for (CampaignCard campaign : _campaigns) {
            // The tag is prefix + patient index + campaign ID; auditCampaignsInView builds the
            // same string to look up the card, so the two must stay in step.
            String tag = TAG_FRAGMENT_CAMPAIGN + _patient.getPatientIndex() + campaign.getCampaignID();
            PatientCampaignFragment fragment = (PatientCampaignFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = PatientCampaignFragment.newInstance(campaign);
            }
            // After recreation the child manager may already hold this fragment, and this check
            // keeps it from being added a second time.
            if (!fragment.isAdded()) {
                transaction.add(R.id.wp_fragment_pt_campaigns_list, fragment, tag);
            }
        }

        // Commits only when at least one card fragment was queued.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    @Override
    public void onRemoveCampaign(final PatientCampaignFragment campaignFragment) {
        if (campaignFragment == null) {
            return;
        }
        // The fragment is removed only when the disappear animation ends, so the card animates out
        // before it is dropped.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_disappear);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentManager fragmentManager = getChildFragmentManager();
                // Counted before the removal is committed, so a size of one means the card being
                // dismissed is the only child left.
                final boolean isLastItemBeingDismissed = fragmentManager.getFragments().size() == 1;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(campaignFragment);
                transaction.commit();

                CampaignCard campaign = campaignFragment.getCampaign();

                // The card is also removed from the list held in the arguments, so a later
                // onCreate that reads the arguments does not bring the dismissed card back.
                ArrayList<CampaignCard> campaignsInList = getArguments().getParcelableArrayList(ARG_CAMPAIGNS);
                campaignsInList.remove(campaign);
                _campaigns.remove(campaign);

                // Dropping the ID keeps the size comparison at the start of auditCampaignsInView
                // accurate for the shorter _campaigns list.
                if (_campaignsAlreadyViewed.contains(campaign.getCampaignID())) {
                    _campaignsAlreadyViewed.remove(campaign.getCampaignID());
                }

                if (isLastItemBeingDismissed) {
                    _listener.onAllCampaignsDismissed();
                }

                // Wait briefly so the remaining fragments can settle before checking which campaigns are in view.
                // If the last campaign was dismissed, there is nothing left to audit.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!isLastItemBeingDismissed) {
                            auditCampaignsInView();
                        }
                    }
                };
                // The 100 ms delay gives the remaining cards time to shift into their new
                // positions before their visibility is checked.
                handler.postDelayed(runnable, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        View view = campaignFragment.getView();
        view.startAnimation(anim);
    }

    @Override
    public void onCampaignActionInitiated() {
        // Any action started from a card removes this whole fragment from its parent's fragment
        // manager.
        getFragmentManager().beginTransaction().remove(PatientCampaignsFragment.this).commit();
    }

    /**
     * Audits each shown campaign whose ID is not yet recorded and whose fragment reports that it
     * is visible, then records the ID. For example, with three cards and one already recorded, two
     * are checked, and only those on screen are audited.
     */
    public void auditCampaignsInView() {
        // If there is nothing new to audit, get outta here.
        if (_campaignsAlreadyViewed.size() == _campaigns.size()) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        for (CampaignCard campaign : _campaigns) {
            if (!_campaignsAlreadyViewed.contains(campaign.getCampaignID())) {
                String tag = TAG_FRAGMENT_CAMPAIGN + _patient.getPatientIndex() + campaign.getCampaignID();
                PatientCampaignFragment fragment = (PatientCampaignFragment) fragmentManager.findFragmentByTag(tag);
                // A card that is off screen stays unrecorded and is checked again on the next
                // audit.
                if (fragment != null && fragment.isVisibleToUser()) {
                    Log.i("MyChart", "Auditing Campaign " + campaign.getTitle() + " [" + campaign.getCampaignID() + "] as viewed.");
                    CampaignsService.auditCampaigns(campaign.getCampaignID(), CampaignsService.CampaignAuditAction.CARDSEEN);
                    _campaignsAlreadyViewed.add(campaign.getCampaignID());
                }
            }
        }
    }

    public interface ICampaignsListener {
        void onAllCampaignsDismissed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(PRESERVE_CAMPAIGNS_ALREADY_VIEWED, _preserveAlreadyViewedCampaigns);
            outState.putStringArrayList(CAMPAIGNS_ALREADY_VIEWED, _campaignsAlreadyViewed);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            _preserveAlreadyViewedCampaigns = savedInstanceState.getBoolean(PRESERVE_CAMPAIGNS_ALREADY_VIEWED);
            // This runs before onResume, so when the restored flag is true the restored list
            // survives the reset there.
            _campaignsAlreadyViewed = savedInstanceState.getStringArrayList(CAMPAIGNS_ALREADY_VIEWED);
        }
    }
}
