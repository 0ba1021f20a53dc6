package com.brivitra.patientengagement.core.ui.tutorials;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A tutorial: a few pages of title and text shown once to a user, read from a JSON resource of
 * the form {"TutorialKey": "...", "Pages": [{"Title": "...", "Message": "..."}]}.
 */
public class PETutorialUIModel {

    /**
     * One page of a tutorial.
     */
    public static class Page {
        @SerializedName("Title")
        private String _title;

        @SerializedName("Message")
        private String _message;

        public String getTitle() {
            return _title;
        }

        public String getMessage() {
            return _message;
        }
    }

    @SerializedName("TutorialKey")
    private String _tutorialKey;

    @SerializedName("Pages")
    private List<Page> _pages;

    private transient String _viewerId;

    public String getTutorialKey() {
        return _tutorialKey;
    }

    public List<Page> getPages() {
        return _pages != null ? _pages : new ArrayList<Page>();
    }

    /**
     * @return who the tutorial is shown to, so each user sees it once
     */
    String getViewerId() {
        return _viewerId;
    }

    void setViewerId(String viewerId) {
        _viewerId = viewerId;
    }
}
