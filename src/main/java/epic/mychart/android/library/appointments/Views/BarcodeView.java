package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.BarcodeViewModel;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * A class which renders a view displaying a barcode, and optionally an instruction label
 * for the barcode, and a header label.
 */
public class BarcodeView extends FrameLayout implements IFutureDetailsSectionView {
    private TextView _headerLabel;
    private ImageView _barcodeImageView;
    private TextView _barcodeKeyLabel;
    private ViewTreeObserver.OnGlobalLayoutListener _barcodeLayoutListener;


    ////////////////
    // Initialize
    ////////////////
    // region Initialize
    public BarcodeView(Context context) {
        super(context);
        commonInit();
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public BarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        View rootView = View.inflate(getContext(), R.layout.wp_barcode_view, this);
        _headerLabel = (TextView) rootView.findViewById(R.id.wp_barcode_header_label);
        _barcodeImageView = (ImageView) rootView.findViewById(R.id.wp_barcode_image_view);
        _barcodeKeyLabel = (TextView) rootView.findViewById(R.id.wp_barcode_key_label);
    }

    private void removeBarcodeLayoutListener() {
        if (_barcodeLayoutListener != null) {
            _barcodeImageView.getViewTreeObserver().removeGlobalOnLayoutListener(_barcodeLayoutListener);
            _barcodeLayoutListener = null;
        }
    }
    // endregion

    /**
     * Sets the BarcodeViewModel used to present data in this view.
     *
     * @param viewModel The {@link IFutureDetailsSectionViewModel} which will be associated with this view. Should be a {@link BarcodeViewModel}, otherwise will be ignored.
     */
    @Override
    public void setViewModel(IFutureDetailsSectionViewModel viewModel) {
        if (!(viewModel instanceof BarcodeViewModel)) {
            return;
        }

        final BarcodeViewModel barcodeViewModel = (BarcodeViewModel)viewModel;

        // Clears bindings left from an earlier view model, so a reused view stops reacting to the
        // old one. bindAndFire then renders each current value immediately.
        PEBindingManager.removeBindingsFromObserver(this);
        barcodeViewModel._headerInfoObservable.bindAndFire(this, new IPEChangeEventListener<BarcodeView, StringBox>() {
            @Override
            public void onChange(BarcodeView observer, StringBox oldValue, StringBox newValue) {
                // A null StringBox passes null text rather than being dereferenced.
                GenericUtil.showIfPresent(_headerLabel, newValue == null ? null : newValue.getString(observer.getContext()));
            }
        });

        barcodeViewModel._barcodeBitmapObservable.bindAndFire(this, new IPEChangeEventListener<BarcodeView, Bitmap>() {
            @Override
            public void onChange(final BarcodeView observer, Bitmap oldValue, final Bitmap barcodeBitMap) {
                observer.removeBarcodeLayoutListener();

                if (barcodeBitMap == null) {
                    observer._barcodeImageView.setVisibility(GONE);
                } else {
                    observer._barcodeImageView.setVisibility(VISIBLE);

                    // Equal width and height is the only test for a 2D barcode. Any non-square
                    // bitmap goes through the 1D path.
                    if (barcodeBitMap.getHeight() == barcodeBitMap.getWidth()) {
                        //For 2d barcodes which are always square:
                        //keep the barcode a square and have it be a certain fixed side length
                        Resources resources = getResources();
                        // Adding 0.5 before the int cast rounds to the nearest pixel: 120.6px
                        // becomes 121, 120.4px becomes 120.
                        int scaledSideLength = (int) (resources.getDimension(R.dimen.wp_appointment_2dbarcodeside) + 0.5f);
                        // Passing false for filter scales without smoothing, so module edges stay
                        // sharp instead of blurring.
                        observer._barcodeImageView.setImageBitmap(Bitmap.createScaledBitmap(barcodeBitMap, scaledSideLength, scaledSideLength, false));
                    } else {
                        //For 1d barcodes:
                        //fill whatever width is available
                        observer._barcodeImageView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                        // The width is only known after layout with MATCH_PARENT, so scaling waits
                        // for a global layout pass. The listener stays until the next bitmap arrives,
                        // so it rescales on later layout passes too.
                        observer._barcodeLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                //scale barcode horizontally to fill whatever width is available so we don't get pixelation
                                int widthLimit = observer._barcodeImageView.getWidth();
                                //keep barcode height fixed so it's readable
                                Resources resources = getResources();
                                // Same rounding as the 2D side length. The height stays fixed
                                // while the width follows the view.
                                int scaledHeight = (int) (resources.getDimension(R.dimen.wp_appointment_1dbarcodeheight) + 0.5f);
                                observer._barcodeImageView.setImageBitmap(Bitmap.createScaledBitmap(barcodeBitMap, widthLimit, scaledHeight, false));
                            }
                        };
                        observer._barcodeImageView.getViewTreeObserver().addOnGlobalLayoutListener(observer._barcodeLayoutListener);
                    }

                }
            }
        });

        // A null StringBox passes null text, as for the header label.
        barcodeViewModel._barcodeKeyInfoObservable.bindAndFire(this, new IPEChangeEventListener<BarcodeView, StringBox>() {
            @Override
            public void onChange(BarcodeView observer, StringBox oldValue, StringBox newValue) {
                GenericUtil.showIfPresent(_barcodeKeyLabel, newValue == null ? null : newValue.getString(observer.getContext()));
            }
        });
    }
}
