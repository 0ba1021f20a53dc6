package epic.mychart.android.library.images;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/** Represents a source of provider images which can be cached. */
public interface IProviderImageSource extends ICacheableImageSource {

    /**
     * Returns the sourceID of the provider.
     *
     * @return The provider source ID.
     */
    String getProviderId();

    /**
     * Returns the organization associated with the provider.
     *
     * @return The organization.
     */
    OrganizationInfo getOrganization();

    /**
     * Returns whether the provider image resides on the WP blob or not.
     *
     * @return true if the provider image resides on the WP blob; false otherwise.
     */
    boolean hasProviderImageOnBlob();

}
