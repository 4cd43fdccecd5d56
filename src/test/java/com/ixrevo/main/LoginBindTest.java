/*
 * Drives the app through Game.call as the game's JS would, and reads its answers either as a
 * direct reply on a name or as a nativeSendJS message whose key names the interface; uid accepts
 * both forms. Each test starts MainActivity first, since Game.egret() and every login call go
 * through the instance it creates. forget clears the recorded calls so that a later wait cannot
 * end on an older answer with the same name. Tests also check the user saved in
 * FileUserInfoManager, and talk to the backend at gm.server over HTTP to close an account or to
 * agree on the Twitter authorize page.
 */
package com.ixrevo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.ui.RealNameCheckActivity;
import com.global.sdk.ui.TwitterLoginOAuth2Activity;
import com.gm.wzsgdcz.sdk.model.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login, bind and the Twitter OAuth2 redirect, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginBindTest {

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The account the game was told about on NAME (a login reply or a nativeSendJS key). */
    private static String uid(String name) {
        // Waits up to 10 s for either form; if neither came, text below is null and the test fails
        // while reading it instead of returning an account.
        Game.await(() -> Game.last(name) != null || sent(name) != null);
        // A direct reply is preferred when both exist; both lookups take the latest matching
        // message, which is why callers clear old calls first.
        String text = Game.last(name) != null ? Game.last(name) : sent(name);
        // Both message forms carry the account id under userinfo.sns_account.
        return json(text).getAsJsonObject("userinfo").get("sns_account").getAsString();
    }

    /** The value of the last nativeSendJS message with this key, or null. */
    private static String sent(String key) {
        JsonObject o = Game.lastSent(key);
        // The value is itself JSON text, which callers parse again.
        return o == null ? null : o.get("value").getAsString();
    }

    private static void forget() {
        // Game.reply, last and sent search the list from its end, so without this a new wait ends
        // at once on an earlier message with the same name.
        Game.egret().calls.clear();
    }

    /**
     * Guest quick-login payload (type 6, isGuest 1), shared by guest() and the login-answer test.
     */
    private static final String GUEST = "{\"type\":6,\"openid\":\"o\",\"isGuest\":1}";

    private static String guest() {
        // Cleared first so that uid waits for this login's quickLoginBack, not a previous one.
        forget();
        Game.call("quicklogin", GUEST);
        return uid("quickLoginBack");
    }

    @Test
    public void loginwxQuickloginGetLoginInfoAndLogout() {
        Game.start();
        Game.call("loginwx", "{\"type\":1}");
        String google = uid("loginBack");
        Game.call("getLoginInfo", "1");
        assertEquals(google, uid("getLoginInfo"));

        String guest = guest();
        assertNotEquals(google, guest);

        // Logging in again with type 1 returns the first account, and a type-1 quicklogin returns
        // it too, echoing the openid it was given.
        forget();
        Game.call("loginwx", "{\"type\":1}");
        assertEquals(google, uid("loginBack"));
        forget();
        Game.call("quicklogin", "{\"type\":1,\"openid\":\"o1\"}");
        assertEquals(google, uid("quickLoginBack"));
        assertEquals("o1", json(Game.last("quickLoginBack")).get("openid").getAsString());

        // After logout the same type-1 quicklogin returns the guest account instead of the first
        // one.
        Game.call("logout", "");
        forget();
        Game.call("quicklogin", "{\"type\":1,\"openid\":\"o1\"}");
        assertEquals(guest, uid("quickLoginBack"));
    }

    @Test
    public void closedAccountEndsInLoginFail() throws Exception {
        Game.start();
        Game.call("loginwx", "{\"type\":1}");
        uid("loginBack");
        User user = FileUserInfoManager.getInstance().getUser();
        // Closes the logged-in account on the backend with its uid and token; post asserts the
        // backend answered status true.
        post("action=closeaccount&close_remark=closed&uid=" + user.getUid() + "&token=" + user.getToken());

        forget();
        Game.call("loginwx", "{\"type\":1}");
        // The next type-1 login then ends with fail 2 for platform 1, and no loginBack is sent.
        assertEquals("{\"fail\":2,\"platform\":1}", Game.reply("loginFail"));
        assertNull(Game.last("loginBack"));
    }

    @Test
    public void loginBindAnswersWithTheBoundChannel() {
        Game.start();
        String guest = guest();
        Game.call("getLoginInfo", "2");
        // Right after a guest login, getLoginInfo with "2" answers through nativeSendJS with the
        // value "{}".
        assertEquals("{}", Game.sent("getLoginInfo").get("value").getAsString());

        Game.call("loginBind", "{\"type\":2}");
        // Binding type 2 keeps the guest's account id, while its userinfo now shows platform 2 and
        // a nick starting with facebook_.
        assertEquals(guest, uid("loginBind"));
        JsonObject info = json(sent("loginBind")).getAsJsonObject("userinfo");
        assertEquals(2, info.get("sns_platform").getAsInt());
        assertTrue(info.get("nick").getAsString().startsWith("facebook_"));
    }

    /** Logs in with Facebook (its own account), then as the guest; returns the Facebook account. */
    private static String facebookOwnedElsewhere() {
        Game.start();
        Game.call("loginwx", "{\"type\":2}");
        String facebook = uid("loginBack");
        // Logging out before the guest login, so the guest is a separate account; forget below
        // leaves the caller only its own calls.
        Game.call("logout", "");
        assertNotEquals(facebook, guest());
        forget();
        return facebook;
    }

    @Test
    public void bindToAProviderAccountHeldElsewhereFails() {
        String facebook = facebookOwnedElsewhere();
        String guest = FileUserInfoManager.getInstance().getUser().getUid();
        Game.call("loginBind", "{\"type\":2}");
        // The bind fails with error 1004 and names the account that holds the Facebook login in
        // gm88_id; comparing parsed JSON ignores key order.
        assertEquals(json("{\"fail\":2,\"errorCode\":1004,\"gm88_id\":\"" + facebook + "\"}"), json(Game.sent("loginBind").get("value").getAsString()));
        // The failed bind leaves the guest as the saved user.
        assertEquals(guest, FileUserInfoManager.getInstance().getUser().getUid());
    }

    @Test
    public void bindWithATokenNoLongerAcceptedIsRetriedAsLogin() {
        Game.start();
        String guest = guest();
        User user = FileUserInfoManager.getInstance().getUser();
        user.setToken("expired");
        // Saves a token the backend no longer accepts; the bind is then retried as a login, giving
        // a new account that also becomes the saved user.
        FileUserInfoManager.getInstance().saveUser(user);
        Game.call("loginBind", "{\"type\":2}");
        String facebook = uid("loginBind");
        assertNotEquals(guest, facebook);
        assertEquals(facebook, FileUserInfoManager.getInstance().getUser().getUid());
    }

    @Test
    public void loginBindAndChangeSwitchesToTheOwner() {
        String facebook = facebookOwnedElsewhere();
        // Unlike loginBind, this switches to the account that holds the Facebook login and marks
        // change_account as 1.
        Game.call("loginBindAndChange", "{\"type\":2}");
        assertEquals(facebook, uid("loginBindAndChange"));
        assertEquals(1, json(sent("loginBindAndChange")).get("change_account").getAsInt());
    }

    /** A guest login, then the real-name step's log line: "未实名" (not verified) opens the page. */
    private static String realNameStep() {
        // Cleared so that the step found belongs to this login and not to an earlier one.
        ShadowLog.clear();
        List<String> steps = Arrays.asList("未实名", "已实名", "关闭实名认证");
        guest();
        // Waits for any of the three step messages; the method returns the first one logged, or
        // null if none came within 10 s.
        Game.await(() -> ShadowLog.getLogsForTag("GmHttpPresenter").stream().anyMatch(l -> steps.contains(l.msg)));
        return ShadowLog.getLogsForTag("GmHttpPresenter").stream().map(l -> l.msg).filter(steps::contains).findFirst().orElse(null);
    }

    /**
     * Under the vi qualifier the first guest login is unverified and opens the page; once its URL
     * has been fetched the next login logs the verified step and opens nothing; with English as
     * the default locale the check logs that it is off.
     */
    @Test
    @Config(qualifiers = "vi")
    public void realNameCheckOpensTheProfilePageUntilItIsVisited() throws Exception {
        Game.start();
        assertEquals("未实名", realNameStep());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RealNameCheckActivity.class.getName(), page.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(RealNameCheckActivity.class, page).setup().get().findViewById(android.R.id.content);
        // The page is a WebView, the first child of the content view, loading gm.realname's
        // profile page for the saved user with a hash.
        String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        String user = FileUserInfoManager.getInstance().getUser().getUid();
        assertTrue(url, url.startsWith(System.getProperty("gm.realname") + "/v1/profile/gm-game?user_name=" + user + "&hash="));
        // Fetching the URL directly counts as visiting the page, which the next realNameStep then
        // shows.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("verified"));

        assertEquals("已实名", realNameStep());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("关闭实名认证", realNameStep());
    }

    /** Asks for a Twitter login: the authorize page that the app opens. */
    private static Uri twitterLogin() {
        // updateVersion with twitter_new 1 is sent first; loginwx type 3 then starts an activity
        // whose data is the authorize page.
        Game.call("updateVersion", "{\"twitter_new\":1}");
        Game.call("loginwx", "{\"type\":3}");
        Uri page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        // The redirect target is the app's twitterkit scheme, which TwitterLoginOAuth2Activity
        // receives.
        assertEquals("twitterkit://com.acngmhzc.gp", page.getQueryParameter("redirect_uri"));
        return page;
    }

    /** Where Twitter's authorize page (the backend stand-in's) redirects once the user agrees to this query. */
    private static String agree(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gm.server") + "i/oauth2/authorize?" + query).openConnection();
        // Redirects are not followed, so the Location header holding the redirect URI can be read.
        c.setInstanceFollowRedirects(false);
        return c.getHeaderField("Location");
    }

    private static void redirect(String uri) {
        // Delivers the redirect as a VIEW intent, the way a browser hands it to the app.
        Robolectric.buildActivity(TwitterLoginOAuth2Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    }

    @Test
    public void twitterRedirectWithCodeLogsIn() throws Exception {
        Game.start();
        // The app's query is passed unchanged, so the redirect carries the state the app sent.
        redirect(agree(twitterLogin().getEncodedQuery()));
        Game.reply("loginBack");
        JsonObject info = json(Game.last("loginBack")).getAsJsonObject("userinfo");
        assertEquals(3, info.get("sns_platform").getAsInt());
        assertTrue(info.get("nick").getAsString().startsWith("twitter_"));
    }

    @Test
    public void twitterTokenErrorOrARedirectOfAnotherStateEndsIn112() throws Exception {
        Game.start();
        twitterLogin();
        // A redirect that carries an error instead of a code ends in fail 2 for platform 3.
        redirect("twitterkit://com.acngmhzc.gp?state=s&error=access_denied");
        assertEquals("{\"fail\":2,\"platform\":3}", Game.reply("loginFail"));

        // Someone else agreed on the app's request, under a state of their own, and sends their redirect.
        forget();
        // The app's own request, with its state replaced, so the returned code comes under a state
        // the app never sent.
        redirect(agree(twitterLogin().getEncodedQuery().replaceAll("state=[^&]*", "state=other")));
        assertEquals("{\"fail\":2,\"platform\":3}", Game.reply("loginFail"));
        assertNull(Game.last("loginBack"));
    }

    /** GmHttpPresenter: a login answer without days or new_user fails; new_user asks for the login type. */
    @Test
    public void loginAnswerWithoutDaysFails() throws Throwable {
        Game.start();
        List<String> actions = new CopyOnWriteArrayList<>();
        // Held in an array so the answer lambda sees the text changed below; it starts without
        // days.
        String[] answer = {"{\"status\":true,\"uid\":\"9\",\"token\":\"t\",\"nickname\":\"n\",\"face\":\"\",\"new_user\":true}"};
        // Only fastlogin requests get that answer; every other action gets status false.
        Game.withBackend(actions, form -> form.contains("fastlogin") ? answer[0] : "{\"status\":false,\"errortext\":\"no\"}", () -> {
            Game.call("quicklogin", GUEST);
            // Without days the login reply carries fail 1.
            assertEquals(1, json(Game.reply("quickLoginBack")).get("fail").getAsInt());

            forget();
            // Inserts "days":2 before new_user; with it the login succeeds with uid 9.
            answer[0] = answer[0].replace("\"new_user\"", "\"days\":2,\"new_user\"");
            Game.call("quicklogin", GUEST);
            assertEquals("9", uid("quickLoginBack"));
            // After a new_user login the app sends a logintype request, which the server records
            // in actions.
            assertTrue(Game.await(() -> actions.contains("logintype")));
        });
    }

    private static void post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gm.server")).openConnection();
        // setDoOutput turns the request into a POST of the form to gm.server's root.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":true"));
    }
}
