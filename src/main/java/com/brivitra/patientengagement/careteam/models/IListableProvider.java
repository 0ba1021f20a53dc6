package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import java.util.ArrayList;

/**
 * Describes a model which can be displayed in a provider list.
 */
public interface IListableProvider extends Parcelable, IProviderImageDataSource {

    /**
     * @return The role text of the provider to be displayed in a list.
     */
    String getRole(Context context);

    /**
     * @return The name of this provider to be displayed in a list.
     */
    String getName();

    /**
     * @return The default sorting options to use for the list of providers
     */
    ArrayList<ProviderList.SortingOption> getSortingOptions(Context context);
}
