/*
 * Builds the components section for a list of test components. Each component is sorted into a
 * graphable group or a plain group by canGraphComponent. All graphable rows are added first, then
 * all plain rows, each group keeping its input order. The rows are separated by dividers in a
 * vertical layout and wrapped in a square-cornered CardView under a section header.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemGraphableComponent;
import epic.mychart.android.library.testresults.views.TestResultDetailItemPlainComponent;

import java.util.ArrayList;

public class TestResultDetailSectionDiscreteComponents extends TestResultDetailSection<ArrayList<TestComponent>> {

    public TestResultDetailSectionDiscreteComponents(ArrayList<TestComponent> populationObject, IOnTestResultDetailEventListener listener) {
        super(populationObject, listener);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_componentstitle);
    }

    @Override
    protected View createContentView(Context context) {
        ArrayList<TestComponent> graphableComponents = new ArrayList<>();
        ArrayList<TestComponent> plainComponents = new ArrayList<>();
        // Splitting before building keeps the original order inside each group. Components [A
        // plain, B graphable, C plain] are therefore shown as B, A, C.
        for (TestComponent component : _populationObject) {
            if (canGraphComponent(component)) {
                graphableComponents.add(component);
            } else {
                plainComponents.add(component);
            }
        }

        LinearLayout linearLayout = getLinearLayoutWithDivider(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The same MATCH_PARENT by WRAP_CONTENT params object is reused for every row.
        for (TestComponent component : graphableComponents) {
            TestResultDetailItemGraphableComponent itemRow = new TestResultDetailItemGraphableComponent(context);
            itemRow.populate(component);
            linearLayout.addView(itemRow, params);
        }

        for (TestComponent component : plainComponents) {
            TestResultDetailItemPlainComponent itemRow = new TestResultDetailItemPlainComponent(context);
            itemRow.populate(component);
            linearLayout.addView(itemRow, params);
        }

        CardView cardView = new CardView(context);
        // A radius of 0 gives the card square corners; compat padding and the overlap setting
        // control the card's inner padding.
        cardView.setRadius(0);
        cardView.setUseCompatPadding(true);
        cardView.setPreventCornerOverlap(true);
        cardView.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return cardView;
    }

    @Override
    public boolean shouldDisplaySection() {
        // An empty list hides the section. A null list would throw here.
        return _populationObject.size() > 0;
    }

    /**
     * The graph range is the reference interval padded by 25 percent of its width on each side. A
     * value is graphable only while its distance past a bound, plus that padding, stays within 4
     * times the interval. For low 10 and high 20, the interval is 10 and the padding is 2.5. A
     * value of 55 gives 2.5 plus 35, which is 37.5 and at most 40, so it is graphable. A value of
     * 60 gives 42.5, so it is not.
     */
    private boolean canGraphComponent(TestComponent component) {
        // region Graphability Calculation

        // value, high, and low must not be NaN
        if (Double.isNaN(component.getNumericValue())
            || Double.isNaN(component.getNumericHigh())
            || Double.isNaN(component.getNumericLow())) {
            return false;
        }

        // no graphable range inside the reference interval values
        if (component.getNumericHigh() <= component.getNumericLow()) {
            // Equal or inverted bounds leave no interval to draw, so such components are shown as
            // plain rows.
            return false;
        }

        // the range is padded by 25% of the reference interval on each side
        double refRange = component.getNumericHigh() - component.getNumericLow();
        double rangePadding = 0.25 * refRange;
        double distOutsideVal;
        if (component.getNumericValue() > component.getNumericHigh()) {
            distOutsideVal = rangePadding + (component.getNumericValue() - component.getNumericHigh());
        } else if (component.getNumericValue() < component.getNumericLow()) {
            distOutsideVal = rangePadding + (component.getNumericLow() - component.getNumericValue());
        } else {
            // Value is inside the reference interval, always graphable
            distOutsideVal = 2 * rangePadding;
        }

        // not graphable if the value lies too far outside the reference interval
        if (distOutsideVal > (4 * refRange)) {
            // A value inside the interval always gives 0.5 times the interval, so it never fails
            // this test.
            return false;
        }

        // end region Graphability calculation

        return true;
    }

    @Override
    public boolean needsSectionHeader() {
        return true;
    }
}
