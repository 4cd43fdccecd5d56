package test;

import static org.junit.Assert.assertEquals;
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
import com.google.gson.JsonObject;
import com.ixrevo.main.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
        TestActivity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        assertSame(screen, GMSDK.getActivity());

        screen.findViewById(R.id.game_login).performClick();
        assertTrue(Game.await(() -> FileUserInfoManager.getInstance().getUser() != null));

        screen.findViewById(R.id.game_pay).performClick(); // logged in: Play answers, unavailable
        JsonObject pay = Game.sent("pay");
        assertEquals(-2, pay.get("value").getAsInt());
        assertEquals(PlayBilling.BILLING_UNAVAILABLE, pay.get("errorno").getAsInt());

        screen.findViewById(R.id.game_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("link", share.getStringExtra("type"));

        screen.findViewById(R.id.game_showbind).performClick();
        Game.idle();
        assertEquals("Bind account", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        screen.findViewById(R.id.logoutbtn).performClick();
        assertNull(FileUserInfoManager.getInstance().getUser());
    }
}
