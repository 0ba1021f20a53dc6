/*
 * Binds one advisory row in a RecyclerView. setup fills the title, status and optional last-done
 * text, then shows or hides the mark-complete control based on the actions value. The holder keeps
 * the detail strings and topic ID from the latest setup call, so a tap on the control opens the
 * mark-complete screen with that row's data. Views are looked up once in the constructor and
 * reused each time the holder is rebound.
 */
package epic.mychart.android.library.healthadvisories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.StringUtil;

public class HealthAdvisoryViewHolder extends RecyclerView.ViewHolder
{
    private TextView _titleView;
    private TextView _lastDoneView;
    private TextView _statusDisplayView;
    private LinearLayout _markAsCompleteRootView;
    private TextView _markAsCompleteTextView;
    private ImageView _markAsCompleteImage;
    private View _separator;

    /**
     * Copies of the last bound values, read by the click listener when it fires, so a tap uses
     * whatever setup bound most recently.
     */
    private String _detailTitle;
    private String _detailStatus;
    private String _detailLastDone;
    private String _topicId;

    public HealthAdvisoryViewHolder(View view) {
        super(view);
        _titleView = (TextView) view.findViewById(R.id.wp_title_view);
        _lastDoneView = (TextView) view.findViewById(R.id.wp_lastdone_view);
        _statusDisplayView = (TextView) view.findViewById(R.id.wp_status_view);
        _markAsCompleteRootView = (LinearLayout) view.findViewById(R.id.wp_advisory_mark_complete_root);
        _markAsCompleteTextView = (TextView) view.findViewById(R.id.wp_advisory_mark_complete_button);
        _markAsCompleteImage = (ImageView) view.findViewById(R.id.wp_advisory_mark_complete_icon);
        _separator = (View) view.findViewById(R.id.wp_advisory_separator);
    }

    /**
     * Non-static, so it reads the holder's detail fields at click time rather than capturing
     * values when it is created.
     */
    private class MarkCompleteOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The context is cast to Activity and started with REQUEST_CODE_MARKED_COMPLETE, so the
            // row must live in an Activity that handles that result.
            Context context = view.getContext();
            // Start the MarkCompleteActivity
            Intent markCompleteIntent = HealthAdvisoryMarkCompleteActivity.makeMarkCompleteIntent(
                    context,
                    _detailTitle, _detailStatus, _detailLastDone, _topicId);
            ((Activity)context).startActivityForResult(markCompleteIntent, HealthAdvisoryMarkCompleteActivity.REQUEST_CODE_MARKED_COMPLETE);
        }
    }

    /**
     * Stores the values before touching views so that the click listener sees this row's data.
     */
    public void setup(String title, String lastDone, String statusDisplay, int statusColor, String topicId, HealthAdvisoryUtils.HealthAdvisoryActions actions) {
        _detailTitle = title;
        _detailStatus = statusDisplay;
        _detailLastDone = lastDone;
        _topicId = topicId;
        _titleView.setText(_detailTitle);
        _statusDisplayView.setTextColor(statusColor);
        _statusDisplayView.setText(_detailStatus);

        // Set the lastDone information if we have any
        if (!StringUtil.isNullOrEmpty(_detailLastDone)) {
            _lastDoneView.setText(_detailLastDone);
            _lastDoneView.setVisibility(View.VISIBLE);
        } else {
            _lastDoneView.setText("");
            _lastDoneView.setVisibility(View.GONE);
        }

        // Set whether the action/button is visible and which button, if any, to display according to actions
        if (actions != null) {
            switch (actions) {
                case MARK_COMPLETE_AVAILABLE:
                    _separator.setVisibility(View.VISIBLE);
                    _markAsCompleteRootView.setVisibility(View.VISIBLE);
                    _markAsCompleteImage.setVisibility(View.VISIBLE);
                    _markAsCompleteTextView.setVisibility(View.VISIBLE);
                    _markAsCompleteRootView.setOnClickListener(new MarkCompleteOnClickListener());
                    _markAsCompleteRootView.setClickable(true);
                    // With no theme, the icon and text keep their layout colours; with a theme,
                    // the icon is tinted and the text uses the brand tint colour.
                    IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                    if (theme != null) {
                        UiUtil.colorifyDrawable(itemView.getContext(), _markAsCompleteImage.getDrawable());
                        _markAsCompleteTextView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    }
                    break;
                // NO_ACTION_AVAILABLE hides the root and the separator; the icon and text inside
                // are hidden along with their parent.
                default:
                    _separator.setVisibility(View.GONE);
                    _markAsCompleteRootView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
