/*
 * A static-only check of whether the session reports the 2016 provider photos feature, the same
 * flag ImageLoader tests before blob loading.
 */
package epic.mychart.android.library.images;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

public final class ImageService {
    private ImageService() {
    }

    /**
     * @return Whether the provider photos feature is available.
     */
    public static boolean isProviderPhotosEnabled() {
        return Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
    }
}
