/*
 * Shows a provider's details in an alert dialog and sends its message and schedule buttons to the
 * matching screens. The provider arrives through the argument bundle, is read in onCreate, and is
 * handed to a ProviderDetailViewHolder in onCreateDialog, with this fragment registered as the
 * holder's click listener. Each button action starts another screen and then dismisses the dialog.
 */
package epic.mychart.android.library.springboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.careteam.R;
import com.google.gson.Gson;

import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.sharedmodel.Provider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * A Fragment for displaying information for a specific provider
 */
public class ProviderDetailFragment extends DialogFragment implements ProviderDetailViewHolder.IOnProviderClickListener {

    private static final String ARG_PROVIDER = ".springboard.WPProviderDetailFragment#ARG_PROVIDER";

    private Provider _provider;

    public ProviderDetailFragment() {
    }

    public static ProviderDetailFragment newInstance(Provider provider) {
        ProviderDetailFragment fragment = new ProviderDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROVIDER, provider);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            _provider = args.getParcelable(ARG_PROVIDER);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both flags are true, so the holder offers the message and schedule buttons whenever the
        // provider and session allow them.
        ProviderDetailViewHolder viewHolder = new ProviderDetailViewHolder(getContext(), _provider, true, true);
        viewHolder.setListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog's only button just closes it.
        builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.setView(viewHolder.getBaseView());
        return builder.create();
    }

    //region IOnProviderClickListener
    @Override
    public void onMessageClicked(final Provider provider) {
        // External providers without communication center access go to the compose screen; all
        // others go through the medadvice deep link.
        if (provider.isExternal() && !provider.hasAccessToCommCenter()) {
            Intent composeIntent = ComposeActivity.makeIntent(getContext(), provider);
            startActivity(composeIntent);
        }
        else
        {
            Gson gson = new Gson();
            String providerJson = gson.toJson(provider.initMessageProvider());
            HashMap<String, String> parameters = new HashMap<>();
            try {
                // The JSON is URL-encoded before it becomes a link parameter; if encoding failed
                // the map would stay empty and the link would carry no provider parameter, though
                // UTF-8 is a charset every Java platform must support.
                providerJson = URLEncoder.encode(providerJson, "UTF-8");
                parameters.put("provider", providerJson);
            }
            catch (UnsupportedEncodingException e) {

            }
            String epicHttpDeepLinkUrl = DeepLinkManager.constructEpicHttpDeepLinkUrl("medadvice", parameters);
            DeepLinkManager.launchActivityForEpicHttpDeepLink(getActivity(), epicHttpDeepLinkUrl, null);
        }

        // Closes the dialog after either route has been started.
        dismiss();
    }

    @Override
    public void onScheduleClicked(final Provider provider) {
        // Builds the care team scheduling intent from the provider's initAppointmentProvider
        // value, then closes the dialog once the activity is started.
        Intent webScheduleIntent = WebSchedulingActivity.makeCareTeamSchedulingIntent(
                getContext(), provider.initAppointmentProvider());
        startActivity(webScheduleIntent);

        dismiss();
    }
    //endregion
}
