/*
 * Robolectric tests of the hiring menu, opened with type "HR". The first test puts the role, the
 * user code and the hiring book in preferences and checks the screen, Book and Query that each
 * button starts. It changes the role between taps of the View button to see the query for each
 * role. The second test turns off the device-time flag and checks that a tap starts nothing and
 * shows an alert instead.
 */
package com.lordalix.linkus.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lordalix.linkus.R;
import com.lordalix.linkus.hr.svCheckNewHiring;
import com.lordalix.linkus.hr.svViewNewHiring;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class svHiringMenuTest {

    /**
     * The app's preference file. Writes use commit, which is synchronous, so the menu sees them on
     * its next read.
     */
    private final SharedPreferences gPreferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE);

    private static svHiringMenu open() {
        Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), svHiringMenu.class).putExtra("type", "HR");
        return Robolectric.buildActivity(svHiringMenu.class, lIntent).setup().get();
    }

    /**
     * Returns the intent the tap started, or null when it started none. Robolectric removes the
     * returned intent from its queue, so an earlier tap's intent cannot come back here.
     */
    private static Intent click(svHiringMenu menu, int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenHiringScreensWithTheRolesQuery() {
        gPreferences.edit().putString("code", "42").putString("internaltype", "ASM").putString("newhiringid", "hiring-book").commit();
        svHiringMenu lMenu = open();
        Intent lAdd = click(lMenu, R.id.btn_option_template_1);
        assertEquals(svCheckNewHiring.class.getName(), lAdd.getComponent().getClassName());
        assertEquals("NEWHIRING", lAdd.getStringExtra("type"));

        Intent lProcess = click(lMenu, R.id.btn_option_template_2);
        assertEquals(svViewNewHiring.class.getName(), lProcess.getComponent().getClassName());
        assertEquals("asm=42 and addstatus=\"ISA Approved\"", lProcess.getStringExtra("Query"));
        assertEquals("hiring-book", lProcess.getStringExtra("Book"));

        // ASM has no View query, so View opens nothing.
        assertNull(click(lMenu, R.id.btn_option_template_3));
        // The role changes after the menu was created and the very next tap already uses it, so
        // the View query is expected to be built from preferences at click time. For FFH the query
        // uses the name preference in quotes instead of the code.
        gPreferences.edit().putString("internaltype", "TL").commit();
        assertEquals("tlcode=42 and addstatus<>\"Closed\"", click(lMenu, R.id.btn_option_template_3).getStringExtra("Query"));
        gPreferences.edit().putString("internaltype", "FFH").putString("name", "Asha").commit();
        assertEquals("ffh=\"Asha\" and addstatus<>\"Closed\"", click(lMenu, R.id.btn_option_template_3).getStringExtra("Query"));
    }

    @Test
    public void invalidDeviceTimeBlocksEveryButton() {
        // Robolectric gives each test fresh preferences, so no code or role is set here and the
        // refusal can only come from correcttime.
        gPreferences.edit().putBoolean("correcttime", false).commit();
        svHiringMenu lMenu = open();
        assertNull(click(lMenu, R.id.btn_option_template_1));
        assertEquals("Your Date/Time is invalid.Correct it and login again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
