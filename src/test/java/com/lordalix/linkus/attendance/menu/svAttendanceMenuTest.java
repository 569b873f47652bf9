/*
 * Robolectric tests of svAttendanceMenu. Each test writes preferences into the app's preferences
 * file, opens the menu fully, taps a button and checks the intent it started, or the alert dialog
 * when it started none. setHour shifts the default time zone so that the hour-based gates can be
 * tested at any real time, and restoreZone puts the zone back after each test.
 */
package com.lordalix.linkus.attendance.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordalix.linkus.R;
import com.lordalix.linkus.attendance.svAttendanceAlbum;
import com.lordalix.linkus.attendance.svAttendanceProcess;
import com.lordalix.linkus.attendance.svAttendanceView;
import com.lordalix.linkus.attendance.svMarkAttedanceGPS;
import com.lordalix.linkus.attendance.svMarkAttendance;
import com.lordalix.linkus.attendance.svMyTeam;
import com.lordalix.linkus.hr.svIDCard;
import com.lordalix.linkus.hr.svPanCard;
import com.lordalix.linkus.utilities.svUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class svAttendanceMenuTest {

    /**
     * Captured when JUnit creates the instance for each test, so restoreZone undoes whatever
     * setHour changed in that test.
     */
    private final TimeZone gZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(gZone);
    }

    /** Moves the device clock's zone so that the local hour is the given one. */
    static void setHour(int hour) {
        int lUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Wraps the offset into 0..23, then moves 15..23 down to -9..-1. With UTC at 20 and hour
        // 10: (-10 % 24 + 24) % 24 = 14, so GMT+14. With hour 16: 20, above 14, so GMT-4.
        int lOffset = ((hour - lUtc) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", lOffset > 14 ? lOffset - 24 : lOffset)));
    }

    private static void putPreference(String key, String value) {
        // commit writes the value synchronously, so it is in place before the menu reads it. The
        // file name is the one svServerPaths and svSharedPref read.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    private static svAttendanceMenu open() {
        // setup drives the activity through create, start and resume, so the buttons are set up
        // before any click.
        return Robolectric.buildActivity(svAttendanceMenu.class).setup().get();
    }

    private static Intent click(svAttendanceMenu menu, int id) {
        menu.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent and gives null when the click started
        // nothing. The tests use this null to detect a blocked button.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String extra, String value) {
        // Expects an explicit intent; a null component would throw here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    @Test
    public void opensWithHeadersAndButtons() {
        svAttendanceMenu lMenu = open();
        assertEquals("Mark", ((TextView) lMenu.findViewById(R.id.txtheader1)).getText().toString());
        assertEquals("Others", ((TextView) lMenu.findViewById(R.id.txtheader4)).getText().toString());
        assertEquals(View.VISIBLE, lMenu.findViewById(R.id.viewline5).getVisibility());
        // These nine buttons must be enabled, visible and labelled. Buttons 4, 7, 11 and 12 must
        // be disabled.
        int[] lEnabled = {R.id.btn_option_template_1, R.id.btn_option_template_2, R.id.btn_option_template_3,
                R.id.btn_option_template_5, R.id.btn_option_template_6, R.id.btn_option_template_8,
                R.id.btn_option_template_9, R.id.btn_option_template_10, R.id.btn_option_template_13};
        for (int lId : lEnabled) {
            Button lButton = lMenu.findViewById(lId);
            assertTrue(lButton.isEnabled() && lButton.getVisibility() == View.VISIBLE && lButton.getText().length() > 0);
        }
        for (int lId : new int[]{R.id.btn_option_template_4, R.id.btn_option_template_7,
                R.id.btn_option_template_11, R.id.btn_option_template_12}) {
            assertTrue(!lMenu.findViewById(lId).isEnabled());
        }
        assertEquals("My Team", ((Button) lMenu.findViewById(R.id.btn_option_template_13)).getText().toString());
    }

    @Test
    public void markInFollowsLockCommandThenTimeGate() {
        // With a lock command stored, Mark In opens the ID card screen with column 0 and the photo
        // button label, and finishes the menu.
        putPreference("command", "lockIDcard");
        svAttendanceMenu lMenu = open();
        Intent lIntent = click(lMenu, R.id.btn_option_template_1);
        assertOpens(lIntent, svIDCard.class, "ColumnNumber", "0");
        assertEquals("Select ID Photo", lIntent.getStringExtra("ButtonName"));
        assertTrue(lMenu.isFinishing());

        putPreference("command", "LOCKPAN");
        // The PAN lock opens the PAN screen without any MarkType extra.
        assertOpens(click(open(), R.id.btn_option_template_1), svPanCard.class, "MarkType", null);

        putPreference("command", "none");
        // With no lock, Mark In at 16:00 starts nothing and shows the "till 2pm" dialog, while at
        // 10:00 it opens GPS marking.
        setHour(16);
        lMenu = open();
        assertNull(click(lMenu, R.id.btn_option_template_1));
        assertEquals("Mark In Time till 2pm.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        setHour(10);
        assertOpens(click(open(), R.id.btn_option_template_1), svMarkAttedanceGPS.class, "MarkType", "MarkIn");
    }

    @Test
    public void markOutIsLockedUntilOnePm() {
        // The reverse gate: Mark Out at 10:00 shows the lock dialog, while at 16:00 it opens GPS
        // marking with MarkOut.
        setHour(10);
        svAttendanceMenu lMenu = open();
        assertNull(click(lMenu, R.id.btn_option_template_2));
        assertEquals("Mark Out Locked until 1pm.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        setHour(16);
        assertOpens(click(open(), R.id.btn_option_template_2), svMarkAttedanceGPS.class, "MarkType", "MarkOut");
    }

    @Test
    public void otherButtonsOpenTheirScreens() {
        // The stored code 42 becomes the "sssid=42" query, and the stored parallel login URL
        // becomes the Book of the team screen.
        putPreference("code", "42");
        putPreference("parallelloginurl", "team-sheet");
        svAttendanceMenu lMenu = open();
        assertOpens(click(lMenu, R.id.btn_option_template_3), svMarkAttendance.class, "MarkType", "MarkIn");
        assertOpens(click(lMenu, R.id.btn_option_template_5), svAttendanceView.class, "Title", "View In Attendance");
        assertOpens(click(lMenu, R.id.btn_option_template_6), svAttendanceView.class, "MarkType", "MarkOut");
        Intent lAlbum = click(lMenu, R.id.btn_option_template_8);
        assertOpens(lAlbum, svAttendanceAlbum.class, "Query", "sssid=42");
        // Expected values are built from svUtilities at run time, so the check holds on any date.
        // The sheet is the day of the month as text.
        assertEquals("attendance_daily_" + svUtilities.getMonth() + "_" + svUtilities.getYear(), lAlbum.getStringExtra("Book"));
        assertEquals("" + svUtilities.getDay(), lAlbum.getStringExtra("Sheet"));
        assertOpens(click(lMenu, R.id.btn_option_template_9), svAttendanceProcess.class, "MarkType", "MarkIn");
        assertOpens(click(lMenu, R.id.btn_option_template_10), svAttendanceProcess.class, "MarkType", "MarkOut");
        Intent lTeam = click(lMenu, R.id.btn_option_template_13);
        assertOpens(lTeam, svMyTeam.class, "Query", "sssid=42");
        assertEquals("team-sheet", lTeam.getStringExtra("Book"));

        // With type "ho" the team query changes from the staff code to type="ZSM". Earlier
        // preferences in this test still hold.
        putPreference("type", "ho");
        assertOpens(click(open(), R.id.btn_option_template_13), svMyTeam.class, "Query", "type=\"ZSM\"");
    }
}
