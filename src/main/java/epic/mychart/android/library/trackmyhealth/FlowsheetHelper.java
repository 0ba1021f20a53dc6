/*
 * Static helpers for flowsheet screens. They parse readings, pick colors and graph date formats,
 * and find readings on the session that share a day or minute with a date. Editability is checked
 * by turning non-editable readings into numeric date keys and testing membership. The
 * readings-range position is kept in application storage. Google Fit prompts compare available row
 * types against the enabled, disabled and stored-disabled sets, and the user's refusal is written
 * back to storage.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.googlefit.GoogleFitJobScheduler;
import epic.mychart.android.library.googlefit.GoogleFitLinksFragment;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlowsheetHelper {
    /**
     * Storage key read and written only by storeReadingsRange and retrieveReadingsRange.
     */
    private static final String KEY_RANGE_POSITION = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_RANGE_POSITION";
    /**
     * Request code under which launchAddReadingsForDayEntry starts the add-readings activity, so
     * the result returns to the fragment's onActivityResult with this code.
     */
    static final int REQUEST_CODE_UPDATE_READINGS = 12345;

    /**
     * Returns -1 when value cannot be parsed; Integer.valueOf also throws NumberFormatException
     * for null, so null likewise gives -1.
     */
    static int getFlowsheetIntValue(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException ignored) {
            //Nothing
        }
        return -1;
    }

    /**
     * Returns -1 when the text is not a valid double, for example "abc".
     */
    static double getFlowsheetDoubleValue(String value) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException nfe) {
            //Nothing
        }
        return -1;
    }

    static void storeReadingsRange(int position) {
        Storage.setApplicationInteger(KEY_RANGE_POSITION, position);
    }

    /**
     * The stored position is shared by both entry modes; only the fallback, the MONTH position for
     * the given mode, depends on isDayEntryMode.
     */
    public static int retrieveReadingsRange(boolean isDayEntryMode) {
        return Storage.getApplicationInteger(KEY_RANGE_POSITION, DayWeekMonthYear.MONTH.getPosition(isDayEntryMode));
    }

    static int getTextColor(Context context, boolean isAbnormal) {
        return isAbnormal ? getAbnormalColor(context) : getDefaultColor(context);
    }

    static int getNormalColor(Context context) {
        return AndroidApi.getColor(context, R.color.wp_tmh_normal);
    }

    static int getAbnormalColor(Context context) {
        return MyChartBrandingConfiguration.getColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
    }

    static int getDefaultColor(Context context) {
        return AndroidApi.getColor(context, R.color.wp_Black);
    }

    /**
     * Both limits are exclusive and each applies only when the row marks it valid; with a warning
     * max of 140, a value of 140 is normal and 141 is abnormal.
     */
    static boolean isAbnormal(double value, FlowsheetRow row) {
        if (row.isValidWarningMaxValue() && value > row.getWarningMaxValue()) {
            return true;
        }
        //noinspection RedundantIfStatement
        if (row.isValidWarningMinValue() && value < row.getWarningMinValue()) {
            return true;
        }
        return false;
    }

    /**
     * Converts the raw code with FlowsheetDataType.toDataType and defers to the enum overload.
     */
    public static boolean isBloodPressure(int type) {
        return isBloodPressure(FlowsheetDataType.toDataType(type));
    }

    public static boolean isBloodPressure(FlowsheetDataType type) {
        return type == FlowsheetDataType.SYSTOLIC || type == FlowsheetDataType.DIASTOLIC;
    }

    /**
     * Gather a (formatted) date for a graph.
     *
     * @param context        The context to use for displaying/formatting.
     * @param subjectDate    The date we want to print.
     * @param datesInGraph   A list of other dates which will be used for formatting rules.
     * @return               The date as a formatted string.
     */
    static String getDateForGraph(Context context, Date subjectDate, Date... datesInGraph) {
        // The default when dates span several days but all fall in the current year, e.g. one
        // today and one last week.
        DateUtil.DateFormatType type = DateUtil.DateFormatType.MEDIUM_WITHOUT_YEAR;
        boolean allToday = true;
        // An empty datesInGraph leaves allToday true, so the date is shown as a time.
        for (Date date : datesInGraph) {
            if (!DateUtil.isToday(date)) {
                allToday = false;
                break;
            }
        }
        if (!allToday) {
            for (Date date : datesInGraph) {
                // A single date outside the current year switches to the MEDIUM format, which
                // includes the year.
                if (!DateUtil.isThisYear(date)) {
                    type = DateUtil.DateFormatType.MEDIUM;
                    break;
                }
            }
        } else {
            type = DateUtil.DateFormatType.TIME;
        }

        return DateUtil.dateToString(context, subjectDate, type);
    }

    /**
     * Returns a map from row id to reading; it is empty, not null, when the session holds no
     * readings for the episode.
     */
    static HashMap<String, FlowsheetReading> getRelatedReadings(Flowsheet flowsheet, Date date) {
        boolean isDayEntry = flowsheet.isDayEntry();
        HashMap<String, FlowsheetReading> readings = new HashMap<>();

        List<FlowsheetReading> flowsheetReadingList = Session.getFlowsheetReadings(flowsheet.getEpisodeId());
        if (flowsheetReadingList == null || flowsheetReadingList.isEmpty()) {
            return readings;
        }

        // Walk backwards; once past the related readings, stop.
        boolean found = false;
        // Walks from the end, so if two related readings share a row id, the one nearer the start
        // of the list is the one left in the map.
        for (int i = flowsheetReadingList.size() - 1; i >= 0; i--) {
            FlowsheetReading reading = flowsheetReadingList.get(i);
            final boolean isRelated = isRelatedReading(date, reading.getInstantTaken(), isDayEntry);
            if (isRelated) {
                readings.put(reading.getRowId(), reading);
                if (!found) {
                    found = true;
                }
            } else if (found) {
                // Stops at the first unrelated reading after a match, which assumes related
                // readings sit next to each other in the list.
                return readings; //Try to avoid iterating through the whole list by taking advantage of its sorted order.
            }
        }

        return readings;
    }

    static void launchAddReadingsForDayEntry(Fragment fragment, Flowsheet flowsheet, Date date) {
        // Opens the add-readings screen read-only when any reading at that date is not editable,
        // or when the session holds no readings.
        final boolean isReadOnlyMode = !isReadingEditable(flowsheet, date);
        Intent i = AddFlowsheetReadingsActivity.makeIntent(fragment.getContext(), flowsheet, date, getRelatedReadings(flowsheet, date), isReadOnlyMode);
        fragment.startActivityForResult(i, REQUEST_CODE_UPDATE_READINGS);
    }

    /**
     * Day-entry flowsheets match on calendar day; others need the same date and time.
     */
    private static boolean isRelatedReading(Date dateToCompare, Date readingInstantTaken, boolean isDayEntry) {
        if (isDayEntry) {
            return DateUtil.isSameDay(dateToCompare, readingInstantTaken);
        } else {
            return DateUtil.isSameDateAndTime(dateToCompare, readingInstantTaken);
        }
    }

    /**
     * Builds the same numeric key as getNonEditableReadings, from the same Calendar fields and
     * locale, so the two must stay in step for the lookup to match.
     */
    static boolean isReadingEditable(Flowsheet flowsheet, Date instantTaken) {
        Calendar selectedDate = Calendar.getInstance(LocaleUtil.getFormatterLocale());
        selectedDate.setTime(instantTaken);
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        int dayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH);

        Set<Long> nonEditableReadings = getNonEditableReadings(flowsheet);
        // No readings list on the session counts as not editable.
        if (nonEditableReadings == null) {
            return false;
        }

        if (flowsheet.isDayEntry()) {
            // Day entry keys by date alone, so one non-editable reading locks the whole day.
            return !nonEditableReadings.contains((long) DateUtil.getYyyyMmDd(year, month, dayOfMonth));
        }
        int hour = selectedDate.get(Calendar.HOUR_OF_DAY);
        int minute = selectedDate.get(Calendar.MINUTE);

        return !nonEditableReadings.contains(DateUtil.getYyyyMmDdHhMm(year, month, dayOfMonth, hour, minute));
    }

    /**
     * Returns null when the session has no list, which callers must tell apart from an empty set
     * meaning every reading is editable.
     */
    private static Set<Long> getNonEditableReadings(Flowsheet flowsheet) {
        List<FlowsheetReading> flowsheetReadingList = Session.getFlowsheetReadings(flowsheet.getEpisodeId());
        if (flowsheetReadingList == null) {
            return null;
        }

        boolean isDayEntry = flowsheet.isDayEntry();
        Set<Long> nonEditableReadings = new HashSet<>();
        for (FlowsheetReading e : flowsheetReadingList) {
            if (e.isEditable()) {
                continue;
            }
            Date dateTaken = e.getInstantTaken();
            Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            cal.setTime(dateTaken);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            if (isDayEntry) {
                nonEditableReadings.add((long) DateUtil.getYyyyMmDd(year, month, dayOfMonth));
            } else {
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                nonEditableReadings.add(DateUtil.getYyyyMmDdHhMm(year, month, dayOfMonth, hour, minute));
            }
        }
        return nonEditableReadings;
    }

    /**
     * Null when the session has no map for the episode or no entry for rowId.
     */
    static Date getLastReadingsDate(Flowsheet flowsheet, String rowId) {
        Map<String, Date> flowsheetLastReadings = Session.getFlowsheetLastReadings(flowsheet.getEpisodeId());
        if (flowsheetLastReadings == null) {
            return null;
        }
        return flowsheetLastReadings.get(rowId);
    }

    static int getGoogleFitButtonTextId(GoogleFitJobScheduler googleFitJobScheduler, GoogleFitInfo googleFitInfo) {
        boolean isSigned = googleFitJobScheduler.hasCurrentPatientSignedIn();
        boolean hasDevicesLinked = !googleFitInfo.getLinkedDevices().isEmpty();
        // The connect text shows only when the patient is neither signed in nor has linked
        // devices; either one alone gives the manage-connections text.
        return !isSigned && !hasDevicesLinked ? R.string.wp_connect_to_google_fit : R.string.wp_track_my_health_manage_connections;
    }

    static void checkForNewRows(Context context, GoogleFitJobScheduler googleFitJobScheduler, GoogleFitInfo googleFitInfo, Map<Integer, String> availableRowTypeWithNames, final IOnHasNewGoogleFitRows callback) {
        // Nothing is checked or shown until the patient has signed in to Google Fit.
        if (!googleFitJobScheduler.hasCurrentPatientSignedIn()) {
            return;
        }

        int[] enabledTypes = googleFitJobScheduler.getEnabledRowTypes();
        int[] disabledTypes = googleFitJobScheduler.getDisabledRowTypes();
        Set<String> newRowNames = new HashSet<>();
        final Set<Integer> newRowType = new HashSet<>();
        // A row type is new only if it is absent from the enabled, disabled and stored-disabled
        // sets; its display name comes from availableRowTypeWithNames and is null if the map lacks
        // it.
        for (int rowType : googleFitInfo.getAvailableRowTypes()) {
            if (!existRowType(rowType, enabledTypes, disabledTypes)) {
                newRowNames.add(availableRowTypeWithNames.get(rowType));
                newRowType.add(rowType);
            }
        }

        if (!newRowNames.isEmpty()) {
            String appName = MyChartManager.getApplicationName(context);
            String appUrlText = context.getString(R.string.wp_track_my_health_manage_connections);
            DialogUtil.IOnTwoButtonClickListener listener = new DialogUtil.IOnTwoButtonClickListener() {
                @Override
                public void onYesClick(DialogInterface dialog, int which) {
                    callback.onAllowSyncing();
                }

                @Override
                public void onNoClick(DialogInterface dialog, int which) {
                    // Saving the declined types to the stored disabled set makes existRowType
                    // treat them as known, so the same rows are not offered again.
                    Set<Integer> disabledRows = GoogleFitLinksFragment.getDisabledRowsFromStorage();
                    disabledRows.addAll(newRowType);
                    GoogleFitLinksFragment.setDiabledRowsFromStorage(disabledRows);
                    callback.onNotAllowSyncing();
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // do nothing
                }
            };
            // Made non-cancelable, so the user must choose one of the two buttons for a callback
            // to fire.
            DialogUtil.showYesNoDialog(context, "",
                    context.getString(R.string.wp_google_fit_new_rows_available_to_sync, getRowsName(context, newRowNames), appName, appUrlText),
                    context.getString(R.string.wp_google_fit_new_rows_available_to_sync_positive),
                    context.getString(R.string.wp_google_fit_new_rows_available_to_sync_negative),
                    listener).setCancelable(false);
        }
    }

    /**
     * Names are joined in HashSet iteration order, which is unspecified, using the localized
     * primary list separator.
     */
    private static String getRowsName(Context context, Set<String> rowWithName) {
        return StringUtil.combine(rowWithName, CustomStrings.get(context, CustomStrings.StringType.ListSeparatorPrimary));
    }

    private static boolean existRowType(int rowType, int[] enabledTypes, int[] disabledTypes) {
        if (enabledTypes != null && enabledTypes.length > 0) {
            for (int enableRowType : enabledTypes) {
                if (enableRowType == rowType) {
                    return true;
                }
            }
        }

        if (disabledTypes != null && disabledTypes.length > 0) {
            for (int disabledRowType : disabledTypes) {
                if (disabledRowType == rowType) {
                    return true;
                }
            }
        }

        // Storage is read again for each row type checked, so a change saved between calls takes
        // effect right away.
        Set<Integer> disabledRowTypeFromStorage = GoogleFitLinksFragment.getDisabledRowsFromStorage();

        for (int rowType2 : disabledRowTypeFromStorage) {
            if (rowType2 == rowType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null, empty or whitespace-only input is rejected first; otherwise Double.parseDouble
     * decides, so "1e3" and "NaN" count as doubles.
     */
    public static boolean isDouble(String strNum) {
        if (StringUtils.isNullOrWhiteSpace(strNum)) {
            return false;
        }

        try {
            Double.parseDouble(strNum);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
