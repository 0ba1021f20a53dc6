/*
 * Builds the full-screen menu panel. It keeps the non-empty menu groups, inflates the layout,
 * colors the title, search icon and cancel label from the selected person and the organization
 * theme, then connects a sticky RecyclerView adapter and a SearchController. Text typed in the
 * search bar goes to SearchController, which reports back through onResultsUpdated: a null result
 * restores the grouped menu, and a list replaces it with flat search results. A second text
 * watcher shows or hides the clear button, and cancel asks the listener to dismiss the menu.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomePageDimensions;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Class defining the view part of the menu screen.
 */
public class MenuView extends FrameLayout implements View.OnTouchListener, SearchController.ISearchListener {

    /**
     * Created in setUpRecyclerView; refreshView checks for null because the adapter may not exist
     * yet.
     */
    private StickyMenuRecyclerAdapter mMenuRecyclerAdapter;
    private IMenuListener mMenuListener;
    private List<MenuGroup> mMenu;
    /**
     * Created at field initialization, so it already exists when setUpSearch hands it the menu and
     * the listener.
     */
    private SearchController mSearchController = new SearchController();
    private EditText mSearchBar;
    private RecyclerView mRecyclerView;
    private ImageView mClearSearch;
    private UserContext mUserContext;
    private IPEPerson mSelectedPerson;

    private FrameLayout mMainView;
    private LinearLayout mMainContainer;
    private TextView mMenuTitleLabel;

