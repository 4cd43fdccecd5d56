/*
 * Drives one session of the SDK test screen. The game opens it with open_test_activity,
 * Robolectric builds the started TestActivity, and each button click is checked against the state
 * it should reach: GMSDK's activity, the stored user, the billing callback log, a share Intent and
 * the bind dialog. Billing is set to BILLING_UNAVAILABLE before the screen opens, so the pay click
 * ends with that error code. Destroying the screen and then sending quicklogin checks that replies
 * reach the game again.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.acngmhzc.gp.R;
import com.global.sdk.GMSDK;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.pay.PlayBilling;
import com.global.sdk.ui.ShareActivity;
import com.ixrevo.main.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's test screen, opened by the game. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void openedByTheGameItsButtonsReachGmsdk() {
        Game.start();
        PlayBilling.setAnswerForTest(PlayBilling.BILLING_UNAVAILABLE);
        Game.call("open_test_activity", "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        TestActivity screen = controller.get();
        assertSame(screen, GMSDK.getActivity());
        assertTrue(Game.await(() -> ShadowToast.showedToast("初始化完成"))); // the SDK's init answers the screen

        screen.findViewById(R.id.game_login).performClick();
        // Login completes asynchronously, so the test polls until the user store holds a user.
        assertTrue(Game.await(() -> FileUserInfoManager.getInstance().getUser() != null));

        screen.findViewById(R.id.game_pay).performClick(); // logged in: Play answers the screen, unavailable
        // The 202 callback's JSON must begin with errorno set to the unavailable code.
        assertTrue(Game.await(() -> ShadowLog.getLogsForTag("CallBackManager").stream()
                .anyMatch(l -> l.msg.startsWith("makeCallBack 202 {\"errorno\":" + PlayBilling.BILLING_UNAVAILABLE))));

        screen.findViewById(R.id.game_share).performClick();
        // The share Intent is started from the screen, so it is read from the screen's shadow
        // rather than the application's.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("link", share.getStringExtra("type"));

        screen.findViewById(R.id.game_showbind).performClick();
        Game.idle();
        assertEquals("Bind account", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        screen.findViewById(R.id.logoutbtn).performClick();
        // Logout clears the user before performClick returns, since nothing waits before this
        // check.
        assertNull(FileUserInfoManager.getInstance().getUser());

        controller.pause().stop().destroy(); // the game gets the SDK's answers again
        Game.call("quicklogin", "{\"type\":6,\"openid\":\"o\",\"isGuest\":1}");
        assertNotNull(Game.reply("quickLoginBack"));
    }
}
