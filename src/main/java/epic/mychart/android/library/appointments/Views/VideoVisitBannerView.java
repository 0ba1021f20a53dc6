package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitBannerViewModel;
import epic.mychart.android.library.customobjects.StringBox;

/**
 * Banner with text indicating we have a video visit.
 */
public class VideoVisitBannerView extends FrameLayout implements IFutureDetailsSectionView{

    // The banner text
    private TextView _bannerLabel;

    /**
     * Constructor
     * @param context The context in which the view will be created
     */
    public VideoVisitBannerView(Context context) {
        super(context);
        commonInit();
    }

    /**
     * Constructor
     * @param context The context in which the view will be created
     * @param attrs The attributes assigned to the view in XML
     */
    public VideoVisitBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    /**
     * Constructor
     * @param context The context in which the view will be created
     * @param attrs The attributes assigned to the view in XML
     * @param defStyleAttr The default style resource to apply to the view
     */
    public VideoVisitBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        // Inflated with no parent, so the root's own layout attributes from XML are not applied.
        // The params passed to addView set its size instead: full width, wrapped height.
        View root = inflate(getContext(), R.layout.wp_future_appointment_video_indicator_view, null);
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _bannerLabel = root.findViewById(R.id.wp_video_visit_indicator_label);

        // With no organization theme, the background from the layout is kept.
        IPETheme organizationTheme = ContextProvider.getThemeForCurrentOrganization();
        if (organizationTheme != null) {
            // Customize the color of the background of the video indicator banner view
            root.setBackgroundColor(organizationTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    @Override
    public void setViewModel(IFutureDetailsSectionViewModel viewModel) {
        if (!(viewModel instanceof VideoVisitBannerViewModel)) {
            return;
        }

        final VideoVisitBannerViewModel vm = (VideoVisitBannerViewModel)viewModel;

        // Earlier bindings on this view are dropped first, so a reused banner follows only the
        // newest model's text.
        PEBindingManager.removeBindingsFromObserver(this);
        vm._textInfoObservable.bindAndFire(this, new IPEChangeEventListener<VideoVisitBannerView, StringBox>() {
            @Override
            public void onChange(VideoVisitBannerView videoVisitBannerView, StringBox oldValue, StringBox newValue) {
                if (videoVisitBannerView.getContext() == null) {
                    return;
                }

                String banner = null;
                // A null StringBox clears the label text.
                if (newValue != null) {
                    banner = newValue.getString(videoVisitBannerView.getContext());
                }
                videoVisitBannerView._bannerLabel.setText(banner);
            }
        });
    }
}
