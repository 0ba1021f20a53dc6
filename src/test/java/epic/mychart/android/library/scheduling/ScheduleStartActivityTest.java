/*
 * Drives the scheduling wizard end to end against the fake server, and checks that a Slot keeps
 * its time through a Parcel. Two tests open the scheduling intent and wait for known text. The
 * second also picks a reason and a provider through the latest dialogs. Both then call
 * bookTheFirstOpenTime, which goes from the start screen to the slot list, then to the review
 * screen, and presses schedule. Afterwards the server's JSON store is read to confirm the booking
 * and its provider.
 */
package epic.mychart.android.library.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import com.google.gson.JsonArray;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.appointments.WPAPIAppointments;
import epic.mychart.android.library.utilities.XmlUtil;

/**
 * The tall screen qualifier gives every activity in the class room to lay out the views the tests
 * click and search.
 */
@Config(qualifiers = "h2400dp")
public class ScheduleStartActivityTest extends FeatureTestCase {

    @Test
    public void wizardBooksTheFirstOpenTimeOnTheServer() {
        startAppAndLogin();
        Intent intent = WPAPIAppointments.makeSchedulingIntent(app());
        assertNotNull(intent);
        Activity start = open(intent);
        waitForText(start, "Office visit");
        waitForText(start, "Alex Morgan, MD");
        bookTheFirstOpenTime(start, "Springfield Family Medicine");
        // After the booking, two slots are expected to remain in the scheduling store.
        assertEquals(2, server.store().root().getAsJsonObject("scheduling").getAsJsonArray("slots").size());
    }

    @Test
    public void aReasonWhoseOnlyProviderIsNotThePcpListsItByCenterAndBooks() {
        startAppAndLogin();
        Activity start = open(WPAPIAppointments.makeSchedulingIntent(app()));
        waitForText(start, "Alex Morgan, MD");
        // Opens the reason picker, then selects the entry at position 1, the second reason, from
        // the latest dialog's list.
        start.findViewById(R.id.ScheduleStart_ReasonForVisitValue).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ReasonForVisit_Reasons)).performItemClick(null, 1, 1);
        waitForText(start, "Location and provider select provider");

        start.findViewById(R.id.ScheduleStart_LocationProviderContainer).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView providers = picker.findViewById(R.id.LocationAndProvider_List);
        // populateItems has the shadow ListView create its item views, so the text lookups below
        // find rows without a real layout pass.
        shadowOf(providers).populateItems();
        // The picker is expected to hold two rows, and both the center name and the provider name
        // must appear in it. The click then takes position 1.
        assertEquals(2, providers.getAdapter().getCount());
        assertNotNull(findText(providers, "Oak Avenue Campus"));
        assertNotNull(findText(providers, "Priya Shah, MD"));
        providers.performItemClick(null, 1, 1);
        waitForText(start, "Oak Avenue Campus");
        JsonArray appointments = bookTheFirstOpenTime(start, "Springfield Cardiology");
        // The booking makes the fourth appointment (index 3). Its primary provider must be the one
        // picked in the dialog.
        assertEquals("Priya Shah, MD", appointments.get(3).getAsJsonObject().getAsJsonObject("PrimaryProvider").get("Name").getAsString());
    }

    @Test
    public void aMorningSlotKeepsItsTimeOnItsWayToTheReview() {
        // A default zone well ahead of UTC exposes any zone-dependent change to the slot's time.
        // The finally block puts the old default back so later tests are not affected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Slot slot = XmlUtil.parseObject("<Slot><Date>2030-05-06</Date><Time>08:30:00</Time><Length>30</Length></Slot>", "Slot", Slot.class);
            Parcel parcel = Parcel.obtain();
            slot.writeToParcel(parcel, 0);
            // Rewinding to position 0 lets the creator read from the start of what was written.
            parcel.setDataPosition(0);
            assertEquals(slot.getTime(), Slot.CREATOR.createFromParcel(parcel).getTime());
            parcel.recycle();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Finds the open times, books the first and waits for the server to hold it; returns the patient's appointments. */
    private JsonArray bookTheFirstOpenTime(Activity start, String department) {
        start.findViewById(R.id.ScheduleStart_FindAvailableTimes).performClick();
        Activity slots = open(startedFrom(start));
        ListView slotList = slots.findViewById(R.id.SlotsView_SlotList);
        // Nothing is clicked until the adapter exists and has at least one row. Position 0 is then
        // the first open time.
        waitFor("open times", () -> slotList.getAdapter() != null && slotList.getAdapter().getCount() > 0);
        slotList.performItemClick(null, 0, 0);
        Activity review = open(startedFrom(slots));
        // The review screen must show the expected department name before the schedule button is
        // pressed.
        waitForText(review, department);
        review.findViewById(R.id.SlotReview_Schedule).performClick();
        // Patient Z100 is expected to start with three appointments. The wait for four means the
        // booking reached the server, and the returned array is that same live list.
        JsonArray appointments = server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("appointments");
        waitFor("the booking", () -> appointments.size() == 4);
        return appointments;
    }
}
