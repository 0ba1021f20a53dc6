package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import epic.mychart.android.library.R;

/**
 * A view that gives details on joining the video visit.
 */
public class VideoConnectingView extends FrameLayout {

    /**
     * Constructor
     * @param context The context in which the view will be created
     */
    public VideoConnectingView(Context context) {
        super(context);
        commonInit();
    }

    /**
     * Constructor
     * @param context The context in which the view will be created
     * @param attrs The attributes assigned to the view in XML
     */
    public VideoConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    /**
     * Constructor
     * @param context The context in which the view will be created
     * @param attrs The attributes assigned to the view in XML
     * @param defStyle The default style resource to apply to the view
     */
    public VideoConnectingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    /**
     * The layout is inflated directly as this view's child. The view has no model or state, so all
     * of its content comes from the layout.
     */
    private void commonInit() {
        inflate(getContext(), R.layout.wp_apt_future_appointment_video_connecting_view, this);
    }
}
