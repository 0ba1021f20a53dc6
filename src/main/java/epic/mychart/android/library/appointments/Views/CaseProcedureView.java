/*
 * Renders one surgical-case procedure: its name, a details line and a photo of the provider.
 * setViewModel reads every value once from a CaseProcedureViewModel using this view's context;
 * nothing is observed, so a later change shows up only after another setViewModel call.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.CaseProcedureViewModel;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * View for a visit type case procedure layout section.
 */
public class CaseProcedureView extends LinearLayout {

    private TextView _procedureNameLabel;
    private TextView _procedureDetailsLabel;
    private ProviderImageView _providerImageView;

    public CaseProcedureView(Context context) {
        super(context);
        commonInit();
    }

    public CaseProcedureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public CaseProcedureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        View.inflate(getContext(), R.layout.wp_apt_future_appointment_surgical_case_details, this);
        _procedureNameLabel = (TextView)findViewById(R.id.wp_future_appointment_procedure_name);
        _procedureDetailsLabel = (TextView)findViewById(R.id.wp_future_appointment_procedure_detail);
        _providerImageView = (ProviderImageView)findViewById(R.id.wp_future_appointment_primary_surgeon_photo);
    }

    /**
     * viewModel must not be null, since it is dereferenced without a check. The name and details
     * labels are handed to GenericUtil.showIfPresent with the strings the view model resolves from
     * this context.
     */
    public void setViewModel(CaseProcedureViewModel viewModel) {
        Context context = getContext();

        GenericUtil.showIfPresent(_procedureNameLabel, viewModel.getProcedureName(context));
        GenericUtil.showIfPresent(_procedureDetailsLabel, viewModel.getDetailsString(context));

        IProviderImageSource providerImageSource = viewModel.getProviderImageSource();
        String providerName = viewModel.getProviderName(context);

        // Visibility of the photo depends only on the image source. A missing provider name does
        // not hide it; an empty string is passed in its place.
        if (providerImageSource == null) {
            _providerImageView.setVisibility(View.GONE);
        } else {
            _providerImageView.setVisibility(View.VISIBLE);
            _providerImageView.setProviderImage(providerImageSource, providerName == null ? "" : providerName);
        }
    }
}
