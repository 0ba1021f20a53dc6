package com.brivitra.patientengagement.testresults.interfaces;

import com.brivitra.patientengagement.testresults.models.TestResult;

// Contains callbacks for when an event occurs in the list
public interface IOnTestResultsListEventListener {
    void onBottomReached();
    /**
     * Receives only the tapped link's URL, not the result it belongs to.
     */
    void onPretextTapped(String url);
    void onExternalIconTapped(TestResult testResult);
}
