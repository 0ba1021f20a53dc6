package epic.mychart.android.library.messages;

/**
 * A lightweight data container for a link to replace in a string representing a message body. Used to track where links existed in a message.
 */
public class MessageLinkReplacement {

    /**
     * Positions of the link in the original message string. None of these fields change after
     * construction, and nothing here checks that start is no greater than end.
     */
    private final int _start;
    private final int _end;
    private String _url;
    private boolean _isDeepLinkUrl;

    /**
     * Construct a message link using the given start and end location in the original string, the URL to which the link will redirect, and a flag indicating whether or not the URL is a deep link.
     * @param start The beginning of the link.
     * @param end The end of the link.
     * @param url The Url to which a click redirects.
     * @param isDeepLinkUrl A flag indicating whether or not the URL is a deep link.
     */
    public MessageLinkReplacement(int start, int end, String url, boolean isDeepLinkUrl){
        this._start = start;
        this._end = end;
        this._url = url;
        this._isDeepLinkUrl = isDeepLinkUrl;
    }

    /**
     * Get the starting location for the URL in the message.
     * @return The starting location for the URL.
     */
    int getStart(){
        return this._start;
    }

    /**
     * Gets the ending location for the Url in the message.
     * @return The ending location for the Url.
     */
    int getEnd(){
        return this._end;
    }

    /**
     * Gets the Url to which this link redirects.
     * @return The Url to which this link redirects.
     */
    String getUrl(){
        return this._url;
    }

    /**
     * Gets a flag indicating if the Url is a deep link.
     *
     * @return The flag indicating if the Url is a deep link.
     */
    boolean isDeepLinkUrl() {
        return _isDeepLinkUrl;
    }
}
