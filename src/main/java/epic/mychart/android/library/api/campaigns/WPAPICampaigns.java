/*
 * Exposes the patient campaigns feature: an access check, an asynchronous loader that hands back a
 * campaigns fragment, and helpers that act on that fragment or read a patient from an intent.
 * Access requires login and a server that supports campaigns. The loader fetches cards for the
 * session's current patient index and reports through the caller's listener. The helpers that take
 * a Fragment only act when it is a PatientCampaignsFragment, like the one the loader produces, and
 * do nothing otherwise.
 */
package epic.mychart.android.library.api.campaigns;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.campaigns.CampaignCard;
import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.campaigns.PatientCampaignsFragment;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.List;

public class WPAPICampaigns
{
    public static final String PATIENT_CAMPAIGNS_REFRESH = "WPCampaigns.PatientCampaignsRefresh";

    private WPAPICampaigns()
    {
        //Restrict object instantiation.
    }

    public static WPAccessResult accessResultForCampaigns()
    {
        if (!GenericUtil.isLoggedIn())
        {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        else if (!CampaignsService.isCampaignsServerAvailable())
        {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns at once; the result arrives later through the listener. Only the three results
     * accessResultForCampaigns can produce are handled, and each failure is mapped to a WPError of
     * the matching type.
     */
    public static void getCampaignsController(final IWPCreateCampaignsFragmentListener listener)
    {
        switch (accessResultForCampaigns())
        {
            case ACCESS_ALLOWED:
                CampaignsService.getCampaigns(Session.getPatientIndex(), new CampaignsService.IOnLoadCampaignsListener()
                {
                    @Override
                    public void onLoadCampaignsCompleted(List<CampaignCard> campaignCardList)
                    {
                        // An empty card list is reported as success with a null fragment, so
                        // callers must treat onCreated(null) as nothing to show rather than as an
                        // error.
                        if (campaignCardList.isEmpty())
                        {
                            listener.onCreated(null);
                        }
                        else
                        {
                            // The fragment is built for the session's current patient as read when
                            // loading finishes, while the load used the patient index read when it
                            // started.
                            PatientCampaignsFragment fragment = PatientCampaignsFragment.newInstance(Session.getCurrentPatient(), campaignCardList);
                            listener.onCreated(fragment);
                        }
                    }

                    @Override
                    public void onLoadCampaignsFailed()
                    {
                        listener.onFailed(new WPError("Server error occurred while loading campaigns", WPError.WPErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case NOT_AUTHENTICATED:
                listener.onFailed(new WPError("User not logged in", WPError.WPErrorType.NOT_AUTHENTICATED));
                break;
            case MISSING_SERVER_UPDATE:
                listener.onFailed(new WPError("Server not updated to use the Campaigns feature", WPError.WPErrorType.MISSING_SERVER_UPDATE));
                break;
        }
    }

    /**
     * Adapts the fragment's internal callback to the public listener; any other fragment type is
     * ignored without notice.
     */
    public static void setCampaignsEventListener(Fragment fragment, final IWPCampaignsEventListener campaignsListener)
    {
        if (fragment instanceof PatientCampaignsFragment)
        {
            ((PatientCampaignsFragment) fragment).setListener(new PatientCampaignsFragment.ICampaignsListener()
            {
                @Override
                public void onAllCampaignsDismissed()
                {
                    campaignsListener.onAllCampaignsDismissed();
                }
            });
        }
    }

    public static void auditVisibleCampaigns(Fragment fragment)
    {
        if (fragment instanceof PatientCampaignsFragment)
        {
            ((PatientCampaignsFragment) fragment).auditCampaignsInView();
        }
    }

    /**
     * Returns null when the intent lacks the patient index extra; the default of 0 is never used,
     * since the key was just checked.
     */
    public static IWPPatient getPatientFromCampaignsRefreshBroadcast(Intent intent)
    {
        if (intent.hasExtra("patient_intent_index_key"))
        {
            return Session.getPatientAtIndex(intent.getIntExtra("patient_intent_index_key", 0));
        }

        return null;
    }

    public interface IWPCreateCampaignsFragmentListener
    {
        void onCreated(Fragment campaignsFragment);
        void onFailed(WPError error);
    }

    public interface IWPCampaignsEventListener
    {
        void onAllCampaignsDismissed();
    }
}
