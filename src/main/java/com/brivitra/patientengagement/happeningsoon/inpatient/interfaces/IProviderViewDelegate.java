package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

/**
 * Interface for delegate implementations responding to events in the IPETappableProviderView.
 */
public interface IProviderViewDelegate {

    /**
     * Interface for delegate implementations responding to tap events in the IPETappableProviderView.
     * @param providerDataSource - InpatientEventDetailsProvider object responsible for populating the provider view
     */
    void didTap(InpatientEventDetailsProvider providerDataSource);
}
