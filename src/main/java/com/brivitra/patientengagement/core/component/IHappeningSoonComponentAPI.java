/*
 * Gives an access check and a timeline widget fragment for one inpatient encounter, both keyed by
 * the same EncounterContext.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * The inpatient schedule component.
 */
public interface IHappeningSoonComponentAPI {

    Fragment getHappeningSoonTimelineWidgetteFragment(EncounterContext encounter);

    ComponentAccessResult hasAccessForHappeningSoon(EncounterContext encounter);
}
