/*
 * Builds the Comments section: a header plus a container holding one row per comment with
 * non-blank text. Comments that ImageLoader.canLoadImage accepts are shown as a spoken item view
 * populated from the comment itself. All other comments are shown as a text row, with an optional
 * viewed date and time line. shouldDisplaySection applies the same blank-text rule, so the section
 * appears only when at least one row will be built.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.images.ImageLoader;
import epic.mychart.android.library.testresults.TestComment;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailItemSpoken;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

public class TestResultDetailSectionComments extends TestResultDetailSection<TestResultDetail> {
    public TestResultDetailSectionComments(TestResultDetail populationObject, IOnTestResultDetailEventListener listener) {
        super(populationObject, listener);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_commenttitle);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailMultipleItemContainerView container = new TestResultDetailMultipleItemContainerView(context);

        // Calls getObjectList on getComments without a null check, so this relies on
        // shouldDisplaySection having confirmed that the list is non-null.
        for (TestComment tc : _populationObject.getComments().getObjectList()) {
            String commentText = tc.getText();
            // Blank comments are skipped here, just as shouldDisplaySection ignores them.
            if (StringUtils.isNullOrWhiteSpace(commentText)) {
                continue;
            }

            if (ImageLoader.canLoadImage(tc)) {
                TestResultDetailItemSpoken itemRow = new TestResultDetailItemSpoken(context);
                itemRow.populate(tc);
                container.addItemView(itemRow);
            } else {
                // Stays null when the comment has no viewed date, so the row then shows only the
                // comment text.
                String viewed = null;
                if (tc.getViewedDate() != null) {
                    String viewedDate = DateUtil.dateToString(context, tc.getViewedDate());
                    String viewedTime = DateUtil.dateToString(context, tc.getViewedDate(), DateUtil.DateFormatType.TIME);
                    // The date and time are formatted separately and then inserted into a resource
                    // string through the bidi-aware helper.
                    viewed = StringUtil.getBidiStringFromResources(context, R.string.wp_testdetail_commmentviewed, viewedDate, viewedTime);
                }

                TestResultDetailItemRow itemRow = new TestResultDetailItemRow(context);
                itemRow.populate(commentText, false, viewed);
                container.addItemView(itemRow);
            }
        }

        return container;
    }

    @Override
    public boolean needsSectionHeader() {
        return true;
    }

    @Override
    public boolean shouldDisplaySection() {
        // Returns true as soon as it finds the first comment with non-blank text. It returns false
        // for a null list, an empty list, or a list where every comment is blank.
        if (_populationObject.getComments() != null && _populationObject.getComments().containsListObjects()) {
            for (TestComment comment : _populationObject.getComments().getObjectList()) {
                if (!StringUtils.isNullOrWhiteSpace(comment.getText())) {
                    return true;
                }
            }
        }

        return false;
    }
}