    /**
     * selectedPerson is dereferenced for colors, and menuGroups is iterated directly, so neither
     * may be null.
     */
    public MenuView(Context context, final UserContext resolvedContext, final IPEPerson selectedPerson, MenuGroup[] menuGroups, String menuTitle, final IMenuListener menuListener) {
        super(context);
        mUserContext = resolvedContext;
        mSelectedPerson = selectedPerson;
        mMenuListener = menuListener;

        // Registers this view as its own touch listener so that onTouch can swallow every touch.
        setOnTouchListener(this);
        mMenu = new ArrayList<>();

        // Keeps only non-null groups that have at least one item. For example, [A with 3 items,
        // null, B with 0 items] becomes [A]. SearchController loops over group.getMenuItems() with
        // no null check, so this filter is what protects it.
        for(MenuGroup group : menuGroups) {
            if (group!=null && group.getMenuItems() !=null && group.getMenuItems().length>0) {
                mMenu.add(group);
            }
        }

        // Inflated without a parent and then added with MATCH_PARENT params, so the menu fills
        // this frame.
        mMainView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.wp_hmp_menu_view, null);
        addView(mMainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mMenuTitleLabel = (TextView) mMainView.findViewById(R.id.wp_menu_title);
        mMenuTitleLabel.setText(menuTitle);
        mMenuTitleLabel.setTextColor(selectedPerson.getTextColor(getContext()));
        mSearchBar = (EditText) mMainView.findViewById(R.id.wp_menu_search_bar);
        mSearchBar.setHint(getResources().getString(R.string.wp_home_menu_search_the_menu));
        Drawable searchIcon = getResources().getDrawable(R.drawable.wp_ic_search);
        // getSelectedPerson reads mSelectedPerson, so this relies on that field being assigned
        // earlier in the constructor.
        UiUtil.colorifyDrawable(searchIcon, getSelectedPerson().getColor(getContext()));
        ((ImageView) mMainView.findViewById(R.id.wp_search_icon)).setImageDrawable(searchIcon);

        mRecyclerView = (RecyclerView) mMainView.findViewById(R.id.wp_menu_recycler_view);

        TextView cancel = (TextView) mMainView.findViewById(R.id.wp_menu_cancel_button);
        cancel.setTextColor(resolvedContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        // The adapter is built before search is attached, so any later onResultsUpdated callback
        // finds mMenuRecyclerAdapter set.
        setUpRecyclerView();
        setUpSearch();

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.dismissMenu();
            }
        });
    }

    /**
     * Refresh the view.
     */
    public void refreshView(){
        if (mMenuRecyclerAdapter != null){
            mMenuRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void setUpRecyclerView() {
        // Tints the overscroll glow grey for every scroll direction.
        mRecyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
                edgeEffect.setColor(getContext().getResources().getColor(R.color.wp_Grey));
                return edgeEffect;
            }
        });

        mMainContainer = (LinearLayout) mMainView.findViewById(R.id.wp_main_container);
        // Portrait gets a rounded outline and clips the container to it. Landscape instead gets a
        // white background and a top margin equal to the safe-area inset, so the menu starts below
        // that inset.
        if (HomePageDimensions.isPortrait()) {
            ViewOutlineProvider roundedCornerOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    float cornerRadius = getContext().getResources().getDimension(R.dimen.wp_general_margin);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            };
            mMainContainer.setOutlineProvider(roundedCornerOutlineProvider);
            mMainContainer.setClipToOutline(true);
        } else {
            mMainContainer.setBackgroundColor(getResources().getColor(R.color.wp_White));
            // The cast requires the container's parent in the inflated layout to be a FrameLayout.
            FrameLayout.LayoutParams menuViewLayoutParams =
                    (FrameLayout.LayoutParams) mMainContainer.getLayoutParams();
            menuViewLayoutParams.setMargins(0, HomePageDimensions.safeAreaTopInset(getContext()), 0, 0);
            mMainContainer.setLayoutParams(menuViewLayoutParams);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mMenuRecyclerAdapter = new StickyMenuRecyclerAdapter(getContext(), mMenuListener, mSelectedPerson);
        mRecyclerView.setAdapter(mMenuRecyclerAdapter);
        // Shows the full unfiltered menu first. mMenu stays the source that onResultsUpdated
        // returns to whenever a search is cleared.
        mMenuRecyclerAdapter.updateList(mMenu);
    }

    private void setUpSearch() {
        mSearchController.setMenuData(mMenu);
        mSearchController.setSearchListener(this);
        // SearchController is itself a TextWatcher. It debounces typing by 200 ms and then calls
        // back onResultsUpdated.
        mSearchBar.addTextChangedListener(mSearchController);

        mSearchBar.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Hides the keyboard on Search or Enter and consumes those keys. The check ignores
                // the action, so both key-down and key-up events match. Every other key returns
                // false so the EditText still handles it.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // Hide the keyboard upon "Search" or "Enter" key press.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchBar.getApplicationWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        mClearSearch = (ImageView) mMainView.findViewById(R.id.wp_menu_clear_search);
        mClearSearch.setVisibility(View.GONE);
        // Reads the EditText's own length rather than the callback argument. The clear icon is
        // visible only while the field holds text.
        mSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mSearchBar.getText().length() > 0) {
                    mClearSearch.setVisibility(View.VISIBLE);
                } else {
                    mClearSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        Drawable closePhoto = getResources().getDrawable(R.drawable.action_x);
        UiUtil.colorifyDrawable(closePhoto, getResources().getColor(R.color.wp_VeryLightGrey));
        mClearSearch.setImageDrawable(closePhoto);

        mClearSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });
    }

    public void requestAccessibilityFocus_2(){
        // A Handler created here posts to the current thread's looper. The 50 ms delay lets the
        // title be focused by accessibility after the menu is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMenuTitleLabel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 50);
    }

    /**
     * Gets the user that the menu is based on.
     */
    public IPEPerson getSelectedPerson() {
        return mSelectedPerson;
    }

    /**
     * Clears the search field.
     */
    public void clearSearch(){
        // An empty string fires both watchers. The clear icon hides, and SearchController posts an
        // immediate search whose null result restores the full menu.
        mSearchBar.setText("");
    }

    @Override
    public void onResultsUpdated(List<SearchResult> results) {
        // Null means the term was blank, or was blank after diacritic scrubbing, or no menu data
        // was set. Any non-null list, even an empty one, is shown as search results.
        if (results == null) {
            mMenuRecyclerAdapter.updateList(mMenu);
        } else {
            mMenuRecyclerAdapter.updateList(getContext(), results);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //Consume touches to prevent them from falling through to the views behind this one.
        return true;
    }
}
