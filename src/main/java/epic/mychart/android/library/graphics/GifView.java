package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom view to display an animated gif.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class GifView extends View {

    /**
     * Constant representing a repeat count of -1, meaning no limit
     */
    public static final int REPEAT_LOOP = -1;

    /**
     * Our gif movie to display
     */
    private Movie _gifMovie;

    /**
     * The resource ID of the resource we are trying to display
     */
    private int _gifResourceId;

    /**
     * The start time of our gif (after it is loaded into a Movie object)
     */
    private long _startTime;

    /**
     * The amount of times we will loop the gif for
     */
    private int _repeatCount;

    /**
     * Map to hold any gifs.
     */
    private Map<Integer, Movie> _loadedGifMovies;

    /**
     * Our gif listener for any callbacks for animation events
     */
    private IGifListener _gifListener;

    /**
     * Whether the listener has already been told that the current gif is complete
     */
    private boolean _gifCompleteNotified;

    /**
     * Interface for the listener to keep track of animation state
     */
    public interface IGifListener {
        void onGifComplete(int resourceId);
        void onGifLooped(int resourceId);
    }

    /**
     * Constructor
     */
    public GifView(Context context) {
        super(context);
        _loadedGifMovies = new HashMap<>();
        init();
    }

    /**
     * Constructor
     */
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _loadedGifMovies = new HashMap<>();
        init();
    }

    /**
     * Constructor
     */
    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _loadedGifMovies = new HashMap<>();
        init();
    }

    /**
     * Constructor
     */
    public GifView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _loadedGifMovies = new HashMap<>();
        init();
    }

    /**
     * Sets up the layer type for drawing the gif
     */
    private void init() {
        // Movie drawing requires a software layer instead of hardware acceleration
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Preloads resources of gifs given the array passed in
     */
    public void preloadGifResources(int[] gifResourceIds) {

        for (int gifResourceId : gifResourceIds) {
            loadGifResource(gifResourceId);
        }
    }

    /**
     * Plays the gif resource passed in the amount times passed in
     *
     * @param gifResourceId The resource to play
     * @param repeatCount How many times to play the gif (-1 for infinitely)
     */
    public void playGifResource(int gifResourceId, int repeatCount) {

        // The target id is stored before loading so that a decode still in flight for this id
        // starts playing when it finishes. A finishing decode for any other id is only cached.
        _gifResourceId = gifResourceId;
        _repeatCount = repeatCount;

        // An id mapped to null means Movie.decodeStream returned no movie. Such an id is neither
        // decoded again nor played.
        if (!_loadedGifMovies.containsKey(gifResourceId)) {
            // We have not loaded this resource yet. Load it
            loadGifResource(gifResourceId);
        } else if (_loadedGifMovies.get(gifResourceId) != null){
            // We have this resource and it is completely loaded. Start playing it
            startPlayingMovie(_loadedGifMovies.get(gifResourceId));

        }
    }

    /**
     * Loads the resources in an AsyncTask.
     * <p>
     * NOTE: If this resource was not preloaded, there may be a lag since we are loading and decoding
     * this resource on the way. To avoid this, make sure to call the preload method with this
     * resource ID at some point before this method is called.
     *
     * @param gifResourceId The gif resource ID to load
     */
    private void loadGifResource(final int gifResourceId) {
        // The raw resource stream is opened on the calling thread. Only the decoding runs in the
        // background.
        InputStream inputStream = getResources().openRawResource(gifResourceId);
        new AsyncTask<InputStream, Void, Movie>() {

            @Override
            protected Movie doInBackground(InputStream... params) {
                // Decode the gif based on the raw resource passed in
                try {
                    return Movie.decodeStream(params[0]);
                } finally {
                    try {
                        params[0].close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // This runs on the UI thread, so the map, the current id and the playing movie are
            // only written from that thread.
            @Override
            protected void onPostExecute(Movie movie) {
                super.onPostExecute(movie);

                // Put our decoded gif into the map so we won't have to load/decode it again
                _loadedGifMovies.put(gifResourceId, movie);

                // A preload, or a load that a later playGifResource call has superseded, fills the
                // cache without interrupting the current gif.
                if (gifResourceId == _gifResourceId) {
                    // Start playing this movie since it is the current resource
                    startPlayingMovie(movie);
                }
            }
        }.execute(inputStream);
    }

    /**
     * Start playing the movie that is passed in.
     * @param gifMovie The {@link Movie} to play
     */
    private void startPlayingMovie(Movie gifMovie) {

        _gifMovie = gifMovie;
        _gifCompleteNotified = false;
        // Playback time is measured from this moment, so a newly started gif always begins at time
        // zero.
        _startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * Draws the movie onto the canvas
     * @param canvas The canvas that is this view
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (_gifMovie != null) {
            // Don't play until we have the movie

            // Scale it to fit
            float scaleX = (float) canvas.getWidth() / (float) _gifMovie.width();
            float scaleY = (float) canvas.getHeight() / (float) _gifMovie.height();
            // The smaller factor keeps the aspect ratio. For example, a 300x200 canvas and a
            // 100x100 movie give factors 3 and 2, so the movie draws at 200x200 from the top-left
            // corner.
            float toScale = Math.min(scaleX, scaleY);
            canvas.save();
            canvas.scale(toScale, toScale);

            // Draw to canvas
            _gifMovie.setTime(getCurrentGifTime(true));
            _gifMovie.draw(canvas, 0, 0);
            canvas.restore();
            // Requesting another draw on every frame is what advances the animation.
            invalidate();
        }
    }

    /**
     * Gets the current time along the gif that we are playing based on {@link SystemClock#uptimeMillis()}
     * <p>
     * Also manages looping and telling the listener on the loop if requested
     *
     * @param notifyListener true to notify the listener on loop, false otherwise
     * @return The gif time to play
     */
    @SuppressWarnings("SameParameterValue")
    private int getCurrentGifTime(boolean notifyListener) {
        // Get the current time
        long curTime = SystemClock.uptimeMillis() - _startTime;
        if (curTime >= _gifMovie.duration()) {
            // A repeat count counts extra passes, decremented at the end of each pass. Starting at
            // 2, the gif plays three times, and completion is reported once the count has reached
            // 0. Any negative value other than REPEAT_LOOP completes after the first pass.
            if (_repeatCount <= 0 && _repeatCount != REPEAT_LOOP) {
                // We are done playing and not looping anymore. Stop the gif
                if (notifyListener && !_gifCompleteNotified) {
                    _gifCompleteNotified = true;
                    if (_gifListener != null) {
                        _gifListener.onGifComplete(_gifResourceId);
                    }
                }

                // Return the duration as the time that we are at
                return _gifMovie.duration();

            } else {
                if (_repeatCount != REPEAT_LOOP) {
                    _repeatCount--;
                }
                // New time
                curTime = curTime - _gifMovie.duration();
                // The clock restarts from now rather than from the exact end of the pass. This
                // frame draws the overshoot, and the next frame measures from zero again.
                _startTime = SystemClock.uptimeMillis();

                if (notifyListener) {
                    if (_gifListener != null) {
                        _gifListener.onGifLooped(_gifResourceId);
                    }
                }
            }
        }

        // Within a pass this is the elapsed milliseconds since the start. On a looping frame it is
        // the overshoot past the end.
        return (int) curTime;
    }

    /**
     * Sets the gif listener of the class.
     * @param gifListener The gif listener to alert with info about the current gif
     */
    public void setGifListener(IGifListener gifListener) {
        _gifListener = gifListener;
    }
}
