package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

/**
 * A provider's photo.
 */
public interface IProviderImageDataSource extends ICacheableImageDataSource {

    String getProviderID();

    boolean isProviderIdEncrypted();

    /**
     * @return whether the photo is stored on the organization's server rather than at the URL.
     */
    boolean hasImageOnBlob();

    IOrganizationInfo getOrganization();
}
