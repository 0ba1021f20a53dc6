/*
 * Binds one Screening to a row of the health summary screen. setup fills the title, then the
 * instructions, then the action button, each choosing between text from the screening and a
 * localized default picked by screening type and status. The action button appears only for
 * actionable screenings. A click builds a parameter list from the screening's type and template ID
 * and starts WebScreeningsActivity for a result, which returns through the hosting
 * HealthSummaryActivity under the ImmunizationsFragment workflow request code.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.screenings.WebScreeningsActivity;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/** ViewHolder implementation for the screenings section of the UI. */
public class ScreeningViewHolder extends HealthSummaryViewHolder {

    /**
     * These views are found once in the constructor and rewritten on every setup call, so each
     * bind must set every view it uses.
     */
    private TextView _titleView;
    private TextView _instructionsView;
    private BottomButton _actionButton;

    /**
     * Constructor.
     * @param itemView The view that this viewholder will manage.
     */
    public ScreeningViewHolder(View itemView) {
        super(itemView);
        _titleView = (TextView) itemView.findViewById(R.id.wp_title_screening);
        _instructionsView = (TextView) itemView.findViewById(R.id.wp_instructions_screening);
        _actionButton = (BottomButton) itemView.findViewById(R.id.wp_screening_action_button);
    }

    /**
     * Sets up the ViewHolder with data from the given screening.
     * @param screening The screening to setup this ViewHolder with.
     * @param context The context in which the ViewHolder is displayed.
     */
    public void setup(final Screening screening, final Context context) {
        setupTitle(screening, context);
        setupInstructions(screening, context);
        setupActionButton(screening, context);
    }

    /**
     * A non-empty display name always wins; otherwise TB and Immunizations get their own localized
     * title, and any other type shows an empty title.
     */
    private void setupTitle(Screening screening, Context context) {
        String title = "";
        if (!StringUtil.isNullOrEmpty(screening.getDisplayName())) {
            title = screening.getDisplayName();
        }
        else {
            switch (screening.getType()) {
                case TB:
                    title = context.getString(R.string.wp_screening_title_tb);
                    break;
                case Immunizations:
                    title = context.getString(R.string.wp_screening_title_immhx);
                    break;
                default:
                    break;
            }
        }

        _titleView.setText(title);
        // The banner summary string takes the title plus a second argument, passed empty here, so
        // screen readers announce the title in that format.
        String accessibilityDescription = context.getString(R.string.wp_screening_accessibility_banner_summary, title, "");
        _titleView.setContentDescription(accessibilityDescription);
    }

    /**
     * Text from the screening wins when present. Otherwise Immunizations screenings have defaults
     * only for NotStarted and DocumentationSubmitted, and every other type, TB included, uses the
     * TB strings for all five statuses. For example, a TB screening with no instructions in
     * FollowUpNeeded gets wp_screening_instructions_tb_4.
     */
    private void setupInstructions(Screening screening, Context context) {
        String instructions = "";
        if (!StringUtil.isNullOrEmpty(screening.getInstructions())) {
            instructions = screening.getInstructions();
        }
        else if (screening.getType() == Screening.ScreeningType.Immunizations) {
            switch (screening.getStatus()) {
                case NotStarted:
                    instructions = context.getString(R.string.wp_screening_instructions_immhx_1);
                    break;
                case DocumentationSubmitted:
                    instructions = context.getString(R.string.wp_screening_instructions_immhx_3);
                    break;
                case DocumentationRequired:
                case Completed:
                case FollowUpNeeded:
                default:                        // No instructions for other statuses.
                    break;
            }
        }
        else {
            switch (screening.getStatus()) {
                case NotStarted:
                    instructions = context.getString(R.string.wp_screening_instructions_tb_1);
                    break;
                case DocumentationRequired:
                    instructions = context.getString(R.string.wp_screening_instructions_tb_2);
                    break;
                case DocumentationSubmitted:
                    instructions = context.getString(R.string.wp_screening_instructions_tb_3);
                    break;
                case FollowUpNeeded:
                    instructions = context.getString(R.string.wp_screening_instructions_tb_4);
                    break;
                case Completed:
                    instructions = context.getString(R.string.wp_screening_instructions_tb_5);
                    break;
                default:                        // No instructions for other statuses.
                    break;
            }
        }

        // Empty text is set too, clearing instructions left from an earlier bind of this holder.
        _instructionsView.setText(instructions);
    }

    /**
     * Sets up the action/completion button.
     * @param screening The screening to be setup.
     * @param context The context in which the screening is displayed.
     */
    public void setupActionButton(final Screening screening, final Context context) {
        // Visibility is determined by whether the screening is actionable.
        if (screening.isActionable()) {
            // The caption is set before the button is shown; only NotStarted and
            // DocumentationRequired get caption text.
            setupButtonCaption(screening, context);
            // The listener captures this screening and context, and the next actionable setup
            // replaces it, so a visible button acts on the screening most recently bound.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScreeningActivity(screening, context);
                }
            };

            _actionButton.setOnClickListener(listener);
            _actionButton.setVisibility(View.VISIBLE);
        }
        else {
            // Hiding with GONE matters because the same holder may have shown the button for an
            // earlier actionable screening.
            _actionButton.setVisibility(View.GONE);
        }
    }

    private void setupButtonCaption(Screening screening, Context context) {
        String buttonCaption = "";
        switch (screening.getStatus()) {
            case NotStarted:
                buttonCaption = context.getString(R.string.wp_screening_button_start);
                break;
            case DocumentationRequired:
                buttonCaption = context.getString(R.string.wp_screening_button_docs_required);
                break;
            case DocumentationSubmitted:
            case Completed:
            case FollowUpNeeded:
            default:                        // No caption for other statuses.
                break;
        }

        // An empty caption is still written, so other statuses never keep a caption from an
        // earlier bind.
        _actionButton.setText(buttonCaption);
    }

    private void startScreeningActivity(Screening screening, Context context) {
        Intent screeningsIntent = new Intent(context, WebScreeningsActivity.class);
        ArrayList<Parameter> extraParameters = new ArrayList<>();

        // The type is sent as its numeric getValue code in string form, under the key "type".
        Parameter screeningTypeParam = new Parameter("type", Integer.toString(screening.getType().getValue()));
        extraParameters.add(screeningTypeParam);

        // Template ID parameter is only included if the screening actually has a template ID value.
        String templateID = screening.getTemplateID();
        if (!StringUtil.isNullOrEmpty(templateID)) {
            Parameter templateParam = new Parameter("template", templateID);
            extraParameters.add(templateParam);
        }

        // The list goes in as the ExtraParameters extra. The cast on the next line requires
        // context to be a HealthSummaryActivity; any other Context throws ClassCastException when
        // the button is tapped.
        screeningsIntent.putParcelableArrayListExtra("ExtraParameters", extraParameters);
        ((HealthSummaryActivity)context).startActivityForResult(screeningsIntent, ImmunizationsFragment.REQUEST_CODE_MO_SCREENINGS_WORKFLOW);
    }

}
