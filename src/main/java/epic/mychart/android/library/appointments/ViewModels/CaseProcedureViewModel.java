/*
 * Turns one surgical procedure into display-ready pieces: the procedure name, a details line
 * naming the primary surgeon, the surgeon's name and an image source for the surgeon. The
 * constructor fills these once. Each getter resolves its StringBox against a Context and returns
 * null for any piece that was never set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.SurgicalProcedure;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.sharedmodel.Provider;

/**
 * View model for procedures in a case.
 */

public class CaseProcedureViewModel {

    // region Members

    private StringBox _procedureNameInfo;
    private StringBox _detailsStringInfo;
    private IProviderImageSource _providerImageSource;
    private StringBox _providerNameInfo;

    // endregion

    // region Constructor

    public CaseProcedureViewModel(final SurgicalProcedure procedure) {
        setProcedureNameInfo(new StringBox.ConcreteStringBox(procedure.getName()));

        Provider primarySurgeon = procedure.getPrimarySurgeon();
        // A missing surgeon yields a null name, which the whitespace check below treats like a
        // blank name, so no surgeon details are set at all.
        String providerName = primarySurgeon == null ? null : primarySurgeon.getName();
        if (!StringUtils.isNullOrWhiteSpace(providerName)){
            // The details text is a formatted resource that takes the surgeon name as its
            // argument, while the name box below holds the raw name.
            setDetailsStringInfo(new StringBox.StringResourceBox(R.string.wp_appointment_primary_surgeon_for_procedure, providerName));
            setProviderNameInfo(new StringBox.ConcreteStringBox(providerName));
            // The image source is set only when the provider image can be loaded; otherwise
            // getProviderImageSource returns null even though a surgeon name exists.
            if(ProviderImageView.canLoadProviderImage(primarySurgeon))
            {
                // The Provider itself is passed as the image source, so here it serves as the
                // IProviderImageSource.
                setProviderImageSource(primarySurgeon);
            }
        }

    }

    // endregion

    // region Logic

    public String getProcedureName(Context context) {
        return _procedureNameInfo == null ? null : _procedureNameInfo.getString(context);
    }

    public void setProcedureNameInfo(StringBox procedureNameInfo) {
        _procedureNameInfo = procedureNameInfo;
    }

    public String getDetailsString(Context context) {
        return _detailsStringInfo == null ? null : _detailsStringInfo.getString(context);
    }

    public void setDetailsStringInfo(StringBox detailsStringInfo) {
        _detailsStringInfo = detailsStringInfo;
    }

    public String getProviderName(Context context) {
        return _providerNameInfo == null ? null : _providerNameInfo.getString(context);
    }

    public void setProviderNameInfo(StringBox providerNameInfo) {
        _providerNameInfo = providerNameInfo;
    }

    public IProviderImageSource getProviderImageSource() {
        return _providerImageSource;
    }

    public void setProviderImageSource(IProviderImageSource providerImageSource) {
        _providerImageSource = providerImageSource;
    }

    // endregion

}
