package epic.mychart.android.library.shared.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.List;

/**
 * View model for a section header in an appointment list
 */
public class SectionHeaderViewModel implements AppointmentListItemViewModel
{
    /**
     * Both observables start as null until the constructor sets them.
     */
    private final PEChangeObservable<StringBox> _sectionTitleInfo = new PEChangeObservable<>(null);
    private final PEChangeObservable<Boolean> _showH2GErrorIcon = new PEChangeObservable<>(null);
    private List<OrganizationInfo> _failedOrganizations;
    private StringBox _popupTitleInfo;

    public SectionHeaderViewModel(StringBox sectionTitleInfo, List<OrganizationInfo> failedOrganizations, StringBox popupTitleInfo)
    {
        _failedOrganizations = failedOrganizations;
        _popupTitleInfo = popupTitleInfo;
        setSectionTitleInfo(sectionTitleInfo);
        // The icon depends only on there being at least one failed organization. It does not check
        // the popup title, so the icon can show while getH2GErrorInfo returns null.
        setShowH2GErrorIcon(failedOrganizations != null && failedOrganizations.size() > 0);
    }

    public SectionHeaderViewModel(StringBox sectionTitleInfo)
    {
        // A plain header with no failed organizations, so the icon flag is false.
        this(sectionTitleInfo, null, null);
    }

    /**
     * Returns a WPH2GErrorInfo object that holds the popup title and failed organizations associated with this header; null if not a WP/H2G header
     * @return A WPH2GErrorInfo object that holds the popup title and failed organizations associated with this header; null if not a WP/H2G header
     */
    public WPH2GErrorInfo getH2GErrorInfo()
    {
        // Info is returned only when there are failed organizations and a popup title. A new
        // object is built on each call.
        if (_failedOrganizations != null && _failedOrganizations.size() != 0 && _popupTitleInfo != null)
        {
            // The same list instance is passed along, so later changes to it are visible through
            // the info object.
            return new WPH2GErrorInfo(_popupTitleInfo, _failedOrganizations);
        }
        return null;
    }

    public void setSectionTitleInfo(StringBox sectionTitleInfo)
    {
        _sectionTitleInfo.setValue(sectionTitleInfo);
    }

    public PEChangeObservable<StringBox> getSectionTitleObservable()
    {
        return _sectionTitleInfo;
    }

    public void setShowH2GErrorIcon(Boolean showH2GErrorIcon)
    {
        _showH2GErrorIcon.setValue(showH2GErrorIcon);
    }

    public PEChangeObservable<Boolean> getShowH2GErrorIconObservable()
    {
        return _showH2GErrorIcon;
    }

    public static class WPH2GErrorInfo
    {
        private StringBox _popupTitleInfo;
        private List<OrganizationInfo> _failedOrganizations;

        public WPH2GErrorInfo(StringBox popupTitleInfo, List<OrganizationInfo> failedOrganizations)
        {
            _popupTitleInfo = popupTitleInfo;
            _failedOrganizations = failedOrganizations;
        }

        /**
         * return the string for the provided title for this view, using the provided context
         * @param context The context in which to determine the string to display as the title
         * @return the string for the provided title for this view, using the provided context
         */
        public String getPopupTitle(Context context)
        {
            // The popup title must be non-null here. This is guaranteed when the object comes from
            // getH2GErrorInfo, but not for direct construction.
            return _popupTitleInfo.getString(context);
        }

        public List<OrganizationInfo> getFailedOrganizations()
        {
            return _failedOrganizations;
        }
    }
}
