package com.brivitra.patientengagement.homepage.header;

import android.view.View;

/**
 * Interface used by the header to communicate with its host
 */
public interface IHeaderListener extends IProxySelectionWindowListener {
    /**
     * @return should the ProxySelector be allowed to be opened
     */
    boolean proxySelectorShouldOpen();

    /**
     * Called by the HeaderView when it has finished blurring the shortcuts
     */
    void proxySelectorDidOpen();

    /**
     * Called by the HeaderView when it is closed.
     */
    void proxySelectorDidClose();

    /**
     * Called by the HeaderView when it is about to be closed.
     */
    void proxySelectorWillClose();

    /**
     * Supplies the view whose contents are blurred while the proxy selector is open.
     */
    View getViewToBlur();
}
