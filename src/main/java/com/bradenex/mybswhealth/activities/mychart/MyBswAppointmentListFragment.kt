package com.bradenex.mybswhealth.activities.mychart

import android.view.View

import com.bradenex.mybswhealth.R
import com.brivitra.patientengagement.core.ui.BottomButton

import epic.mychart.android.library.appointments.AppointmentListFragment

/**
 * An [AppointmentListFragment] that hides the schedule
 * bottom button on the view every time it is resumed.
 */
class MyBswAppointmentListFragment : AppointmentListFragment() {

    override fun onResume() {
        super.onResume()
        // This runs after super.onResume so it overrides any visibility the base class set. It is
        // skipped while the fragment has no view.
        this.view?.findViewById<BottomButton?>(R.id.wp_appointment_schedule_bottom_button)?.visibility = View.GONE
    }
}
