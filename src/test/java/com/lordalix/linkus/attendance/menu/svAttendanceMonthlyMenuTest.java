/*
 * A Robolectric test that stores a user code in the app's preferences, opens the monthly
 * attendance menu and taps its four option buttons in turn. For each button it checks the screen
 * that was started and the Book, Sheet and Query extras it carries. The expected book names use
 * the current year from svUtilities, and the expected sheet uses its current month, so the test
 * keeps matching as the date changes.
 */
package com.lordalix.linkus.attendance.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lordalix.linkus.R;
import com.lordalix.linkus.attendance.monthly.svMonthlyAttendancePayout;
import com.lordalix.linkus.attendance.monthly.svMonthlyAttendancePhoto;
import com.lordalix.linkus.attendance.monthly.svMonthlyAttendanceTeamPayout;
import com.lordalix.linkus.attendance.monthly.svMonthwiseAttendance;
import com.lordalix.linkus.utilities.svUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class svAttendanceMonthlyMenuTest {

    @Test
    public void buttonsOpenMonthlyScreensOnTheYearsBook() {
        // The code is committed before the menu is built, and all four expected queries are
        // "uin=42" from it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE)
                .edit().putString("code", "42").commit();
        svAttendanceMonthlyMenu lMenu = Robolectric.buildActivity(svAttendanceMonthlyMenu.class).setup().get();
        int lYear = svUtilities.getYear();
        // Each row holds a button id, the expected activity class and the expected Book. Only the
        // first button expects the "both" book; the other three expect the "photo" book.
        Object[][] lCases = {
                {R.id.btn_option_template_1, svMonthwiseAttendance.class, "attendance_both_" + lYear},
                {R.id.btn_option_template_2, svMonthlyAttendancePhoto.class, "attendance_photo_" + lYear},
                {R.id.btn_option_template_3, svMonthlyAttendancePayout.class, "attendance_photo_" + lYear},
                {R.id.btn_option_template_4, svMonthlyAttendanceTeamPayout.class, "attendance_photo_" + lYear}};
        for (Object[] lCase : lCases) {
            lMenu.findViewById((Integer) lCase[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent lIntent = shadowOf(lMenu).getNextStartedActivity();
            assertEquals(((Class<?>) lCase[1]).getName(), lIntent.getComponent().getClassName());
            assertEquals(lCase[2], lIntent.getStringExtra("Book"));
            assertEquals(svUtilities.getMonth(), lIntent.getStringExtra("Sheet"));
            assertEquals("uin=42", lIntent.getStringExtra("Query"));
        }
    }
}
