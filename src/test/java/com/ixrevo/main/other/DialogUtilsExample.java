/*
 * Runnable walkthrough that prints what each DialogUtils call does instead of asserting it, under
 * a plain Application so the app's own Application class is not created. report() builds a
 * RunnableArgClass that prints the state it sees when run. press() clicks a button, idles the main
 * looper so posted work runs, and prints whether the dialog is still showing.
 */
package com.ixrevo.main.other;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Example of DialogUtils (run: mvn -q test -Dtest=DialogUtilsExample): each call, then its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsExample {

    private static RunnableArgClass report(String name) {
        return new RunnableArgClass() {
            @Override
            public void run() {
                // state is read when run() executes, so the print shows the value in place at the
                // moment the dialog invokes the command.
                System.out.println("  " + name + " ran with state " + state);
            }
        };
    }

    private static void press(AlertDialog dialog, int button, String name) {
        System.out.println("press " + name + " on \"" + shadowOf(dialog).getTitle() + "\"");
        dialog.getButton(button).performClick();
        // Idling before the next print lets any work the click posted finish, so the showing flag
        // reflects the final result.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  showing afterwards: " + dialog.isShowing());
    }

    @Test
    public void main() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        Dialog dialog = new Dialog(host);
        // Without an owner activity showSelf refuses and prints false.
        System.out.println("showSelf without owner activity: " + DialogUtils.showSelf(dialog));
        dialog.setOwnerActivity(host);
        // With an owner it returns true but shows the dialog only through a post, so isShowing is
        // still false at this point.
        System.out.println("showSelf with owner activity: " + DialogUtils.showSelf(dialog)
                + ", showing before the post runs: " + dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  showing after the post ran: " + dialog.isShowing());
        dialog.dismiss();

        press(DialogUtils.showAlert(host, "Alert", "with a Runnable",
                () -> System.out.println("  Runnable ran")), DialogInterface.BUTTON_POSITIVE, "OK");
        // The false argument is the cancelable flag, which is printed next from the shadow.
        AlertDialog fixed = DialogUtils.showAlert(host, "Alert (not cancelable)", "with a RunnableArgClass",
                report("command"), false);
        System.out.println("showAlert cancelable=false -> cancelable: " + shadowOf(fixed).isCancelable());
        press(fixed, DialogInterface.BUTTON_POSITIVE, "OK");

        press(DialogUtils.showConfirm(host, "Confirm", "with a Runnable",
                () -> System.out.println("  Runnable ran")), DialogInterface.BUTTON_NEGATIVE, "Cancel");
        press(DialogUtils.showConfirm(host, "Confirm", "with a Runnable",
                () -> System.out.println("  Runnable ran")), DialogInterface.BUTTON_POSITIVE, "OK");
        // Cancel and OK on the RunnableArgClass confirms print different state values, which shows
        // which button invoked the command.
        press(DialogUtils.showConfirm(host, "Confirm", "with a RunnableArgClass", report("command"), true),
                DialogInterface.BUTTON_NEGATIVE, "Cancel");
        press(DialogUtils.showConfirm(host, "Confirm", "with a RunnableArgClass", report("command"), true),
                DialogInterface.BUTTON_POSITIVE, "OK");
    }
}
