/*
 * Shows a dialog listing organizations, each row with a logo and a name; tapping a row hands that
 * organization to the registered listener, and a cancel button closes the dialog. newInstance
 * stores the list and the title in the arguments bundle, onCreate reads them back into fields, and
 * onCreateDialog builds one row per list entry from those fields, so it depends on onCreate having
 * run first, which the fragment lifecycle guarantees. The listener lives only in a field and not
 * in the bundle, so after the fragment is recreated it is null until set again, and taps then do
 * nothing.
 */
package epic.mychart.android.library.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display information for social graph
 */
public class CommunityLinksFragment extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both must stay identical.
     */
    private static final String ARG_ORGINFO = "ARG_ORGINFO";
    private static final String ARG_TITLE = "ARG_TITLE"; //title to display on fragment
    public static final String ORG_INFO_FRAGMENT = "OrganizationInfoFragment";

    private List<OrganizationInfo> _orgInfo;
    private String _title;
    private IOnCommunityLinkTapped _listener;

    /**
     * Static constructor to make fragment
     * @param orgInfo the list of organization infos to display
     * @param title the title to display on top of the fragment
     * @return the new fragment
     */
    public static CommunityLinksFragment newInstance(List<OrganizationInfo> orgInfo, String title) {
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        args.putParcelableArrayList(ARG_ORGINFO, (ArrayList<OrganizationInfo>)orgInfo);
        args.putString(ARG_TITLE, title);
        CommunityLinksFragment fragment = new CommunityLinksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is read at tap time, so it can be set or replaced after the dialog is shown;
     * null makes taps do nothing.
     */
    public void setCommunityLinkTappedListener(IOnCommunityLinkTapped listener) {
        _listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.wp_community_datasource_fragment, null);
        TextView fragmentTitle = v.findViewById(R.id.wp_community_datasource_title);
        fragmentTitle.setText(_title);
        LinearLayout linearLayout = v.findViewById(R.id.wp_community_datasource_listroot);
        // An empty list yields a dialog with only the title and the cancel button; if onCreate
        // found no arguments, _orgInfo is null here.
        for(int i=0;i< _orgInfo.size();i++) {
            LinearLayout itemView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_community_datasource_item, linearLayout, false);
            // The row index is kept as the view tag so the click handler can find its
            // organization, e.g. the third row has tag 2 and reports _orgInfo.get(2).
            itemView.setTag(i);
            ImageView imageView = itemView.findViewById(R.id.wp_community_datasource_logo);
            CommunityUtil.displayOrganizationLogo(getContext(), _orgInfo.get(i), imageView);
            TextView textView = itemView.findViewById(R.id.wp_community_datasource_name);
            textView.setText(_orgInfo.get(i).getOrganizationName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(_listener != null) {
                        _listener.onCommunityLinkTapped(_orgInfo.get((int)v.getTag()));
                    }
                }
            });
            linearLayout.addView(itemView);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Cancel uses the positive button slot and only dismisses; the listener is not called.
        builder.setPositiveButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without a bundle both fields stay null.
            _orgInfo = bundle.getParcelableArrayList(ARG_ORGINFO);
            _title = bundle.getString(ARG_TITLE);
        }
    }

    public interface IOnCommunityLinkTapped {
        void onCommunityLinkTapped(OrganizationInfo orgInfo);
    }
}
