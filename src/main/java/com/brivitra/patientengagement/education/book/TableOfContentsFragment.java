/*
 * Shows a dialog that lists an education title, its chapters and their pages as one scrolling
 * list, with optional completion status for each row. newInstance stores the patient context and
 * completion flag in the fragment arguments, and onCreate reads them back. onCreateView applies
 * the organization theme, sets up the RecyclerView and finds a data provider. onViewCreated then
 * flattens the provider's chapters and pages into a single item list for the adapter. Each item
 * reports its view type and binds itself to a matching view holder. Tapping a page row sends that
 * page's element key back to the provider so it can navigate there.
 */
package com.brivitra.patientengagement.education.book;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationElementTypeEnum;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.views.CaterpillarView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TableOfContentsFragment extends DialogFragment {

    /**
     * Argument keys written by newInstance and read by onCreate; both sides must use the same
     * constants or the values come back as null or false.
     */
    private static final String KEY_PATIENT_CONTEXT = ".education.book.TableOfContentsFragment._patientContext";
    private static final String KEY_SHOW_COMPLETION = ".education.book.TableOfContentsFragment._showCompletion";

    private RecyclerView _recyclerView;
    private TableOfContentsRecyclerViewAdapter _adapter;
    private TableOfContentsDataProvider _dataProvider;
    /**
     * Page items hold this listener only through a WeakReference, so this field is the strong
     * reference that keeps it alive for as long as the fragment exists. A tap does nothing when no
     * data provider was found.
     */
    private OnPageCellTappedListener _onPageCellTappedListener = new OnPageCellTappedListener() {
        @Override
        public void pageCellTapped(String elementKey) {
            if (_dataProvider != null)
                _dataProvider.goToPageIndexFromTableOfContents(elementKey);
        }
    };

    private PatientContext _patientContext;
    private IPETheme _theme;
    private boolean _showCompletion;

    /**
     * The arguments bundle is kept by the framework when the fragment is recreated, so the patient
     * context and flag are restored without being saved separately.
     */
    public static TableOfContentsFragment newInstance(PatientContext patientContext, boolean showCompletion) {
        TableOfContentsFragment fragment = new TableOfContentsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putBoolean(KEY_SHOW_COMPLETION, showCompletion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title bar; passing 0 as the theme keeps the default theme for that
        // style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = getArguments();
        // Without arguments, _patientContext stays null and _showCompletion stays false, so no
        // theme is applied and completion status is hidden.
        if (args != null) {
            _patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
            _showCompletion = args.getBoolean(KEY_SHOW_COMPLETION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_education_table_of_contents_fragment, container, false);

        // The theme is resolved here, and the same _theme is passed to the adapter and every view
        // holder. Each of them falls back to its own defaults when it is null.
        IPEOrganization organization = _patientContext != null ? _patientContext.getOrganization() : null;
        if (organization != null)
            _theme = organization.getTheme();

        if (_theme != null)
            view.setBackgroundColor(_theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        _recyclerView = (RecyclerView) view.findViewById(R.id.toc_recycler_view);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The provider must be set before onViewCreated calls loadEducationItems, which reads it.
        _dataProvider = getDataProvider();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Items are built only after the view exists, so bind can attach the adapter to the
        // already created _recyclerView.
        loadEducationItems();
    }

    /**
     * The parent fragment is checked before the context, so a parent that implements the interface
     * wins. The method returns null when neither implements it; that gives an empty list and page
     * taps that do nothing.
     */
    private TableOfContentsDataProvider getDataProvider() {
        Fragment parentFragment = getParentFragment();
        Context context = getContext();
        if (parentFragment instanceof TableOfContentsDataProvider)
            return ((TableOfContentsDataProvider) parentFragment);
        else if (context instanceof TableOfContentsDataProvider)
            return ((TableOfContentsDataProvider) context);
        return null;
    }

    private void loadEducationItems() {
        //We're about to get a fresh list
        ArrayList<TableOfContentsItem> list = new ArrayList<>();
        EducationTitle title = null;
        List<EducationElement> chapterList = null;
        if (_dataProvider != null) {
            title = _dataProvider.getEducationTitle();
            // The result of getEducationList is used without a null check; the chapters are
            // fetched with the fragment's context.
            chapterList = _dataProvider.getEducationList().getAllChapters(getContext());
        }

        // If the provider, title or chapter list is missing, an empty list is still bound, so any
        // rows shown before are cleared.
        if (title == null || chapterList == null) {
            bindToAdapter(list);
            return;

        }
        //First, add the title
        list.add(new TableOfContentsTitleItem(title));

        for (EducationElement chapter : chapterList) {
            // Chapter rows are skipped only when the list holds exactly one element and that
            // element is of type Title. For example, one Title element gives the title row
            // followed directly by its pages, while two elements give a row for each chapter. An
            // empty list never enters the loop, so get(0) is never reached.
            if (chapterList.size() > 1 || chapterList.get(0).getElementType() != EducationElementTypeEnum.Title) {
                list.add(new TableOfContentsChapterItem(chapter, _showCompletion));
            }

            // Pages are appended right after their chapter, giving the flat order title, chapter,
            // its pages, next chapter and so on. Chapters with no pages add no page rows.
            List<EducationElement> pages = chapter.getChildEducationElements();
            if (pages == null || pages.size() <= 0) {
                continue;
            }
            for (int i = 0; i < pages.size(); i++) {
                EducationElement page = pages.get(i);
                // Marks the final page of each chapter so its separator is hidden. With 3 pages,
                // only i = 2 is last.
                boolean isLast = i == pages.size() - 1;
                list.add(new TableOfContentsPageItem(page, isLast, _showCompletion, _onPageCellTappedListener));
            }
        }

        bindToAdapter(list);
    }

    private void bindToAdapter(ArrayList<TableOfContentsItem> list) {
        // The first call creates the adapter with the current theme. Later calls swap in the new
        // list, which notifies a full data set change.
        if (_adapter == null) {
            _adapter = new TableOfContentsRecyclerViewAdapter(list, _theme);
            bind();
        } else {
            _adapter.setItemList(list);
            bind();
        }
    }

    private void bind() {
        // The adapter is attached only once; later refreshes go through setItemList and
        // notifyDataSetChanged instead of reattaching it.
        if (_recyclerView != null && _adapter != null && _recyclerView.getAdapter() == null) {
            _recyclerView.setAdapter(_adapter);
        }
    }

    /**
     * Callback from page cells to the fragment, carrying the tapped page's element key.
     */
    private interface OnPageCellTappedListener {
        void pageCellTapped(String elementKey);
    }

    /**
     * Implemented by the parent fragment or the context. It supplies the book's title and chapters
     * and moves to the page whose key was tapped in the contents.
     */
    public interface TableOfContentsDataProvider {
        EducationElementList getEducationList();

        EducationTitle getEducationTitle();

        void goToPageIndexFromTableOfContents(String pageKey);
    }

    //region TableOfContentsItem
    private abstract static class TableOfContentsItem {
        /**
         * View type codes returned by getType; the adapter passes them back to createViewHolder to
         * pick the layout.
         */
        static final int TYPE_TITLE = 1;
        static final int TYPE_CHAPTER = 2;
        static final int TYPE_PAGE = 3;

        abstract int getType();

        abstract void bindToViewHolder(RecyclerView.ViewHolder viewHolder);

        /**
         * Any type other than title or chapter, including unknown values, gets a page holder.
         */
        static RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent, IPETheme theme) {
            switch (viewType) {
                case TYPE_TITLE:
                    return TableOfContentsTitleItem.createViewHolder(parent, theme);
                case TYPE_CHAPTER:
                    return TableOfContentsChapterItem.createViewHolder(parent, theme);
                case TYPE_PAGE:
                default:
                    return TableOfContentsPageItem.createViewHolder(parent, theme);
            }
        }
    }
    //endregion

    //region TableOfContentsPageItem
    private static class TableOfContentsPageItem extends TableOfContentsItem {

        private final EducationElement _page;
        private final boolean _isLast;
        private final boolean _showCompletion;
        /**
         * A weak reference keeps the rows from holding the listener alive; the fragment's own
         * field is what keeps it reachable.
         */
        private final WeakReference<OnPageCellTappedListener> _onPageCellTappedListener;

        TableOfContentsPageItem(EducationElement page, boolean isLast, boolean showCompletion, OnPageCellTappedListener onPageCellTappedListener) {
            _page = page;
            _isLast = isLast;
            _showCompletion = showCompletion;
            _onPageCellTappedListener = new WeakReference<>(onPageCellTappedListener);
        }

        @Override
        int getType() {
            return TYPE_PAGE;
        }

        @Override
        public void bindToViewHolder(RecyclerView.ViewHolder viewHolder) {
            // If the holder is of another type, binding is silently skipped.
            if (viewHolder instanceof TableOfContentsPageViewHolder) {
                ((TableOfContentsPageViewHolder) viewHolder).bind(_page, _isLast, _showCompletion, _onPageCellTappedListener);
            }
        }

        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_education_table_of_contents_page_cell, parent, false);
            return new TableOfContentsPageViewHolder(view, theme);
        }

        private static class TableOfContentsPageViewHolder extends RecyclerView.ViewHolder {
            private final View _rootView;
            private final View _separatorView;
            private final ImageView _statusIconImage;
            private final TextView _titleLabel;
            private final int _positiveColor;
            private final int _inconclusiveColor;

            TableOfContentsPageViewHolder(View itemView, IPETheme theme) {
                super(itemView);
                // Colours for the Question and Done icons come from the theme; without a theme,
                // fixed fallback colours are used.
                if(theme != null){
                    _positiveColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                    _inconclusiveColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR);
                }
                else{
                    _positiveColor = Color.GREEN;
                    _inconclusiveColor = Color.MAGENTA;
                }
                _rootView = itemView;
                _titleLabel = (TextView) itemView.findViewById(R.id.title_label);
                _statusIconImage = (ImageView) itemView.findViewById(R.id.status_icon_image);
                _separatorView = itemView.findViewById(R.id.separator_view);
            }

            /**
             * Holders are recycled, so every bind resets the click listener, separator and icon
             * visibility rather than relying on earlier state. The element key is captured at bind
             * time for the click handler.
             */
            void bind(EducationElement page, boolean isLast, boolean showCompletion, final WeakReference<OnPageCellTappedListener> onPageCellTappedListenerWeakReference) {
                final String educationKey = page.getElementKey();
                _titleLabel.setText(page.getDisplayName());
                _rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the listener has been garbage collected, the tap is ignored.
                        OnPageCellTappedListener listener = onPageCellTappedListenerWeakReference.get();
                        if (listener != null) {
                            listener.pageCellTapped(educationKey);
                        }
                    }
                });

                _separatorView.setVisibility(isLast ? View.GONE : View.VISIBLE);

                // When completion is off the icon is only hidden, and its image and tint are left
                // as they were.
                _statusIconImage.setVisibility(showCompletion ? View.VISIBLE : View.GONE);

                if (showCompletion) {
                    EducationStatusEnum status = page.getLastStatus();
                    // A missing status is treated as Unread, which shows the ring icon.
                    if (status == null)
                        status = EducationStatusEnum.Unread;

                    switch (status) {
                        case Question:
                            _statusIconImage.setColorFilter(_inconclusiveColor);
                            _statusIconImage.setImageResource(R.drawable.ic_question);
                            _statusIconImage.setContentDescription(_statusIconImage.getContext().getString(R.string.wp_education_your_response_I_have_questions_voiceOver_text));
                            break;
                        case Done:
                            _statusIconImage.setColorFilter(_positiveColor);
                            _statusIconImage.setImageResource(R.drawable.ic_done);
                            _statusIconImage.setContentDescription(_statusIconImage.getContext().getString(R.string.wp_education_your_response_I_understand_voiceOver_text));
                            break;
                        case Unread:
                        default:
                            // Clears any tint left by a Question or Done row that used this
                            // recycled holder, so the ring shows the drawable's own colour.
                            _statusIconImage.setColorFilter(null);
                            _statusIconImage.setImageResource(R.drawable.ic_ring);
                            _statusIconImage.setContentDescription(_statusIconImage.getContext().getString(R.string.wp_education_your_response_no_response_voiceOver_text));
                            break;
                    }
                }
            }
        }
    }
    //endregion

    //region TableOfContentsChapterItem
    private static class TableOfContentsChapterItem extends TableOfContentsItem {

        private final EducationElement _chapter;
        private final boolean _showCompletion;

        TableOfContentsChapterItem(EducationElement chapter, boolean showCompletion) {
            _chapter = chapter;
            _showCompletion = showCompletion;
        }

        @Override
        int getType() {
            return TYPE_CHAPTER;
        }

        @Override
        public void bindToViewHolder(RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof TableOfContentsChapterViewHolder)
                ((TableOfContentsChapterViewHolder) viewHolder).bind(_chapter, _showCompletion);
        }

        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_education_table_of_contents_chapter_cell, parent, false);
            return new TableOfContentsChapterViewHolder(view, theme);
        }

        private static class TableOfContentsChapterViewHolder extends RecyclerView.ViewHolder {
            private final TextView _percentCompletionLabel;
            private final TextView _titleLabel;
            private final CaterpillarView _progressView;
            private NumberFormat _percentFormatter;

            TableOfContentsChapterViewHolder(View itemView, IPETheme theme) {
                super(itemView);
                // The percent formatter uses the default locale and multiplies by 100, so a value
                // of 0.75 formats as 75% in English locales.
                _percentFormatter = NumberFormat.getPercentInstance();
                _titleLabel = (TextView) itemView.findViewById(R.id.title_label);
                _percentCompletionLabel = (TextView) itemView.findViewById(R.id.percent_completion_label);
                _progressView = (CaterpillarView) itemView.findViewById(R.id.progress_view);
                // Background, title and progress colours are themed only when a theme exists;
                // otherwise the layout's own colours stay.
                if (theme != null) {
                    itemView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                    _titleLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    _progressView.setPositiveColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    _progressView.setNegativeColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR));
                }
                // The colour for unread sections always comes from resources, whether or not there
                // is a theme.
                _progressView.setDefaultColor(itemView.getResources().getColor(R.color.wp_Education_Unread));
            }

            void bind(EducationElement chapter, boolean showCompletion) {
                // The percentage label and progress view are shown or hidden together, according
                // to the completion flag.
                int visibility = showCompletion ? View.VISIBLE : View.GONE;
                _titleLabel.setText(chapter.getDisplayName());

                _percentCompletionLabel.setVisibility(visibility);
                _progressView.setVisibility(visibility);

                if (showCompletion) {
                    String percentString = _percentFormatter.format(chapter.getPercentComplete());
                    _percentCompletionLabel.setText(percentString);
                    _percentCompletionLabel.setContentDescription(_percentCompletionLabel.getContext().getString(R.string.wp_education_percentage_understood_voiceOver_text, percentString));
                    // A new provider is created on each bind, so the progress view reflects this
                    // chapter's current pages.
                    _progressView.setDataProvider(new ChapterCaterpillarViewProvider(chapter));
                }
            }

            /**
             * Maps each page of a chapter to one caterpillar section, in page order.
             */
            private static class ChapterCaterpillarViewProvider implements CaterpillarView.ICaterpillarViewDataProvider {

                private final List<EducationElement> _pages;

                ChapterCaterpillarViewProvider(EducationElement chapter) {
                    _pages = chapter.getChildEducationElements();
                }

                @Override
                public CaterpillarView.SliderIndexState stateAtSection(int sectionIndex) {
                    // Relies on the caterpillar asking only for indices below sectionCount. A
                    // larger index would throw from get.
                    EducationStatusEnum state = _pages.get(sectionIndex).getLastStatus();
                    if (state == null)
                        return CaterpillarView.SliderIndexState.DEFAULT;

                    switch (state) {
                        case Done:
                            return CaterpillarView.SliderIndexState.POSITIVE;
                        case Question:
                            return CaterpillarView.SliderIndexState.NEGATIVE;
                        case Unread:
                        default:
                            return CaterpillarView.SliderIndexState.DEFAULT;
                    }
                }

                @Override
                public int sectionCount() {
                    // A chapter with no child list gives zero sections.
                    return _pages != null ? _pages.size() : 0;
                }
            }
        }
    }
    //endregion

    //region TableOfContentsTitleItem
    private static class TableOfContentsTitleItem extends TableOfContentsItem {

        private final EducationTitle _title;

        TableOfContentsTitleItem(EducationTitle title) {
            _title = title;
        }

        @Override
        int getType() {
            return TYPE_TITLE;
        }

        @Override
        public void bindToViewHolder(RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof TableOfContentsTitleViewHolder)
                ((TableOfContentsTitleViewHolder) viewHolder).bind(_title);
        }

        private static class TableOfContentsTitleViewHolder extends RecyclerView.ViewHolder {
            private final TextView _titleLabel;

            TableOfContentsTitleViewHolder(View itemView, IPETheme theme) {
                super(itemView);
                _titleLabel = (TextView) itemView.findViewById(R.id.title_label);

                if (theme != null)
                    _titleLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }

            void bind(EducationTitle title) {
                _titleLabel.setText(title.getDisplayName());
            }
        }

        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_education_table_of_contents_title_cell, parent, false);
            return new TableOfContentsTitleViewHolder(view, theme);
        }
    }
    //endregion

    //region TableOfContentsRecyclerViewAdapter
    private static class TableOfContentsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The list is replaced wholesale by setItemList and never changed in place.
         */
        private List<TableOfContentsItem> _itemList;
        private IPETheme _theme;

        TableOfContentsRecyclerViewAdapter(List<TableOfContentsItem> itemList, IPETheme theme) {
            _itemList = itemList;
            _theme = theme;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Creation is delegated to the static factory, which picks the layout from the view
            // type returned by getItemViewType.
            return TableOfContentsItem.createViewHolder(viewType, parent, _theme);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TableOfContentsItem itemAtPosition = _itemList.get(position);
            // A null entry is skipped, so the holder keeps whatever it last showed.
            if (itemAtPosition != null)
                itemAtPosition.bindToViewHolder(holder);
        }

        @Override
        public int getItemCount() {
            return _itemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return _itemList.get(position).getType();
        }

        /**
         * Replacing the list and calling notifyDataSetChanged redraws every row; there are no
         * item-level change events.
         */
        void setItemList(ArrayList<TableOfContentsItem> itemList) {
            _itemList = itemList;
            notifyDataSetChanged();
        }
    }
    //endregion
}
