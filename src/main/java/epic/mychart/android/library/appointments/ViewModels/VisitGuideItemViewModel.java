package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.StringBox;

/**
 * A view model for a PVG item
 */

public class VisitGuideItemViewModel implements AppointmentListItemViewModel
{
    private IVisitGuideItemViewModelDelegate _delegate;
    private StringBox _promptInfo;

    public VisitGuideItemViewModel(@NonNull IVisitGuideItemViewModelDelegate delegate)
    {
        _delegate = delegate;
        // The prompt starts as the visit guide label; passing null to setPromptInfo later makes
        // getPrompt return null.
        setPromptInfo(new StringBox.StringResourceBox(R.string.wp_appointments_list_view_visit_guide_label));
    }

    /**
     * Tells the delegate that the user has tapped the PVG item
     */
    @SuppressWarnings("unused")
    public void tappedVisitGuide()
    {
        // The @NonNull annotation is not enforced at runtime, so a null delegate turns the tap
        // into a no-op.
        if(_delegate == null)
        {
            return;
        }

        _delegate.tappedVisitGuide();
    }

    public void setPromptInfo(@Nullable StringBox promptInfo)
    {
        _promptInfo = promptInfo;
    }

    public String getPrompt(@NonNull Context context)
    {
        return _promptInfo == null ? null : _promptInfo.getString(context);
    }

    public interface IVisitGuideItemViewModelDelegate
    {
        /**
         * Called when the user taps on the PVG item
         */
        void tappedVisitGuide();
    }
}
