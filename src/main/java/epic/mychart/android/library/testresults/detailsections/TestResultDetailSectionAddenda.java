/*
 * Builds the Addenda section: a header plus a container holding one row per addendum with
 * non-blank text. When the detail contains any HTML addenda, only the HTML list is used and its
 * rows are rendered as HTML. Otherwise the plain-text list is used. Each row can carry a secondary
 * line built from the signer's name and the signing date and time.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultAddenda;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

public class TestResultDetailSectionAddenda extends TestResultDetailSection<TestResultDetail> {
    public TestResultDetailSectionAddenda(TestResultDetail populationObject, IOnTestResultDetailEventListener listener) {
        super(populationObject, listener);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_addendatitle);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailMultipleItemContainerView container = new TestResultDetailMultipleItemContainerView(context);

        boolean containsHtmlAddenda = _populationObject.containsHtmlAddenda();

        // The choice covers the whole list: when HTML addenda exist, the plain-text addenda are
        // not shown at all.
        for (TestResultAddenda ta : (containsHtmlAddenda ? _populationObject.getHtmlAddenda() : _populationObject.getAddenda()).getObjectList()) {
            String addendaText = ta.getText();
            // Addenda whose text is null or whitespace produce no row.
            if (StringUtils.isNullOrWhiteSpace(addendaText)) {
                continue;
            }

            String addendaDate = null;
            StringBuilder addendaBuilder = new StringBuilder();
            if (!StringUtil.isNullOrEmpty(ta.getSignedBy())) {
                addendaBuilder.append(context.getString(R.string.wp_testdetail_addendumsignedby, ta.getSignedBy()));
            }

            if (ta.getDateTime() != null) {
                String addendaDateStr = DateUtil.dateToString(context, ta.getDateTime());
                String addendaTimeStr = DateUtil.dateToString(context, ta.getDateTime(), DateUtil.DateFormatType.TIME);
                addendaDate = context.getString(R.string.wp_testdetail_addendumsigneddatetime, addendaDateStr, addendaTimeStr);
                // A newline is added only when a signer line already exists. With both values
                // present the row shows the signed-by line, a newline, then the date line. With
                // only a date, it shows just the date line.
                if (addendaBuilder.length() > 0) {
                    addendaBuilder.append("\n");
                }
                addendaBuilder.append(addendaDate);
            }

            TestResultDetailItemRow itemRow = new TestResultDetailItemRow(context);
            // When there is neither a signer nor a date, null is passed instead of an empty
            // string, so the row gets no secondary text.
            if (addendaBuilder.length() == 0) {
                itemRow.populate(addendaText, containsHtmlAddenda, null, null);
            } else {
                itemRow.populate(addendaText, containsHtmlAddenda, null, addendaBuilder.toString());
            }
            container.addItemView(itemRow);
        }

        return container;
    }

    @Override
    public boolean needsSectionHeader() {
        return true;
    }

    @Override
    public boolean shouldDisplaySection() {
        // The section shows when either kind of addenda is present.
        return _populationObject.containsHtmlAddenda() || _populationObject.containsPlainTextAddenda();
    }
}
