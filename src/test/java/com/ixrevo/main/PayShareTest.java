/*
 * Each test starts the app, calls a pay or share interface as the game does, and reads the
 * nativeSendJS answer keyed by that interface name. A share call starts ShareActivity with a type
 * extra; the tests build that activity from the started intent, press one platform's button, and
 * play the target app's part through an activity result or a pause and resume. Which share targets
 * exist is set up in Robolectric's package manager before the button is pressed. Play Billing is
 * given a fixed answer so pay ends at once.
 */
package com.ixrevo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.global.sdk.R;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.pay.PlayBilling;
import com.global.sdk.ui.ShareActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.util.UpdateFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** pay, getPayPrice and the share interfaces with ShareActivity's buttons. */
@RunWith(RobolectricTestRunner.class)
public class PayShareTest {

    /**
     * Base64 image data, sent as a data URI in one test and decoded to an asset file in another.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    @Before
    public void start() {
        // Every test needs the started app, which creates the Egret instance calls go through.
        Game.start();
    }

    @Test
    public void payEndsUnpaidWithErrornoAndPriceListIsForwarded() {
        // Play Billing answers unavailable for both the purchase and the price list.
        PlayBilling.setAnswerForTest(PlayBilling.BILLING_UNAVAILABLE);
        Game.call("quicklogin", "{\"type\":6,\"openid\":\"\",\"isGuest\":1}");
        // pay needs a logged-in user, so the test waits until the guest login saved one.
        assertTrue(Game.await(() -> FileUserInfoManager.getInstance().getUser() != null));
        Game.call("pay", "{\"productId\":\"gem60\",\"productName\":\"60 gems\",\"productPrice\":\"0.99\"}");
        JsonObject pay = Game.sent("pay");
        // Value -2 is the unpaid end; errorno carries the billing answer set above.
        assertEquals(-2, pay.get("value").getAsInt());
        assertEquals(PlayBilling.BILLING_UNAVAILABLE, pay.get("errorno").getAsInt());
        Game.call("getPayPrice", "");
        String prices = Game.sent("getPayPrice").get("value").getAsString();
        // The price list's value is JSON text holding the same errorno.
        assertEquals(PlayBilling.BILLING_UNAVAILABLE, JsonParser.parseString(prices).getAsJsonObject().get("errorno").getAsInt());
    }

    /** The ShareActivity the app started last, shown. */
    private static ActivityController<ShareActivity> shareScreen(String type) {
        // Takes the next activity started from the application; it must be ShareActivity with the
        // expected type extra.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    private static String shareReply(String acttype) {
        return Game.sent(acttype).get("value").getAsString();
    }

    @Test
    public void shareByUrlFacebookSharedThenCancelled() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // With a package named com.facebook.katana installed, the Facebook button can share.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        Game.call("shareImageByUrl", "{\"platform\":1,\"link\":\"https://img.example/a.png\",\"openurl\":\"https://game.example\",\"content\":\"hi\"}");
        ActivityController<ShareActivity> screen = shareScreen("image");
        // Kept so the same share screen can be built again below.
        Intent intent = screen.getIntent();
        screen.get().findViewById(R.id.share_facebook).performClick();
        Game.idle();
        // Pressing Facebook reports "1" and finishes the screen.
        assertEquals("1", shareReply("shareImageByUrl"));
        assertTrue(screen.get().isFinishing());

        // Facebook's share screen closed without sharing (its result comes back to the activity).
        ShareActivity again = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // A new screen from the same intent receives the cancelled result, and the reply changes
        // to "3".
        shadowOf(again).callOnActivityResult(0xface + 1, Activity.RESULT_CANCELED, null);
        Game.idle();
        assertEquals("3", shareReply("shareImageByUrl"));
    }

    @Test
    public void shareByBase64TwitterComposerClosedFails() {
        // The image arrives as a data URI with its png prefix.
        Game.call("shareImageByBase64", "{\"platform\":2,\"base64\":\"data:image/png;base64," + PNG + "\",\"openurl\":\"u\",\"content\":\"hi\"}");
        ShareActivity screen = shareScreen("localImage").get();
        screen.findViewById(R.id.share_twitter).performClick();
        ShadowActivity.IntentForResult composer = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, composer.intent.getAction());
        // The Twitter button starts a SEND intent for a result, with the image as a content Uri.
        assertEquals("content", composer.intent.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        // Returning that request cancelled reports "2" and finishes the screen.
        shadowOf(screen).receiveResult(composer.intent, Activity.RESULT_CANCELED, null);
        Game.idle();
        assertEquals("2", shareReply("shareImageByBase64"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareByAssetLineSucceedsOnReturnOnlyWithLine() throws Exception {
        // Written under the preload root, where assetsurl share/a.png points.
        File image = new File(UpdateFile.getPreloadRoot() + "share/a.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        Game.call("shareImageByAsset", "{\"platform\":3,\"assetsurl\":\"share/a.png\",\"openurl\":\"u\",\"content\":\"hi\"}");
        ActivityController<ShareActivity> screen = shareScreen("localImage");
        // As on a device: an intent that nothing installed handles can't start; the share chooser always can.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);

        screen.get().findViewById(R.id.share_line).performClick();
        // Without LINE installed the button only shows this toast, and a pause and resume reports
        // nothing.
        assertEquals(" Please install the Line app first for further action.", ShadowToast.getTextOfLatestToast());
        screen.pause().resume();
        Game.idle();
        assertNull(Game.lastSent("shareImageByAsset"));

        ComponentName lineShare = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
        packages.addActivityIfNotPresent(lineShare);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // LINE's share activity gets a SEND text/plain filter in the default category, so the
        // share intent resolves to it.
        packages.addIntentFilterForActivity(lineShare, send);
        screen.get().findViewById(R.id.share_line).performClick();
        Intent line = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("jp.naver.line.android", line.getComponent().getPackageName());
        screen.pause().resume(); // back from LINE
        Game.idle();
        // Coming back after LINE started reports "1".
        assertEquals("1", shareReply("shareImageByAsset"));
    }
}
