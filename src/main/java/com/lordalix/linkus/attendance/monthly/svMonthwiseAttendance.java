package com.lordalix.linkus.attendance.monthly;

import android.app.Activity;

/**
 * A screen of the larger program that this project does not hold; it opens empty.
 */
public class svMonthwiseAttendance extends Activity {
}
