package com.brivitra.patientengagement.homepage;

import androidx.lifecycle.ViewModel;

/**
 * Abstract class that will be used as the base class model for dynamic areas of the shortcuts menu.
 */
public abstract class LiveModel extends ViewModel {

    public LoadingStatus getLoadingStatus() {
        return _loadingStatus;
    }

    public enum LoadingStatus {
        UNSPECIFIED,
        LOADING,
        SUCCESS,
        FAILURE,
        CANCELED
    }

    /**
     * Stays UNSPECIFIED until a subclass assigns a status. Callers read it through
     * getLoadingStatus.
     */
    protected LoadingStatus _loadingStatus = LoadingStatus.UNSPECIFIED;
}
