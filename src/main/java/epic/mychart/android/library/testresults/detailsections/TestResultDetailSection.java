package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;

import java.lang.ref.WeakReference;

/**
 * A class that helps populate the Test Result Detail View;
 * detail representations are composed of a header view and a content view.
 * Some details may only be composed of a content view, such as the Spoken Component or Reaction.
 * Also provides some helper functions to aid in populating content views, such as getting a LinearLayout with a divider.
 *
 */
public abstract class TestResultDetailSection<T> {
    /**
     * Package-visible so subclasses read the model directly. It holds whatever the constructor
     * received, including null.
     */
    T _populationObject;
    /**
     * Held weakly so a section does not keep its listener alive. Stays null when no listener was
     * given.
     */
    private WeakReference<IOnTestResultDetailEventListener> _listener;
    private TestResultDetailSectionHeader _sectionHeaderView;
    private View _sectionView;

    public TestResultDetailSection(T populationObject) {
        this(populationObject, null);
    }

    public TestResultDetailSection(T populationObject, IOnTestResultDetailEventListener listener) {
        _populationObject = populationObject;
        if (listener != null) {
            _listener = new WeakReference<>(listener);
        }
    }

    /**
     * Creates the content view and the section header (if needed), added to a parent view.
     * @param context Context of use
     * @return The section view
     */
    public View createSectionView(Context context) {
        // The view is built once and cached. Later calls return the same view, even when they pass
        // a different context.
        if (_sectionView != null) {
            return _sectionView;
        }

        View contentView = createContentView(context);
        if (needsSectionHeader()) {
            // Kept so containsHeader and getSectionHeader can find it. Stays null for sections
            // without a header.
            _sectionHeaderView = createSectionHeader(context);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Header sits above the content in a vertical layout and is stretched to full width.
            layout.addView(_sectionHeaderView, layoutParams);
            layout.addView(contentView);
            _sectionView = layout;
        } else {
            _sectionView = contentView;
        }

        return _sectionView;
    }

    /**
     * Creates the section header for the TestResultDetailSection
     * @param context Context of use
     * @return The section header
     */
    public TestResultDetailSectionHeader createSectionHeader(Context context) {
        TestResultDetailSectionHeader sectionHeaderView = new TestResultDetailSectionHeader(context, getListener());
        sectionHeaderView.populate(getTitle(context), shouldShowAbnormalIcon());
        return sectionHeaderView;
    }

    /**
     * Gets a LinearLayout with a divider
     * @return The LinearLayout view, with dividers.
     */
    protected final LinearLayout getLinearLayoutWithDivider(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setDividerDrawable(context.getDrawable(R.drawable.wp_list_divider));
        // Dividers go only between children, not before the first or after the last.
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Creates the content view, which may or may not be the only view returned by this TestResultDetailSection.
     * @param context Context of use.
     * @return The content view
     */
    protected abstract View createContentView(Context context);

    /**
     * Gets the title of the TestResultDetailSection.
     * @return The title
     */
    public abstract String getTitle(Context context);

    /**
     * @return True if the section header should show the abnormal icon, false otherwise. Default is false.
     */
    public boolean shouldShowAbnormalIcon() {
        return false;
    }

    /**
     * Does this section use a section header? True if so, false if this section just needs a content view.
     * @return True if this section uses a section header, false otherwise.
     */
    public abstract boolean needsSectionHeader();

    /**
     * @return Whether or not the section should be displayed.
     */
    public abstract boolean shouldDisplaySection();

    public final boolean containsHeader(TestResultDetailSectionHeader header) {
        // Reference comparison: true only for the exact header view this section created.
        return header == _sectionHeaderView;
    }

    public final TestResultDetailSectionHeader getSectionHeader() {
        return _sectionHeaderView;
    }

    public final View getSectionView() {
        return _sectionView;
    }

    public final IOnTestResultDetailEventListener getListener() {
        // Returns null when no listener was given or it has been collected, so callers must check.
        return (_listener == null) ? null : _listener.get();
    }
}
