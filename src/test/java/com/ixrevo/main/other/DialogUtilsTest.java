/*
 * Asserts DialogUtils behaviour through a real Activity that has gone through setup. One test
 * checks when showSelf accepts a dialog and that the show waits for the main looper. The other
 * clicks buttons on alerts and confirms and records in one list what each command ran, so the
 * order and the state values are checked together at the end.
 */
package com.ixrevo.main.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** DialogUtils through its public calls. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own started
     * host.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showSelfShowsOnlyForALiveOwnerAfterThePost() {
        Dialog dialog = new Dialog(host);
        // A null dialog and a dialog without an owner activity are both refused.
        assertFalse(DialogUtils.showSelf(null));
        assertFalse(DialogUtils.showSelf(dialog));

        dialog.setOwnerActivity(host);
        assertTrue(DialogUtils.showSelf(dialog));
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        Dialog late = new Dialog(host);
        late.setOwnerActivity(host);
        host.finish();
        // Once the owner is finishing, showSelf refuses even with an owner set.
        assertFalse(DialogUtils.showSelf(late));
    }

    @Test
    public void buttonsRunTheCommandWithTheirState() {
        List<String> ran = new ArrayList<>();
        RunnableArgClass command = new RunnableArgClass() {
            @Override
            public void run() {
                ran.add("state " + state);
            }
        };
        AlertDialog alert = DialogUtils.showAlert(host, "t", "m", () -> ran.add("alert"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A null Runnable must let the button be clicked without adding anything to the list.
        DialogUtils.showAlert(host, "t", "m", (Runnable) null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog fixed = DialogUtils.showAlert(host, "t", "m", command, false);
        assertFalse(shadowOf(fixed).isCancelable());
        fixed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog confirm = DialogUtils.showConfirm(host, "t", "m", () -> ran.add("confirm"));
        // Cancel on the Runnable confirm runs nothing; only OK adds "confirm".
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DialogUtils.showConfirm(host, "t", "m", () -> ran.add("confirm")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogUtils.showConfirm(host, "t", "m", command, true).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DialogUtils.showConfirm(host, "t", "m", command, true).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the clicks posted before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Expected order: "alert" from the first alert, "state 1" from the non-cancelable alert's
        // OK, "confirm" from the Runnable confirm's OK, then "state 2" for Cancel and "state 1"
        // for OK on the RunnableArgClass confirms.
        assertEquals(List.of("alert", "state 1", "confirm", "state 2", "state 1"), ran);
    }
}
