package epic.mychart.android.library.sharedcontrol;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dialog fragment used to show more details to linked MyChart accounts in the community view.
 */
public class CommunityDataSourceFragment extends DialogFragment {
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_ORGINFO = "ARG_ORGINFO";
    private static final String ARG_DEDUP_DATA_SOURCE = "ARG_DEDUP_DATA_SOURCE";
    private List<OrganizationInfo> _orgInfo;
    private String _title;
    private boolean _dedupDataSource;

    public static final String ORG_INFO_POPUP = "OrganizationInfoPopup";

    /**
     * Creates a new instance of a {@link CommunityDataSourceFragment}
     *
     * @param orgInfo {@link List} of {@link OrganizationInfo} objects to display to the user.
     * @param title   {@link String} title to display to the user.
     *
     * @return {@link CommunityDataSourceFragment} object with data from orgInfo and title.
     */
    public static CommunityDataSourceFragment newInstance(List<OrganizationInfo> orgInfo, String title) {
        return newInstance(orgInfo, title, false);
    }

    /**
     * Creates a new instance of a {@link CommunityDataSourceFragment}
     *
     * @param orgInfo         {@link List} of {@link OrganizationInfo} objects to display to the
     *                        user.
     * @param title           {@link String} title to display to the user.
     * @param dedupDataSource If true, display only data source name and its refresh status.
     *                        Otherwise, display both state of data source and name.
     *
     * @return {@link CommunityDataSourceFragment} object with data from orgInfo and title.
     */
    public static CommunityDataSourceFragment newInstance(List<OrganizationInfo> orgInfo, String title,
                                                          boolean dedupDataSource) {
        // The list is cast to ArrayList because Bundle only stores parcelable lists of that type,
        // so callers must pass an ArrayList.
        CommunityDataSourceFragment f = new CommunityDataSourceFragment();
        Bundle args = new Bundle();

        // Each OrganizationInfo must be Parcelable. The arguments bundle survives fragment
        // recreation, so the list is rebuilt from here rather than kept as a live reference.
        args.putParcelableArrayList(ARG_ORGINFO, (ArrayList<OrganizationInfo>) orgInfo);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_DEDUP_DATA_SOURCE, dedupDataSource);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields read here are filled in onCreate, which the fragment lifecycle runs before
        // onCreateDialog.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.wp_community_datasource_fragment, null);
        LinearLayout rootLayout;

        // Set the title of the dialog box.
        TextView titleTextView = (TextView) rootView.findViewById(R.id.wp_community_datasource_title);
        titleTextView.setText(_title);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.wp_community_datasource_listroot);

        // Enumerate the list of MyChart accounts and append to the list in the dialog box.
        for (OrganizationInfo oi : _orgInfo) {
            // Inflating against rootLayout without attaching gives the item layout params for that
            // parent; the item is added explicitly at the end of the loop.
            LinearLayout listItem = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.wp_community_datasource_item, rootLayout, false);

            ImageView logo = (ImageView) listItem.findViewById(R.id.wp_community_datasource_logo);
            CommunityUtil.displayOrganizationLogo(getActivity(), oi, logo);

            TextView text = (TextView) listItem.findViewById(R.id.wp_community_datasource_name);
            String orgName = oi.getOrganizationName();
            Date orgLastRefreshedDate = oi.getLastRefreshedDate();
            // In dedup mode each row shows the name and a second status line. Only Dxr-linked
            // organizations report freshness: a known refresh date gives the dated text, and a
            // null date gives the out-of-date text. Every other link type is shown as up to date.
            if (_dedupDataSource) {
                text.setText(orgName + "\n" + (
                        oi.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr ?
                                orgLastRefreshedDate != null ?
                                        getString(R.string.wp_community_organization_last_refresh_date, DateUtil
                                                .dateToString(getActivity(), orgLastRefreshedDate, DateUtil.DateFormatType.LONG)) :
                                        getString(R.string.wp_community_organization_out_of_date_missing) :
                                getString(R.string.wp_community_organization_up_to_date)));
            } else {
                // Outside dedup mode every row is treated as an error row: the indicator is always
                // made visible, and the text always comes from one of the two error strings.
                ImageView errorIndicator = (ImageView) listItem.findViewById(
                        R.id.wp_community_datasource_error_indicator);

                // Display icon and highlighted text if a community account linkage has a status other than normal.
                String statusText;
                int errorIcon;
                // An inactive account gets the broken-link badge in the indicator's layout
                // position. Every other status falls back to the generic connection error.
                if (oi.getLinkStatus() == CommunityUtil.CommunityLinkStatus.MissingDataDueToInactiveAccount) {
                    statusText = getString(R.string.wp_community_inactive_account_error, orgName);
                    errorIcon = R.drawable.wp_brokenlink_badge;
                } else {
                    statusText = getString(R.string.wp_community_generic_connection_error, orgName);
                    errorIcon = R.drawable.yield_yellow;
                    // The yellow icon is pinned to the top of the logo instead of the bottom.
                    // ALIGN_BOTTOM must be removed, or both rules would apply together.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) errorIndicator.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_TOP, R.id.wp_community_datasource_logo);
                    lp.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    errorIndicator.setLayoutParams(lp);
                }

                errorIndicator.setImageResource(errorIcon);
                errorIndicator.setVisibility(View.VISIBLE);

                text.setText(statusText);
            }

            rootLayout.addView(listItem);
        }

        // Set the dialog box such that it appears similar to an alert.  Simply dismisses the
        // alert when ok button is clicked.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The OK button only closes the dialog; nothing is returned to the caller.
        builder.setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setView(rootView);

        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // With no arguments bundle the fields stay null or false, so a fragment must be
            // created through newInstance.
            _orgInfo = args.getParcelableArrayList(ARG_ORGINFO);
            _title = args.getString(ARG_TITLE);
            _dedupDataSource = args.getBoolean(ARG_DEDUP_DATA_SOURCE);
        }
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
    public void onDestroyView() {
        super.onDestroyView();
    }
}
