/*
 * Robolectric tests of the store-visit screen svMarkStoreFinal, opened for outlet OUT9. setUp
 * grants location permissions, turns on both location providers, sets a device id and stores the
 * user's code and outlet in preferences. A local sheets server holds one sheet with only its
 * header line, so the sheet's line count shows whether a submit appended a row. Positions are fed
 * through the shadow LocationManager. Buttons are tapped through helpers that pass the screen's
 * 5-second tap gate and wait for the worker's status message.
 */
package com.lordalix.linkus.svDealerOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.linkus.R;
import com.lordalix.linkus.svSheetsStandIn;
import com.lordalix.linkus.utilities.svUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class svMarkStoreFinalTest {

    /**
     * Header of the visit sheet. The submitted row is read back by these positions, for example
     * index 14 for location and 16 for imei.
     */
    private static final String[] COLUMNS = {"code", "uin", "date", "time", "outlet", "outletcode", "productknowledge",
            "demoskills", "hygiene", "tgtvsach", "retailerpromooter", "retailerbrand", "remarks", "address",
            "location", "modifiedtime", "imei"};
    private final Application gContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences gPreferences = gContext.getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE);
    private final LocationManager gLocationManager = (LocationManager) gContext.getSystemService(Context.LOCATION_SERVICE);
    private svSheetsStandIn mServer;

    @Before
    public void setUp() throws Exception {
        shadowOf(gContext).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(gLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The test later expects this ANDROID_ID in the imei column.
        Settings.Secure.putString(gContext.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        gPreferences.edit().putString("code", "42").putString("dooutletname", "Star Mobiles")
                .putString("dooutletcode", "OUT9").commit();
        mServer = new svSheetsStandIn();
        // Only the header line is written, so readSheet gives 1 line before any submit and 2 after
        // one.
        mServer.putSheet("SPREADSHEET_KEY", "1", COLUMNS);
        mServer.start(gContext);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private static svMarkStoreFinal open() {
        Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), svMarkStoreFinal.class).putExtra("Outlet", "OUT9");
        return Robolectric.buildActivity(svMarkStoreFinal.class, lIntent).setup().get();
    }

    /**
     * Gives a GPS position at 12.5, 77.25 with the given accuracy in metres. It then runs the main
     * looper so the screen's location listener handles the position before the caller checks the
     * status.
     */
    private void giveFix(float accuracy) {
        Location lLocation = new Location(LocationManager.GPS_PROVIDER);
        lLocation.setLatitude(12.5);
        lLocation.setLongitude(77.25);
        lLocation.setAccuracy(accuracy);
        shadowOf(gLocationManager).simulateLocation(lLocation);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(svMarkStoreFinal screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The first field gets "80%", which is expected to be stored as "Excellent" in the
     * productknowledge column.
     */
    private static void fill(svMarkStoreFinal screen, String remarks) {
        ((EditText) screen.findViewById(R.id.txteditmark_outletpot)).setText("80%");
        ((EditText) screen.findViewById(R.id.txt_visit_retailerpromoter)).setText("Helpful promoter");
        ((EditText) screen.findViewById(R.id.txt_visit_retailerbrand)).setText("Likes the brand");
        ((EditText) screen.findViewById(R.id.txt_visit_remarks)).setText(remarks);
    }

    /** Taps the button once the 5-second gate has passed. */
    private static void click(svMarkStoreFinal screen, int id) {
        // Every call moves the shadow clock on by 6 seconds, so consecutive taps in one test each
        // pass the gate.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        screen.findViewById(id).performClick();
    }

    /** Taps the button and waits for the worker's status message. */
    private static String tap(svMarkStoreFinal screen, int id) throws Exception {
        // A marker written into the status field, so any change shows that the worker has
        // answered. If nothing changes within about 10 seconds (200 × 50 ms), the marker itself is
        // returned.
        String lBefore = "waiting";
        ((EditText) screen.findViewById(R.id.txt_attendance_report_status)).setText(lBefore);
        click(screen, id);
        for (int i = 0; i < 200 && lBefore.equals(text(screen, R.id.txt_attendance_report_status)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further 100 ms and looper pass let a message posted right after the first change land
        // before the status is read.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return text(screen, R.id.txt_attendance_report_status);
    }

    @Test
    public void opensWithProvidersAndTodaysOfflineEntries() {
        // Offline entries are stored under keys ending in today's date, together with a count.
        // Entries are separated by four hashes and fields by three, and the first field is the
        // location and the third the time.
        gPreferences.edit().putInt("OfflineCountLocation" + svUtilities.getCompleteDate(), 2)
                .putString("OfflineDataLocation" + svUtilities.getCompleteDate(),
                        "12.1,77.1,9###a###09:30###b####12.2,77.2,7###c###10:15###d").commit();
        svMarkStoreFinal lScreen = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NW GPS ON", text(lScreen, R.id.txt_mark_nw));
        assertEquals("GPS ON", text(lScreen, R.id.txt_mark_gps));
        assertTrue(text(lScreen, R.id.txt_mark_wifi).startsWith("Wi-FI"));
        assertEquals("GP OFF", text(lScreen, R.id.txt_mark_googleplay));
        assertEquals("Initializing GPS...", text(lScreen, R.id.txt_attendance_report_status));
        giveFix(8);
        // Before any position arrives the status reads "Initializing GPS..."; a position with
        // accuracy 8 replaces it with the accuracy text.
        assertEquals("GPS Accuracy: 8.0 m", text(lScreen, R.id.txt_attendance_report_status));

        Spinner lOffline = lScreen.findViewById(R.id.spin_offlinedata);
        assertEquals(2, lOffline.getCount());
        // The second entry is expected as its time, its location and its last field joined by
        // "---".
        assertEquals("10:15---12.2,77.2,7---d", lOffline.getItemAtPosition(1));
        assertEquals(View.VISIBLE, lScreen.findViewById(R.id.tableRowOffline).getVisibility());
        assertTrue(lScreen.findViewById(R.id.btn_Mark_offline).isEnabled());
    }

    @Test
    public void opensWithGpsOffAndSubmitDisabled() {
        // Both providers are off before the screen opens. No offline entries are stored in this
        // test, and the offline row is expected to be hidden.
        shadowOf(gLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(gLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        svMarkStoreFinal lScreen = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please switch on your GPS n Try Again", text(lScreen, R.id.txt_attendance_report_status));
        assertFalse(lScreen.findViewById(R.id.btn_next_step).isEnabled());
        assertEquals(View.GONE, lScreen.findViewById(R.id.tableRowOffline).getVisibility());
    }

    @Test
    public void submitAddsTheVisitThenRefusesRepeats() throws Exception {
        svMarkStoreFinal lScreen = open();
        giveFix(8);
        fill(lScreen, "Good display");
        // With a position and filled fields every check passes, and the appended row is then read
        // back by column index.
        assertEquals("Data Updated on server", tap(lScreen, R.id.btn_next_step));
        List<String> lRows = mServer.readSheet("SPREADSHEET_KEY", "1");
        assertEquals(2, lRows.size());
        String[] lRow = lRows.get(1).split("\t", -1);
        assertEquals("42", lRow[1]);
        assertEquals(svUtilities.getCompleteDate(), lRow[2]);
        assertEquals("Star Mobiles", lRow[4]);
        assertEquals("OUT9", lRow[5]);
        assertEquals("Excellent", lRow[6]);
        assertEquals("Good display", lRow[12]);
        // The location column is expected to hold latitude, longitude and accuracy, and the
        // generated code to start with "A" followed by the user code.
        assertEquals("12.5,77.25,8.0", lRow[14]);
        assertEquals("device-1", lRow[16]);
        assertTrue(lRow[0].startsWith("A42"));

        assertEquals("Last visit marked less than 12 minutes before.", tap(lScreen, R.id.btn_next_step));
        // The test writes this time in seconds. 800 s is 13 min 20 s, more than 12 minutes, so
        // that check passes and the duplicate check refuses the entry instead.
        gPreferences.edit().putString("lastvisittime", "" + (System.currentTimeMillis() / 1000 - 800)).commit();
        assertEquals("Duplicate entry", tap(lScreen, R.id.btn_next_step));
        // Still one data row after both refusals, and submit stays enabled.
        assertEquals(2, mServer.readSheet("SPREADSHEET_KEY", "1").size());
        assertTrue(lScreen.findViewById(R.id.btn_next_step).isEnabled());
    }

    @Test
    public void submitRefusesShortRemarksMissingFixAndMissingCode() throws Exception {
        svMarkStoreFinal lScreen = open();
        fill(lScreen, "Good display");
        // With no position yet the accuracy is zero. Each later step removes the cause of the
        // previous refusal, so the next message can show.
        assertEquals("Accuracy is zero.Check GPS and try again.", tap(lScreen, R.id.btn_next_step));
        giveFix(8);
        fill(lScreen, "ok!!");
        assertEquals("Remarks very short.", tap(lScreen, R.id.btn_next_step));
        gPreferences.edit().remove("code").commit();
        assertEquals("Please logout and login again.Your system needs some updated values.", tap(lScreen, R.id.btn_next_step));
        // None of these refusals appended a row.
        assertEquals(1, mServer.readSheet("SPREADSHEET_KEY", "1").size());
        // Providers turned off after opening are expected to be caught at submit time.
        shadowOf(gLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(gLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("Please switch on your GPS.", tap(lScreen, R.id.btn_next_step));
    }

    @Test
    public void submitOfflineSendsTheStoredEntryAndRefreshAsksForANewFix() throws Exception {
        gPreferences.edit().putInt("OfflineCountLocation" + svUtilities.getCompleteDate(), 1)
                .putString("OfflineDataLocation" + svUtilities.getCompleteDate(), "12.1,77.1,9###a###09:30###b").commit();
        svMarkStoreFinal lScreen = open();
        giveFix(8);
        fill(lScreen, "Good display");
        // The offline button sends the stored entry rather than the live position. The time 09:30
        // and the location 12.1,77.1,9 come from the entry, and the address column reads "Offline
        // Marked".
        assertEquals("Data Updated on server", tap(lScreen, R.id.btn_Mark_offline));
        String[] lRow = mServer.readSheet("SPREADSHEET_KEY", "1").get(1).split("\t", -1);
        assertEquals("09:30", lRow[3]);
        assertEquals("Offline Marked", lRow[13]);
        assertEquals("12.1,77.1,9", lRow[14]);

        // After the refresh button, a new position of 3 m accuracy is expected to show, so the
        // screen keeps listening for positions.
        click(lScreen, R.id.btn_present_processrequest);
        giveFix(3);
        assertEquals("GPS Accuracy: 3.0 m", text(lScreen, R.id.txt_attendance_report_status));
    }
}
