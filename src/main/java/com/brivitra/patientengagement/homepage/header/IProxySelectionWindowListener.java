/*
 * Callbacks the proxy selection window uses to ask its host to dismiss it or report a chosen
 * person.
 */
package com.brivitra.patientengagement.homepage.header;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;

public interface IProxySelectionWindowListener extends IFeatureSelectionListener {
    void dismissProxySelectionView();
    void onPersonSelected(IPEPerson selectedPerson);
}
