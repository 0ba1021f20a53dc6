package epic.mychart.android.library.utilities;

import android.view.View;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * An abstract asynchronous listener that contains additional fields.
 *
 * @param <T> The type of asynchronous response data.
 */
public abstract class AsyncListenerServerList<T> implements IAsyncListener<T> {

    /**
     * The view to manipulate when done.
     */
    protected View v;
    /**
     * The server being loaded.
     */
    protected WebServer item;

    /**
     * Initializes the async listener.
     * @param v The view to manipulate when done.
     * @param item The webserver being loaded.
     */
    public AsyncListenerServerList(View v, WebServer item) {
        // Both values are stored as given, including null, for subclasses to use on completion.
        this.v = v;
        this.item = item;
    }
}
