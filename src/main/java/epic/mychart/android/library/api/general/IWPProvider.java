package epic.mychart.android.library.api.general;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.Date;

/**
 * A provider as handed to the host, for example to start a message or scheduling to them.
 */
public interface IWPProvider {

    String getId();

    String getName();

    String getPcpType();

    boolean isPcp();

    Date getOutOfContactEndDate();

    String getPhotoUrl();

    PEOrganizationInfo getPEOrganizationForMessage();
}
