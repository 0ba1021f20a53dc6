/*
 * Turns one HealthAdvisory into the pieces a row displays: a status sentence, a formatted date, a
 * color resource ID and an optional last-done line. getDisplayStrings returns nothing. It writes
 * into StringBuilders and a MutableInt that the caller creates and reads afterwards. It checks for
 * a pending update first, then for a due-date override on a due or overdue topic, and only then
 * switches on the status. getLastDoneText builds the last-done line separately; the list adapter
 * passes that line back in as lastCompletedOn. The class holds no state, so calls can come in any
 * order.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.util.MutableInt;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * This class handles computing and supplying all of the various pieces of data needed to display a Health Maintenance Topic.
 */
public final class HealthAdvisoryDisplayManager
{
    /**
     * The constructor is private so the class cannot be instantiated; every member is static.
     */
    private HealthAdvisoryDisplayManager()
    {
    }

    /**
     * Gets the status and date display strings for a particular HealthMaintenanceTopic, and various accompanying descriptive text-based pieces.
     *
     * @param advisory        The topic in question.
     * @param context         The context used to resolve strings.
     * @param status          Where the status string will be returned.
     * @param date            Where to store the date string.
     * @param statusColor     Where to store the appropriate statusColor
     * @param lastCompletedOn Last time the procedure was done (cleared for pending updates, may be empty).
     */
    public static void getDisplayStrings(HealthAdvisory advisory, Context context,
                                  StringBuilder status, StringBuilder date, MutableInt statusColor,
                                  StringBuilder lastCompletedOn)
    {
        HealthAdvisory.Status displayStatus;
        String dueDateOverride;

        // Only status and date are emptied, so reused builders start blank; lastCompletedOn keeps
        // whatever the caller put in it unless the pending branch clears it.
        status.setLength(0);
        date.setLength(0);
        dueDateOverride = advisory.getDueDateOverride();

        displayStatus = advisory.getStatus();

        // handle the Pending appropriately
        if (advisory.getUpdateInfo() != null && advisory.getUpdateInfo().isUpdatePending() )
        {
            // A pending update hides the last-done line entirely. The status color is not touched
            // in this branch, so the caller's starting value is what shows.
            lastCompletedOn.setLength(0);
            date.append(DateUtil.dateToString(context, advisory.getUpdateInfo().getEnteredDateISO()));
            // The date is checked after formatting, so an entered date that formats to empty text
            // produces no pending status at all.
            if (!StringUtil.isNullOrEmpty(date))
            {
                status.append(context.getString(R.string.wp_advisory_status_pendingwithdate, date));
            }
            else
            {
                status.setLength(0);
            }
        }

        // If the topic has an override and is due or overdue, the override takes precedence over its contextual status.
        else if (!StringUtil.isNullOrEmpty(dueDateOverride) && (displayStatus == HealthAdvisory.Status.Overdue || displayStatus == HealthAdvisory.Status.Due))
        {
            // Use the override as the status.
            status.append(advisory.getDueDateOverride());
            // The literal "<blank>" override, compared case-insensitively, suppresses the status
            // text. The due or overdue color is still applied below, and date stays empty in this
            // branch.
            if (status.toString().equalsIgnoreCase("<blank>"))
            {
                status.setLength(0);
            }

            if (displayStatus == HealthAdvisory.Status.Overdue)
            {
                statusColor.value = R.color.wp_HealthAdvisory_Overdue;
            }
            else
            {
                statusColor.value = R.color.wp_HealthAdvisory_Due;
            }
        }
        else
        {
            // Otherwise, use the contextual status, and associated date status.
            switch (displayStatus)
            {
                // Every dated case follows one pattern: set the color, format the relevant date
                // into date, then use the "withdate" string when the date formatted to non-empty
                // text and the plain string otherwise. For example, Overdue with a null-formatting
                // due date shows only the plain overdue text.
                case Overdue:
                    statusColor.value = R.color.wp_HealthAdvisory_Overdue;
                    date.append(DateUtil.dateToString(context, advisory.getDueDate()));
                    if (StringUtil.isNullOrEmpty(date))
                    {
                        status.append(context.getString(R.string.wp_advisory_status_overdue));
                    }
                    else
                    {
                        status.append(context.getString(R.string.wp_advisory_status_overduewithdate, date));
                    }
                    break;
                case Due:
                    statusColor.value = R.color.wp_HealthAdvisory_Due;
                    date.append(DateUtil.dateToString(context, advisory.getDueDate()));
                    if (StringUtil.isNullOrEmpty(date))
                    {
                        status.append(context.getString(R.string.wp_advisory_status_due));
                    }
                    else
                    {
                        status.append(context.getString(R.string.wp_advisory_status_duewithdate, date));
                    }
                    break;
                case DueSoon:
                    statusColor.value = R.color.wp_HealthAdvisory_DueSoon;
                    date.append(DateUtil.dateToString(context, advisory.getDueDate()));
                    if (StringUtil.isNullOrEmpty(date))
                    {
                        status.append(context.getString(R.string.wp_advisory_status_duesoon));
                    }
                    else
                    {
                        status.append(context.getString(R.string.wp_advisory_status_duesoonwithdate, date));
                    }
                    break;
                case Postponed:
                    statusColor.value = R.color.wp_HealthAdvisory_Postponed;
                    // Postponed is the only case that formats the postponed date instead of the
                    // due date.
                    date.append(DateUtil.dateToString(context, advisory.getPostponedDate()));
                    if (StringUtil.isNullOrEmpty(date))
                    {
                        status.append(context.getString(R.string.wp_advisory_status_postponed));
                    }
                    else
                    {
                        status.append(context.getString(R.string.wp_advisory_status_postponedwithdate, date));
                    }
                    break;
                case NotDue:
                    statusColor.value = R.color.wp_HealthAdvisory_NotDue;
                    date.append(DateUtil.dateToString(context, advisory.getDueDate()));
                    if (StringUtil.isNullOrEmpty(date))
                    {
                        status.append(context.getString(R.string.wp_advisory_status_notdue));
                    }
                    else
                    {
                        status.append(context.getString(R.string.wp_advisory_status_notduewithdate, date));
                    }
                    break;
                case Addressed:
                    statusColor.value = R.color.wp_HealthAdvisory_Addressed;
                    // Addressed and Completed format the last done date. This is why
                    // getLastDoneText returns nothing for these two statuses: the date already
                    // appears in the status sentence.
                    date.append(DateUtil.dateToString(context, advisory.getLastDoneDate()));
                    if (StringUtil.isNullOrEmpty(date))
                    {
                        status.append(context.getString(R.string.wp_advisory_status_addressed));
                    }
                    else
                    {
                        status.append(context.getString(R.string.wp_advisory_status_addressedwithdate, date));
                    }
                    break;
                case Completed:
                    statusColor.value = R.color.wp_HealthAdvisory_Completed;
                    date.append(DateUtil.dateToString(context, advisory.getLastDoneDate()));
                    if (StringUtil.isNullOrEmpty(date))
                    {
                        status.append(context.getString(R.string.wp_advisory_status_completed));
                    }
                    else
                    {
                        status.append(context.getString(R.string.wp_advisory_status_completedwithdate, date));
                    }
                    break;
                // AgedOut and Excluded share the never-due color but reuse the plain "not due"
                // text, and they leave date empty.
                case AgedOut:
                case Excluded:
                    statusColor.value = R.color.wp_HealthAdvisory_NeverDue;
                    status.append(context.getString(R.string.wp_advisory_status_notdue));
                    break;
                default:
                    // Any other status leaves the color at the caller's starting value and embeds
                    // the advisory's raw status text in a generic string.
                    status.append(context.getString(R.string.wp_advisory_status_unknown, advisory.getStatusText()));
                    break;
            }
        }
    }

    /**
     * Returns "" unless a last done date exists and the status is neither Addressed nor Completed.
     * For example, an Overdue topic with a last done date gets the formatted last-done sentence,
     * while the same topic marked Completed gets "".
     */
    public static String getLastDoneText(HealthAdvisory advisory, Context context)
    {
        String last_done = "";
        HealthAdvisory.Status status = advisory.getStatus();
        if (advisory.getLastDoneDate() != null && status != HealthAdvisory.Status.Addressed && status != HealthAdvisory.Status.Completed)
        {
            last_done = context.getString(R.string.wp_advisories_lastdone,
                                                DateUtil.dateToString(context, advisory.getLastDoneDate()));
        }
        return last_done;
    }

}
