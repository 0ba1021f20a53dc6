package epic.mychart.android.library.testresults;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSection;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionActions;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionAddenda;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionComments;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionDiscreteComponents;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionHtmlComponent;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionHtmlNarrativeImpression;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionImages;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionImpression;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionIncompleteNote;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionInfoHeader;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionNarrative;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionNoData;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionResultNote;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionStatus;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSectionTranscriptions;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the display pieces for a test result: styled component strings, accessibility
 * descriptions, collection information and the ordered list of detail sections.
 */
public final class TestResultDisplayManager {
    /**
     * Get the header for the name and units of a component.
     * @param context The context.
     * @param component The component to use.
     * @return the header text with the component name and unit
     */
    public static CharSequence getNameUnitsComponentHeaderString(Context context, TestComponent component) {

        // Abnormal components get the abnormal body style on the name; the unit always keeps the
        // secondary subhead style.
        int valueStyle = component.isAbnormal() ? R.style.WP_Text_Body_Abnormal : R.style.WP_Text_Body;

        // If we're using right to left language, then swap the order.
        if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            // In a right-to-left layout the unit comes first and the name second, so the name
            // still reads first in that direction.
            return StringUtil.getStyledConcatenatedString(context, component.getUnit(), R.style.WP_Text_Subhead_Secondary, component.getName(), valueStyle);
        } else {
            return StringUtil.getStyledConcatenatedString(context, component.getName(), valueStyle, component.getUnit(), R.style.WP_Text_Subhead_Secondary);
        }

    }

    /**
     * Get the Value string for a component.
     * @param context The context.
     * @param component The component to use.
     * @return the text for the component value
     */
    public static CharSequence getComponentValueString(Context context, TestComponent component) {

        int valueStyle;
        SpannableStringBuilder officialComponentString;

        valueStyle = component.isAbnormal() ? R.style.WP_Text_TestResultValueAbnormal : R.style.WP_Text_TestResultValue;
        officialComponentString = new SpannableStringBuilder();

        // If the value is empty or just whitespace, there is nothing to show.
        if (StringUtils.isNullOrWhiteSpace(component.getValue())) {
            // Callers must handle null here; a blank or whitespace-only value produces no string
            // rather than an empty styled one.
            return null;
        } else {
            officialComponentString.append(component.getValue());
            // The span covers the whole value. SPAN_EXCLUSIVE_EXCLUSIVE means text appended later
            // at either end does not pick up this style.
            officialComponentString.setSpan(new TextAppearanceSpan(context, valueStyle), 0, officialComponentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        return officialComponentString;
    }

    /**
     * Translate the TestResultDetail details into a list of sections, based on which details need to be displayed.
     * @param detail The TestResultDetail to use.
     * @param listener The TestResultDetailEventListener to use in case the sections need to communicate back to the fragment.
     * @param host The component host.
     * @param activity The activity that contains the fragment.
     * @param profileString Text passed to the info header section.
     * @param patientContext The {@link PatientContext} corresponding to the patient.
     * @return The list of each TestResultDetailSection {@link List}.
     */
    public static List<TestResultDetailSection> getDetailSections(TestResultDetail detail, IOnTestResultDetailEventListener listener, IComponentHost host, FragmentActivity activity, String profileString, PatientContext patientContext) {
        // Sections are added in display order. Moving a call moves that section on screen.
        List<TestResultDetailSection> sectionList = new ArrayList<>();
        // A null detail yields an empty list, not even the info header.
        if (detail == null) {
            return sectionList;
        }

        // The info header is left out of numOfSections, so it never stops the no-data section from
        // showing.
        addSectionToArray(new TestResultDetailSectionInfoHeader(detail, listener, host, activity, profileString, patientContext), sectionList);

        // Counts only content sections that will display. For example, if just the comments and
        // discrete components sections display, this ends at 2.
        int numOfSections = 0;

        numOfSections += addSectionToArray(new TestResultDetailSectionIncompleteNote(detail, listener), sectionList);
        numOfSections += addSectionToArray(new TestResultDetailSectionComments(detail, listener), sectionList);
        numOfSections += addSectionToArray(new TestResultDetailSectionResultNote(detail, listener), sectionList);
        numOfSections += addSectionToArray(new TestResultDetailSectionAddenda(detail, listener), sectionList);
        numOfSections += addSectionToArray(new TestResultDetailSectionTranscriptions(detail, listener), sectionList);
        numOfSections += addSectionToArray(new TestResultDetailSectionHtmlNarrativeImpression(detail, listener), sectionList);
        numOfSections += addSectionToArray(new TestResultDetailSectionNarrative(detail, listener), sectionList);
        numOfSections += addSectionToArray(new TestResultDetailSectionImpression(detail, listener), sectionList);
        numOfSections += addSectionToArray(new TestResultDetailSectionImages(detail, listener), sectionList);

        // Split up the components into lists of html components and non-html ones
        List<TestComponent> htmlComponents = new ArrayList<>();
        ArrayList<TestComponent> discreteComponents = new ArrayList<>();
        // A component with a non-blank HTML value goes to the HTML list; every other component,
        // including one with no values at all, goes to the discrete list.
        for (TestComponent component : detail.getComponents().getObjectList()) {
            if (!StringUtils.isNullOrWhiteSpace(component.getHtmlValue())) {
                htmlComponents.add(component);
            } else {
                discreteComponents.add(component);
            }
        }

        // Add a section with all of the non-html components
        numOfSections += addSectionToArray(new TestResultDetailSectionDiscreteComponents(discreteComponents, listener), sectionList);
        // Add a section with each html component
        for (TestComponent component : htmlComponents) {
            // Each HTML component becomes its own section and adds its own count, unlike the
            // discrete ones, which share one section.
            numOfSections += addSectionToArray(new TestResultDetailSectionHtmlComponent(component, listener), sectionList);
        }

        // This must come after every counted section because it is built with the final count.
        // Status and actions are added after it and are not counted.
        addSectionToArray(new TestResultDetailSectionNoData(numOfSections), sectionList);
        addSectionToArray(new TestResultDetailSectionStatus(detail), sectionList);
        addSectionToArray(new TestResultDetailSectionActions(detail, listener), sectionList);

        return sectionList;
    }

    /**
     * Add a TestResultDetailSection to a List if it should be displayed, ignoring it if it shouldn't be.
     * @param section TestResultDetailSection to check.
     * @param array {@link List} to add the section to if it is computed to be displayed.
     * @return 1 if the section was added to the List, otherwise 0
     */
    private static int addSectionToArray(final TestResultDetailSection section, List<TestResultDetailSection> array) {
        // Each section decides for itself whether it displays. The 1 or 0 return lets the caller
        // sum how many content sections made it in.
        if (section.shouldDisplaySection()) {
            array.add(section);
            return 1;
        }
        return 0;
    }

    /**
     * Builds the spoken description for a component. Name and value are always included. Unit,
     * reference range, abnormal flag and comment pick one of sixteen format strings, so absent
     * parts are left out rather than read as blanks.
     */
    public static String makeContentDescription(Context ctx, TestComponent component) {
        String componentName = component.getName();
        String componentValue = component.getValue();
        String componentUnit = component.getUnit();
        boolean abnormal = component.isAbnormal();
        String componentRangeText = component.getAccessibilityReferenceRange(ctx);
        String componentComment = component.getComponentComments();

        // The nesting order is unit, then range, then abnormal, then comment. Each format string's
        // argument list must match the parts it is chosen for.
        if (!StringUtil.isNullOrEmpty(componentUnit)) {
            if (!StringUtil.isNullOrEmpty(componentRangeText)) {
                if (abnormal) {
                    if (!StringUtil.isNullOrEmpty(componentComment)) {
                        return ctx.getString(R.string.wp_testdetail_acc_component_value_unit_range_abnormal_comments, componentName, componentValue, componentUnit, componentRangeText, componentComment);
                    }
                    return ctx.getString(R.string.wp_testdetail_acc_component_value_unit_range_abnormal, componentName, componentValue, componentUnit, componentRangeText);
                } else {
                    if (!StringUtil.isNullOrEmpty(componentComment)) {
                        return ctx.getString(R.string.wp_testdetail_acc_component_value_unit_range_comments, componentName, componentValue, componentUnit, componentRangeText, componentComment);
                    }
                    return ctx.getString(R.string.wp_testdetail_acc_component_value_unit_range, componentName, componentValue, componentUnit, componentRangeText);
                }
            } else {
                if (abnormal) {
                    if (!StringUtil.isNullOrEmpty(componentComment)) {
                        return ctx.getString(R.string.wp_testdetail_acc_component_value_unit_abnormal_comments, componentName, componentValue, componentUnit, componentComment);
                    }
                    return ctx.getString(R.string.wp_testdetail_acc_component_value_unit_abnormal, componentName, componentValue, componentUnit);
                } else {
                    if (!StringUtil.isNullOrEmpty(componentComment)) {
                        return ctx.getString(R.string.wp_testdetail_acc_component_value_unit_comments, componentName, componentValue, componentUnit, componentComment);
                    }
                    return ctx.getString(R.string.wp_testdetail_acc_component_value_unit, componentName, componentValue, componentUnit);
                }
            }

        } else {
            if (!StringUtil.isNullOrEmpty(componentRangeText)) {
                if (abnormal) {
                    if (!StringUtil.isNullOrEmpty(componentComment)) {
                        return ctx.getString(R.string.wp_testdetail_acc_component_value_range_abnormal_comments, componentName, componentValue, componentRangeText, componentComment);
                    }
                    return ctx.getString(R.string.wp_testdetail_acc_component_value_range_abnormal, componentName, componentValue, componentRangeText);
                } else {
                    if (!StringUtil.isNullOrEmpty(componentComment)) {
                        return ctx.getString(R.string.wp_testdetail_acc_component_value_range_comments, componentName, componentValue, componentRangeText, componentComment);
                    }
                    return ctx.getString(R.string.wp_testdetail_acc_component_value_range, componentName, componentValue, componentRangeText);
                }
            } else {
                if (abnormal) {
                    if (!StringUtil.isNullOrEmpty(componentComment)) {
                        return ctx.getString(R.string.wp_testdetail_acc_component_value_abnormal_comments, componentName, componentValue, componentComment);
                    }
                    return ctx.getString(R.string.wp_testdetail_acc_component_value_abnormal, componentName, componentValue);
                } else {
                    if (!StringUtil.isNullOrEmpty(componentComment)) {
                        return ctx.getString(R.string.wp_testdetail_acc_component_value_comments, componentName, componentValue, componentComment);
                    }

                    return ctx.getString(R.string.wp_testdetail_acc_component_value, componentName, componentValue);
                }
            }
        }
    }

    /**
     * Returns a formatted collection information string for a TestResultDetail.
     * @param context The context.
     * @param testResultDetail The TestResultDetail to use to generate the collection information.
     * @return The collection information string.
     */
    public static String getCollectionInformation(Context context, TestResultDetail testResultDetail) {
        // Returns null only when there is no detail or no specimen list. An empty list gives an
        // empty string instead.
        if (testResultDetail == null || testResultDetail.getSpecimens() == null) {
            return null;
        }

        List<String> collectionInfoList = new ArrayList<>();

        for (TestSpecimen specimen : testResultDetail.getSpecimens().getObjectList()) {
            String collectionInfo = getCollectionInformation(context, specimen);

            if (!StringUtil.isNullOrEmpty(collectionInfo)) {
                collectionInfoList.add(collectionInfo);
            }
        }

        // Specimens with no date, source or type are skipped, so the result holds one line per
        // described specimen and no blank lines.
        return TextUtils.join("\n", collectionInfoList);
    }

    /**
     * Returns a formatted collection information string for a TestSpecimen.
     * @param context The context.
     * @param testSpecimen The TestSpecimen to use to generate the collection information.
     * @return The collection information string.
     */
    private static String getCollectionInformation(Context context, TestSpecimen testSpecimen) {
        // A missing collection instant becomes an empty string, so the date counts as absent
        // below.
        final String collectionDateString = testSpecimen.getCollectionInstant() != null
                ? DateUtil.dateToString(context, testSpecimen.getCollectionInstant()) : "";

        final boolean isCollectionDate = !StringUtils.isNullOrWhiteSpace(collectionDateString);
        final boolean isSourceDate = !StringUtils.isNullOrWhiteSpace(testSpecimen.getSource());
        final boolean isType = !StringUtils.isNullOrWhiteSpace(testSpecimen.getType());

        String specimenInfo = null;

        // Conditions run from the most complete combination down to single fields. Only the first
        // match is used, so reordering them changes which format string is chosen.
        if (isCollectionDate && isSourceDate && isType) {
            specimenInfo = context.getString(R.string.wp_test_results_collection_date_source_type, collectionDateString, testSpecimen.getSource(), testSpecimen.getType());
        } else if (isCollectionDate && isSourceDate) {
            specimenInfo = context.getString(R.string.wp_test_results_collection_date_source, collectionDateString, testSpecimen.getSource());
        } else if (isCollectionDate && isType) {
            specimenInfo = context.getString(R.string.wp_test_results_collection_date_type, collectionDateString, testSpecimen.getType());
        } else if (isSourceDate && isType) {
            specimenInfo = context.getString(R.string.wp_test_results_collection_source_type, testSpecimen.getSource(), testSpecimen.getType());
        } else if (isCollectionDate) {
            specimenInfo = context.getString(R.string.wp_test_results_collection_date, collectionDateString);
        } else if (isSourceDate) {
            specimenInfo = context.getString(R.string.wp_test_results_collection_source, testSpecimen.getSource());
        } else if (isType) {
            specimenInfo = context.getString(R.string.wp_test_results_collection_type, testSpecimen.getType());
        }

        // Null when the date, source and type are all absent or blank.
        return specimenInfo;
    }
}
