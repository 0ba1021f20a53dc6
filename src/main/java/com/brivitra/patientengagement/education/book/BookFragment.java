/*
 * Shows an education book, an ordered list of pages, one page at a time in an embedded web view
 * fragment, with previous and next buttons, a seek bar, a page counter and a table of contents
 * dialog. The arguments carry a title ID plus either a patient or an encounter context. onCreate
 * reads them, registers a local broadcast receiver and starts loading the title list from an
 * activity-scoped view model and the page list from a fragment-scoped one. Each result feeds
 * onDataModelUpdated, which opens a page only once the book, the title and the web view fragment
 * are all present. Page status broadcasts that match the current page are added to that page's
 * status list, queued for sending in encounter mode, and rechecked for title completion; the queue
 * is flushed on pause and finally flushed on detach.
 */
package com.brivitra.patientengagement.education.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.EducationStatus;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesList;
import com.brivitra.patientengagement.education.titles.EducationTitlesViewModel;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the table of contents data provider, so the contents dialog reads the title and page
 * list from here and calls back into goToPageIndexFromTableOfContents when a page is picked.
 */
public class BookFragment extends Fragment implements IComponentFragment, TableOfContentsFragment.TableOfContentsDataProvider {
    /**
     * Set in onAttach; used to show the activity title on resume and to let the host handle web
     * service failures.
     */
    private IComponentHost _componentHost;

    private static final String KEY_PATIENT_CONTEXT = "BookFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_TITLE_ID = "BookFragment.KEY_TITLE_ID";
    private static final String KEY_ACTIVITY_TITLE = "BookFragment.KEY_ACTIVITY_TITLE";
    private static final String KEY_ENCOUNTER_CONTEXT = "BookFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_CURRENT_INDEX = "BookFragment.KEY_CURRENT_INDEX";

    /**
     * Zero-based index into _book.getAllPages(); -1 means no page chosen yet, so launchFirstPage
     * falls back to the title's last seen page and then to 0. It is saved in onSaveInstanceState
     * and restored in onCreate, so recreation keeps the page.
     */
    private int _currentIndex = -1;
    private String _titleID;
    private EncounterContext _encounterContext;
    private PatientContext _patientContext;
    /**
     * Created only in encounter mode; in patient mode it stays null and page statuses are kept
     * only in the local lists.
     */
    private BookStatusQueue _queue;
    private String _activityTitle;

    private MenuItem _tableOfContentsMenuButton;
    private ImageButton _previousButton;
    private ImageButton _nextButton;
    private TextView _pageIndexTextView;
    private SeekBar _seekBar;
    private View _controlsContainer;
    private MyChartWebViewFragment _webViewFragment;
    private View _loadingView;

    /**
     * _book and _title arrive separately from two view models; nothing is launched until both are
     * set.
     */
    private EducationElementList _book;
    private EducationTitle _title;

    /**
     * Parameter names and web mode passed to the web page; the script is run on pause to stop any
     * playing media.
     */
    private static final String POINT_STATUS_KEY = "PointStatus";
    private static final String IEDID_KEY = "iedID";
    private static final String BUTTON_STYLE_KEY = "ResponseButtonStyle";
    private static final String MYCHART_WEB_EDUCATION_MODE_KEY = "patienteducation";
    private static final String PAUSE_MEDIA_JAVASCRIPT = "$$WP.Education.Utilities.PauseMedia()";

    @SuppressWarnings("WeakerAccess")
    public BookFragment() {
    }

