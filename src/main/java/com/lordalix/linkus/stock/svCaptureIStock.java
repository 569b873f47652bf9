package com.lordalix.linkus.stock;

import android.app.Activity;

/**
 * A screen of the larger program that this project does not hold; it opens empty.
 */
public class svCaptureIStock extends Activity {
}
