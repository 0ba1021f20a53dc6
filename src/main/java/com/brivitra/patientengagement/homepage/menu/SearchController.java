package com.brivitra.patientengagement.homepage.menu;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles Searching a menu for given search terms. Should register itself as a TextWatcher to an EditText.
 */
public class SearchController implements TextWatcher {

    /**
     * The Handler binds to the constructing thread's Looper, and search runnables run on that
     * thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mSearchRunnable;
    private List<MenuGroup> mMenuData;
    private SearchController.ISearchListener mSearchListener;

    /**
     * Sets a listener to listen for calculated search results.
     */
    void setSearchListener(SearchController.ISearchListener listener){
        mSearchListener = listener;
    }

    /**
     * Sets the data to be used for searches.
     * @param data The data to be used for searches.
     */
    public void setMenuData(List<MenuGroup> data) {
        mMenuData = data;
    }

    /**
     * This searches the menu data with the supplied search term. A list of search results will be returned representing each item which matches the search.
     */
    public List<SearchResult> search(String searchTerm) {
        // Blank input returns null rather than an empty list. The listener treats null as "show
        // the full menu".
        if (StringUtils.isNullOrWhiteSpace(searchTerm)) {
            return null;
        }
        String scrubbedSearchTerm = scrubDiacritics(searchTerm);
        // A term made only of characters with no ASCII form scrubs to empty and is also treated as
        // blank.
        if (StringUtils.isNullOrWhiteSpace(scrubbedSearchTerm)) {
            return null;
        }
        List<String> searchTerms = new ArrayList<>();
        searchTerms.add(scrubbedSearchTerm);
        return searchHelper(searchTerms);
    }

    /**
     * Helper that handles searching the menu supplied according to multiple search terms.
     */
    public List<SearchResult> searchHelper(List<String> searchTerms) {
        if (mMenuData == null) {
            return null;
        }
        List<SearchResult> searchResults = new ArrayList<>();

        for (MenuGroup group : mMenuData) {
            // getMenuItems() must not be null for any group. MenuView filters those groups out
            // before handing the data over.
            for (MenuItem item : group.getMenuItems()) {

                List<String> mappingsForItem = new ArrayList<>();
                mappingsForItem.add(item.getDisplayText());
                if (item.getSynonyms()!=null){
                    mappingsForItem.addAll(Arrays.asList(item.getSynonyms()));
                }

                boolean matchFound = false;
                // An item yields at most one result. The display text is tried before its
                // synonyms, and the first mapping that matches wins.
                for (int j = 0; j < mappingsForItem.size() && !matchFound; j++) {
                    for (String term : searchTerms) {
                        String textToSearch = mappingsForItem.get(j);
                        String scrubedTextToSearch = scrubDiacritics(textToSearch);
                        // Only the item text is scrubbed here, so terms passed to searchHelper
                        // must already be scrubbed. Both sides are lowercased so the match ignores
                        // case.
                        if (scrubedTextToSearch.toLowerCase().contains(term.toLowerCase())) {
                            matchFound = true;
                            CharSequence boldSpannableText = getBoldSpannableText(textToSearch, term);

                            CharSequence displayText;
                            CharSequence subtitle = null;
                            // If the display text matched, it is shown bolded. If a synonym
                            // matched, the title stays plain and the bolded synonym becomes the
                            // subtitle.
                            if (boldSpannableText.toString().equalsIgnoreCase(item.getDisplayText())) {
                                displayText = boldSpannableText;
                            } else {
                                displayText = item.getDisplayText();
                                subtitle = boldSpannableText;
                            }
                            SearchResult result = new SearchResult(item, group, displayText, subtitle, item.getIconDescriptor());
                            searchResults.add(result);
                            break;
                        }
                    }
                }
            }
        }

        return searchResults;
    }

    private String scrubDiacritics(String searchTerm) {
        // NFD splits an accented letter into its base letter plus a combining mark, and the marks
        // are then stripped, so "café" becomes "cafe". Characters with no ASCII base are dropped
        // entirely.
        return Normalizer.normalize(searchTerm, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Gets the text that be used to display search results where the search term is bolded.
     */
    public CharSequence getBoldSpannableText(String originalText, String term) {
        Spannable finalSpannable = new SpannableString(originalText);
        if (StringUtils.isNullOrWhiteSpace(term)) {
            return finalSpannable;
        }

        boolean keepSearching = true;
        int searchIndex = 0;
        while (keepSearching) {
            // Matching here runs on the unscrubbed original, so an accent-only match finds no span
            // to bold. The next search starts at the end of the last match, so matches never
            // overlap: "aa" in "aaa" bolds only the first two letters.
            int indexToStartSearch = originalText.toLowerCase().indexOf(term.toLowerCase(), searchIndex);
            if (indexToStartSearch != -1) {
                int startIndex = indexToStartSearch;
                int endIndex = indexToStartSearch + term.length();
                finalSpannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchIndex = endIndex;
            } else {
                keepSearching = false;
            }
        }

        return finalSpannable;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change cancels any pending search. A non-blank term runs 200 ms after the last
        // change, and clearing runs at once.
        if (mSearchRunnable != null) {
            mHandler.removeCallbacks(mSearchRunnable);
        }

        mSearchRunnable = new Runnable() {
            @Override
            public void run() {
                if (mSearchListener != null) {
                    mSearchListener.onResultsUpdated(search(s.toString()));
                }
            }
        };

        if (StringUtils.isNullOrWhiteSpace(s)){
            //No delay on clearing the search - search immediately
            mHandler.post(mSearchRunnable);
        } else {
            //Prevent the search from running until the user has paused typing.
            mHandler.postDelayed(mSearchRunnable, 200);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Interface used to return calculated search results.
     */
    public interface ISearchListener {
        void onResultsUpdated(List<SearchResult> newResults);
    }
}