    /**
     * Creates a new instance of BookFragment in patient mode.
     *
     * @param title The title for the book.
     * @param patientContext The patient context of the book.
     * @return a new instance of BookFragment
     */
    public static BookFragment newPatientInstance(EducationTitle title, PatientContext patientContext, String activityTitle) {
        // Only the title's element ID is stored; the title object itself is looked up again by
        // that ID from the titles view model.
        BookFragment fragment = new BookFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE_ID, title.getElementId());
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        bundle.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates a new instance of BookFragment in encounter mode.
     *
     * @param title The title for the book.
     * @param encounterContext The encounter context of the book.
     * @return a new instance of BookFragment
     */
    public static BookFragment newEncounterInstance(EducationTitle title, EncounterContext encounterContext, String activityTitle) {
        BookFragment fragment = new BookFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE_ID, title.getElementId());
        bundle.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        fragment.setArguments(bundle);
        bundle.putString(KEY_ACTIVITY_TITLE, activityTitle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is required, so attaching to any other context fails at once with a
        // RuntimeException.
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the table of contents item.
        setHasOptionsMenu(true);

        // Restored before loading so that launchFirstPage keeps this page instead of using the
        // title's last seen page.
        if (savedInstanceState != null) {
            _currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, -1);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            _titleID = arguments.getString(KEY_TITLE_ID);
            _patientContext = arguments.getParcelable(KEY_PATIENT_CONTEXT);
            _encounterContext = arguments.getParcelable(KEY_ENCOUNTER_CONTEXT);
            _activityTitle = arguments.getString(KEY_ACTIVITY_TITLE);
            // Only encounter mode gets a status queue; see setNewStatus.
            if (_encounterContext != null) {
                _queue = new BookStatusQueue(_encounterContext);
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EDUCATION_POINT_STATUS_UPDATE");

        // Registration and the matching unregister in onDestroy both require an attached activity.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_EducationBroadcastReceiver, intentFilter);
        }

        //try to hide the controls if possible while we wait for data.
        setNavigationHidden(true);

        // Runs before onCreateView, so any value read here finds _webViewFragment still null and
        // onDataModelUpdated does nothing; the observers registered in loadBook and loadTitle then
        // deliver again once the fragment is started.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.wp_education_book_fragment, container, false);
        _controlsContainer = v.findViewById(R.id.wp_education_book_controlsholder);
        _previousButton = (ImageButton)v.findViewById(R.id.wp_education_book_pageflipbackbutton);
        _nextButton = (ImageButton)v.findViewById(R.id.wp_education_book_pageflipforwardbutton);
        _pageIndexTextView = (TextView)v.findViewById(R.id.wp_education_book_pageindex);
        _seekBar = (SeekBar)v.findViewById(R.id.wp_education_book_seekbar);
        _loadingView = v.findViewById(R.id.wp_education_book_loading);

        // The web view fragment is a child declared in the layout; it is given an education
        // override manager before any page is launched.
        _webViewFragment = (MyChartWebViewFragment)getChildFragmentManager().findFragmentById(R.id.wp_education_book_webviewfragment);
        if (_webViewFragment != null) {
            _webViewFragment.setOverrideManager(new EducationWebViewFragmentManager());
        }

        //Apply theme.
        if (this.getPatientContext() != null && this.getPatientContext().getOrganization() != null) {
            IPETheme theme = getPatientContext().getOrganization().getTheme();
            if (theme != null) {
                int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                int disabledColor = ColorUtils.setAlphaComponent(tintColor, 128);
                ColorStateList colorStateList = new ColorStateList(new int[][]{ new int[] { -android.R.attr.state_enabled}, new int[] { android.R.attr.state_enabled }},
                        new int[] {disabledColor, tintColor});
                _previousButton.setImageTintList(colorStateList);
                _nextButton.setImageTintList(colorStateList);

                _seekBar.getProgressDrawable().setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
                _seekBar.getThumb().setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }

        // Both buttons go through goBack and goForward, which check the page bounds before calling
        // goToIndex.
        _previousButton.setOnClickListener(view -> BookFragment.this.goBack());

        _nextButton.setOnClickListener(view -> BookFragment.this.goForward());

        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The flag is true only for user drags, so the label follows the thumb while the
                // page itself stays put until the touch ends.
                if (b) {
                    //We do not want to actually load the page here, but we do want to display the page number so that the user has an idea what page they are looking at.
                    configureBookNavigationControl(seekBar.getProgress(), false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the book jumps to the chosen page; letting go on the current page
                // does nothing.
                if (seekBar.getProgress() != _currentIndex) {
                    goToIndex(seekBar.getProgress());
                }
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflated only if the item is not already in the menu, so rebuilding the menu does not
        // add a second contents item.
        if (menu.findItem(R.id.wp_education_book_menu_contents) == null) {
            inflater.inflate(R.menu.wp_education_book_menu, menu);
        }

        _tableOfContentsMenuButton = menu.findItem(R.id.wp_education_book_menu_contents);
        // The contents item is shown only once a book with at least one page is loaded.
        if (_book != null && _book.getAllPages().size() >= 1) {
            _tableOfContentsMenuButton.setVisible(true);
        } else {
            _tableOfContentsMenuButton.setVisible(false);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host's title is restored on each resume, because another component may have changed
        // it.
        if (_componentHost != null && _activityTitle != null) {
            _componentHost.setComponentTitle(_activityTitle);
        }
        if(_loadingView != null)
        {
            _loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.wp_education_book_menu_contents) {
            showToC();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRetainedConfigurationChange() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_INDEX, _currentIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending statuses are flushed and web media paused whenever the fragment leaves the
        // foreground.
        if (_queue != null) {
            _queue.flush();
        }
        if (_webViewFragment != null) {
            _webViewFragment.runJavascript(PAUSE_MEDIA_JAVASCRIPT, null);
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_EducationBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detach stops any page still loading and performs the queue's final flush.
        if (_webViewFragment != null) {
            _webViewFragment.stopLoading();
        }
        if (_queue != null) {
            _queue.finalFlush();
        }
    }

    @Override
    public EducationTitle getEducationTitle() {
        return _title;
    }

    @Nullable
    public EducationElementList getEducationList() { return _book; }

    @Override
    public void goToPageIndexFromTableOfContents(String pageKey) {
        // An unknown key leaves the page unchanged, but the contents dialog is still dismissed.
        Integer i = getIndexForKey(pageKey);
        if (i != null) { goToIndex(i.intValue()); }
        hideToC();
    }

    /**
     * Returns true only when the web view is showing a web blob HTML file and can go back inside
     * it. The blob flag is cleared whenever it was set, even if no back step was possible.
     */
    public boolean handleBackNavigation() {
        WebView webView = _webViewFragment.getWebView();
        if (_webViewFragment.isShowingWebBlobHtmlFile()) {
            _webViewFragment.setIsShowingWebBlobHtmlFile(false);
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Null lists are ignored, so a cleared value does not wipe a book already shown.
     */
    private final Observer<EducationElementList> listObserver = list -> {
        if (list != null) {
            setBook(list);
        }
    };

    private final Observer<EducationTitlesList> titlesListObserver = new Observer<EducationTitlesList>() {
        @Override
        public void onChanged(@Nullable EducationTitlesList educationTitlesList) {
            if (educationTitlesList != null) {
                // The title is picked out of the full titles list by the ID from the arguments.
                setTitle(educationTitlesList.getTitleByID(_titleID));
            }
        }
    };

    private void setTitle(final EducationTitle title) {
        _title = title;
        onDataModelUpdated();
    }

    private void setBook(final EducationElementList list) {
        _book = list;
        onDataModelUpdated();
    }

    /**
     * Waits for both data sets and the web view fragment, and does nothing while a blob file is
     * shown, so a data refresh does not navigate away from it. launchFirstPage disables navigation
     * while the page loads; configureBookNavigationControl then enables it again with the seek bar
     * set to the chosen index.
     */
    private void onDataModelUpdated() {
        if (_book != null && _title != null && _webViewFragment != null && !_webViewFragment.isShowingWebBlobHtmlFile()) {
            launchFirstPage();
            configureBookNavigationControl(_currentIndex, true);
            launchInitialToCIfAppropriate();
        }
    }

    /**
     * goBack stops at page 0 and goForward stops at the last page; goToIndex repeats these checks.
     */
    private void goBack() {
        if (_currentIndex > 0) {
            goToIndex(_currentIndex - 1);
        }
    }

    private void goForward() {
        if (_book != null && _currentIndex < _book.getAllPages().size() - 1) {
            goToIndex(_currentIndex + 1);
        }
    }

    /**
     * index drives only the "page x of y" label, while the seek bar position always comes from
     * _currentIndex. With 10 pages the seek bar max is 9, progress runs from 0 to 9, and index 4
     * shows as page 5 of 10. Without a book the controls are hidden.
     */
    private void configureBookNavigationControl(int index, boolean shouldUpdateSeekBar) {
        if (_book == null) {
            setNavigationHidden(true);
            return;
        }
        setNavigationHidden(false);
        setNavigationEnabled(true);
        _seekBar.setMax(_book.getAllPages().size() - 1);

        if (shouldUpdateSeekBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _seekBar.setProgress(_currentIndex, true);
            } else {
                _seekBar.setProgress(_currentIndex);
            }
        }

        Context context = getContext();
        if (context != null) {
            // Numbers are formatted with the default locale, so digits follow the device's locale.
            String currentPage = String.format(Locale.getDefault(), "%d", index + 1);
            String totalPages = String.format(Locale.getDefault(), "%d", _book.getAllPages().size());
            String postString = context.getString(R.string.wp_education_book_navigation_current_page_number_label, currentPage, totalPages);
            _pageIndexTextView.setText(postString);
        }
    }

    /**
     * Hiding covers both the on-screen controls and the contents menu item; either may still be
     * null before the view or menu exists.
     */
    private void setNavigationHidden(boolean isHidden) {
        if (_controlsContainer != null) {
            _controlsContainer.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        }
        if (_tableOfContentsMenuButton != null) {
            _tableOfContentsMenuButton.setVisible(!isHidden);
        }
    }

    /**
     * When enabled, next is active only before the last page and previous only after the first.
     * With 5 pages and _currentIndex 4, next is disabled and previous is enabled.
     */
    private void setNavigationEnabled(boolean shouldEnable) {
        if (_seekBar != null) {
            _seekBar.setEnabled(shouldEnable);
        }
        if (_nextButton != null) {
            if (shouldEnable) {
                if (_book != null) {
                    _nextButton.setEnabled(_currentIndex < (_book.getAllPages().size() - 1));
                } else {
                    _nextButton.setEnabled(false);
                }
            } else {
                _nextButton.setEnabled(false);
            }
        }
        if (_previousButton != null) {
            if (shouldEnable) {
                _previousButton.setEnabled(_currentIndex > 0);
            } else {
                _previousButton.setEnabled(false);
            }
        }
        if (_tableOfContentsMenuButton != null) {
            _tableOfContentsMenuButton.setEnabled(shouldEnable);
        }
        if (getActivity() != null)
        {
            // Redraws the options menu so the contents item picks up its new enabled state.
            getActivity().invalidateOptionsMenu();
        }
    }

    private final BroadcastReceiver _EducationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null action is replaced by an empty string, because a switch on a null String
            // throws a NullPointerException.
            String action = intent.getAction() == null ? "" : intent.getAction();
            switch (action)
            {
                case "EDUCATION_POINT_STATUS_UPDATE":
                    if (getCurrentElement() != null) {
                        // A missing status extra defaults to 0, which educationPointCompleted maps
                        // to Unread. The ID is compared ignoring case, and broadcasts for any page
                        // other than the current one are dropped.
                        int status = intent.getIntExtra("status", 0);
                        String educationId = intent.getStringExtra(IEDID_KEY);
                        String guidAsSeenByCurrentFragment = getCurrentElement().getElementId();
                        if (educationId != null && educationId.equalsIgnoreCase(guidAsSeenByCurrentFragment)) {
                            educationPointCompleted(status);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The toast appears only when there is no host, or the host did not handle the failure and
     * close; an activity is also required.
     */
    private void displayError(WebServiceFailedException exception)
    {
        _loadingView.setVisibility(View.GONE);
        if ((_componentHost == null || !_componentHost.handleWebServiceTaskFailedAndClose(exception)) && getActivity() != null)
        {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Navigation is disabled while the page loads. The start page is chosen as the saved index,
     * then the title's last seen page, then 0; for example, with -1 saved and last seen page 3 the
     * book opens on page 3, and with both at -1 it opens on page 0.
     */
    private void launchFirstPage()
    {
        setNavigationEnabled(false);
        if (_currentIndex < 0 && _title != null)
        {
            _currentIndex = _title.getLastSeenPage();
        }
        if (_currentIndex < 0)
        {
            _currentIndex = 0;
        }
        EducationElement page = getCurrentElement();
        launchEducationPage(page);
    }

    /**
     * Nothing is launched without a patient context or an element. The button style is "0" in
     * patient mode and "2" in encounter mode, and the page's last status code is passed so the
     * page can show its current state.
     */
    private void launchEducationPage(EducationElement element) {
        PatientContext patient = this.getPatientContext();
        if (patient == null || element == null) {
            return;
        }
        String lastStatus = EducationStatusEnum.getStatusCode(element.getLastStatus());
        final List<Parameter> params = new ArrayList<>();
        params.add(new Parameter(IEDID_KEY, element.getElementId()));
        params.add(new Parameter(BUTTON_STYLE_KEY, _encounterContext == null ? "0" : "2"));
        params.add(new Parameter(POINT_STATUS_KEY, lastStatus));
        MyChartWebArgs args = new MyChartWebArgs(patient, patient, MYCHART_WEB_EDUCATION_MODE_KEY, params);
        _webViewFragment.launchPage(args);
    }

    /**
     * Requests for the current index, a negative index or one past the end, or any request while
     * no book is loaded, are ignored. The new index is stored on the title as its last seen page,
     * so a later launch returns here, and the seek bar and label are then updated.
     */
    private void goToIndex(int i) {
        if (i == _currentIndex || i < 0 || _book == null || i >= _book.getAllPages().size()) {
            return;
        }
        _currentIndex = i;
        EducationElement element = getCurrentElement();
        if (element == null) {
            return;
        }
        if (_webViewFragment != null) {
            launchEducationPage(element);
        }
        if (_title != null) {
            _title.setLastSeenPage(i);
        }
        configureBookNavigationControl(i, true);
    }

    /**
     * Requires the title; the dialog gets whichever context is active plus a flag for encounter
     * mode. The "TableOfContents" tag is what hideToC uses to find it again.
     */
    private void showToC() {
        if (_title == null) {
            return;
        }
        TableOfContentsFragment tableOfContentsFragment;
        if (_encounterContext != null) {
            tableOfContentsFragment = TableOfContentsFragment.newInstance(_encounterContext, true);
        } else {
            tableOfContentsFragment = TableOfContentsFragment.newInstance(_patientContext, false);
        }
        tableOfContentsFragment.show(getChildFragmentManager(), "TableOfContents");
    }

    private void hideToC() {
        TableOfContentsFragment tableOfContentsFragment = (TableOfContentsFragment)getChildFragmentManager().findFragmentByTag("TableOfContents");
        if (tableOfContentsFragment != null) {
            tableOfContentsFragment.dismiss();
        }
    }

    /**
     * The contents dialog opens by itself only for a title with no last seen page, a book not yet
     * viewed, and more than one page, for example a fresh five-page encounter book.
     */
    private void launchInitialToCIfAppropriate()
    {
        if (_encounterContext == null)
        {
            //The initial table of contents is only shown in encounter mode
            return;
        }

        EducationElementList book = getEducationList();
        if (_title != null && book != null && _title.getLastSeenPage() < 0 && !book.hasBeenViewed() && book.getAllPages().size() > 1)
        {
            showToC();
        }
    }

    /**
     * Both view models report errors to displayError. The titles model is scoped to the activity,
     * so other fragments there can share it, while the book model belongs to this fragment.
     */
    private void loadData() {
        if (getActivity() != null) {
            ViewModelProviders.of(getActivity())
                    .get(EducationTitlesViewModel.class)
                    .setErrorListener(e -> BookFragment.this.displayError(e));
            loadTitle();
        }
        ViewModelProviders.of(this)
                .get(BookViewModel.class)
                .setListener(e -> BookFragment.this.displayError(e));
        loadBook();
    }

    private void loadBook() {
        // The encounter context takes priority; with neither context no data loads and the
        // navigation controls stay hidden.
        BookViewModel bookViewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        LiveData<EducationElementList> bookLiveData = null;
        if (_encounterContext != null) {
            bookLiveData = bookViewModel.getEncounterBook(_titleID, _encounterContext);
        } else if (_patientContext != null) {
            bookLiveData = bookViewModel.getPatientBook(_titleID, _patientContext);
        }
        if (bookLiveData != null) {
            bookLiveData.observe(this, listObserver);
            // A value already cached in the LiveData is applied at once, in addition to observer
            // delivery.
            if (bookLiveData.getValue() != null) {
                setBook(bookLiveData.getValue());
            }
        }
    }

    private void loadTitle() {
        if (getActivity() == null) {
            return;
        }
        EducationTitlesViewModel viewModel = ViewModelProviders.of(getActivity()).get(EducationTitlesViewModel.class);
        LiveData<EducationTitlesList> titleLiveData = null;
        if (_encounterContext != null) {
            titleLiveData = viewModel.getEncounterEducationList(_encounterContext);
        } else if (_patientContext != null) {
            titleLiveData = viewModel.getPatientEducationList(_patientContext);
        }
        if (titleLiveData != null) {
            titleLiveData.observe(this, titlesListObserver);
            if (titleLiveData.getValue() != null) {
                setTitle(titleLiveData.getValue().getTitleByID(_titleID));
            }
        }
    }

    /**
     * Prefers the encounter context; it is returned as a PatientContext, so an encounter also
     * supplies the patient for web launches and theming.
     */
    private PatientContext getPatientContext() {
        if (_encounterContext != null) {
            return _encounterContext;
        }
        if (_patientContext != null) {
            return _patientContext;
        }
        return null;
    }

    /**
     * The status is added locally with the current time so completion checks see it at once; in
     * encounter mode it is also queued for sending.
     */
    private void setNewStatus(EducationStatusEnum status) {
        EducationElement element = getCurrentElement();
        if (element == null) {
            return;
        }
        //Add the new status to the local list right away.
        EducationStatus statusObj = new EducationStatus(status, new Date());
        element.getStatusList().add(statusObj);

        if (_queue != null) {
            _queue.queueStatus(status, element);
        }
        markTitleCompleteIfNeeded();
    }

    /**
     * The title counts as complete only when every page's last status is Done, and a page with no
     * status counts as Unread. With three pages at Done, Done and Read it is not complete; an
     * empty page list counts as complete.
     */
    private void markTitleCompleteIfNeeded() {
        if (_book == null || _title == null) {
            return;
        }
        boolean allComplete = true;
        List<EducationElement> bookElements = _book.getAllPages();

        EducationStatusEnum status;
        for (EducationElement e : bookElements) {
            status = e.getLastStatus() == null ? EducationStatusEnum.Unread : e.getLastStatus();
            if (status != EducationStatusEnum.Done) {
                allComplete = false;
                break;
            }
        }

        _title.setIsTitleComplete(allComplete);
    }

    /**
     * Returns null with no book or when _currentIndex is past the end of the page list.
     */
    private EducationElement getCurrentElement() {
        if (_book == null) {
            return null;
        }
        List<EducationElement> bookElements = _book.getAllPages();
        if (bookElements != null && bookElements.size() > _currentIndex) {
            return bookElements.get(_currentIndex);
        }
        return null;
    }

    /**
     * Returns the index of the first page whose key matches, or null if none does or no book is
     * loaded.
     */
    private Integer getIndexForKey(String key) {
        if (_book != null) {
            List<EducationElement> list = _book.getAllPages();
            for (int i = 0; i < list.size(); i++) {
                if (StringUtils.isEqual(list.get(i).getElementKey(), key)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Maps the broadcast status codes 0 to 4 onto Unread, Read, Done, Hidden and Question; any
     * other code is ignored.
     */
    public void educationPointCompleted(int idStatus)
    {
        EducationStatusEnum status = null;
        switch (idStatus)
        {
            case 0:
                status = EducationStatusEnum.Unread;
                break;
            case 1:
                status = EducationStatusEnum.Read;
                break;
            case 2:
                status = EducationStatusEnum.Done;
                break;
            case 3:
                status = EducationStatusEnum.Hidden;
                break;
            case 4:
                status = EducationStatusEnum.Question;
                break;
        }
        if (status != null)
        {
            setNewStatus(status);
        }
    }
}
