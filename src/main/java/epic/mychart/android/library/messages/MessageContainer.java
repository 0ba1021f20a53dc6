package epic.mychart.android.library.messages;

import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;

import java.util.List;

/**
 * A class to be used when parsing multiple messages from a web service response.
 */
public class MessageContainer {
    private List<Message> _messages;
    private String _nextMessage;
    private boolean _loadMore;
    // helper variable to store the loading trackers from the service response in community cases.
    private List<IncrementalLoadingTracker> _nextMessagesFromCommunity;

    /**
     * Constructor.
     * @param messages The list of messages calculated from the web service response.
     */
    public MessageContainer(List<Message> messages, String nextEventId, boolean hasMoreEventId) {
        // The list is stored as given, not copied, so later changes by the caller show through
        // getMessages.
        _messages = messages;
        _nextMessage = nextEventId;
        _loadMore = hasMoreEventId;
    }

    /**
     * Constructor.
     * @param messages The list of messages calculated from the web service response.
     * @param nextEventIdFromCommunity - next id at which to fetch messages from community deployments.
     */
    public MessageContainer(List<Message> messages, String nextEventId, boolean hasMoreEventId, List<IncrementalLoadingTracker> nextEventIdFromCommunity) {
        // Same as the three-argument form, plus the per-deployment trackers. With the other
        // constructor they stay null until setNextMessagesFromCommunity is called.
        this(messages, nextEventId, hasMoreEventId);
        _nextMessagesFromCommunity = nextEventIdFromCommunity;
    }

    /**
     * Get the list of messages.
     */
    public List<Message> getMessages() {
        // Returns the stored list itself; it is null if null was passed in.
        return _messages;
    }

    /**
     * Set the list of messages.
     */
    public void setMessages(List<Message> messages) {
        _messages = messages;
    }

    /**
     * Get the nextEventId string.
     */
    public String getNextMessage() {
        return _nextMessage;
    }

    /**
     * Sets the next event id string.
     */
    public void setNextMessage(String nextMessage) {
        this._nextMessage = nextMessage;
    }

    /**
     * Returns a boolean value representing whether you should load more or not.
     */
    public boolean isLoadMore() {
        return _loadMore;
    }

    /**
     * Sets the load more flag.
     */
    public void setLoadMore(boolean loadMore) {
        this._loadMore = loadMore;
    }

    /**
     * Sets the local variable to store the list of nextMessagesFromCommunity.
     * @param nextMessagesFromCommunity : List of loading trackers from community.
     */
    public void setNextMessagesFromCommunity(List<IncrementalLoadingTracker> nextMessagesFromCommunity) {
        this._nextMessagesFromCommunity = nextMessagesFromCommunity;
    }

    /**
     * Gets the list of IncrementalLoadingTracker, which help us in loading more first events for community members.
     */
    public List<IncrementalLoadingTracker> getNextMessagesFromCommunity() {
        // Null unless set by the four-argument constructor or the setter.
        return _nextMessagesFromCommunity;
    }
}
