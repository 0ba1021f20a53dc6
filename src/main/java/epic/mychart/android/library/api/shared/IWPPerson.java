package epic.mychart.android.library.api.shared;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A person the logged-in user can act for: the user or one of the patients.
 */
public interface IWPPerson {

    String getName();

    String getNickname();

    String getAccountId();

    int getColor(Context context);

    Bitmap getPhoto(Context context, boolean includeInitials);
}
