package epic.mychart.android.library.customobjects;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.dialogs.DialogUtil;

/**
 * Communicates title and message values for alerts.
 */
public class GenericAlertInfo {

    public String _title;
    public String _message;

    /**
     * Either value may be null or blank. isValid decides whether anything is shown.
     */
    public GenericAlertInfo(String title, String message) {
        _title = title;
        _message = message;
    }

    /**
     * @return true if either the title or message is non-null / non-whitespace.  False if both are empty.
     */
    public boolean isValid() {
        return !StringUtils.isNullOrWhiteSpace(_title) ||
                !StringUtils.isNullOrWhiteSpace(_message);
    }

    /**
     * Shows nothing when both title and message are null or whitespace. Otherwise it shows an OK
     * dialog, even if one of the two is blank.
     */
    public void showAlertIfValid(Context appContext) {
        if (isValid()) {
            DialogUtil.showOkDialog(appContext, _title, _message);
        }
    }
}
