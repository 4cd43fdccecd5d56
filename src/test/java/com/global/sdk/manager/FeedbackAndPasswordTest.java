/*
 * Exercises GmHttpPresenter's feedback and password requests end to end after a guest login
 * started through Game. answer hands each request an HttpRequestCallback that records the outcome
 * in a one-slot array, then waits through Game.await until it is set. json parses that text, so a
 * fail or error result, not being a JSON object, makes json throw and fail the test. Parameters
 * are always new maps built by with, so the logged-in uid and token map is never changed.
 */
package com.global.sdk.manager;

import static org.junit.Assert.assertEquals;

import com.global.sdk.listenner.HttpRequestCallback;
import com.gm.wzsgdcz.sdk.model.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrevo.main.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** The SDK's feedback calls and changePassword, made after a guest login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndPasswordTest {

    /** Logs in as a guest through the start; returns the saved user's uid and token as request params. */
    private static Map<String, String> login() {
        // The order matters: the guest quicklogin is sent and quickLoginBack replied before the
        // saved user is read, so uid and token belong to this login.
        Game.start();
        Game.call("quicklogin", "{\"type\":6,\"openid\":\"o\",\"isGuest\":1}");
        Game.reply("quickLoginBack");
        User user = FileUserInfoManager.getInstance().getUser();
        Map<String, String> p = new HashMap<>();
        p.put("uid", user.getUid());
        p.put("token", user.getToken());
        return p;
    }

    /**
     * Arguments are read as key, value pairs, and later pairs replace earlier ones and base
     * entries; e.g. with(user, "token", "x") swaps only the token. An odd count throws on the last
     * key.
     */
    private static Map<String, String> with(Map<String, String> p, String... keyValue) {
        Map<String, String> m = new HashMap<>(p);
        for (int i = 0; i < keyValue.length; i += 2) {
            m.put(keyValue[i], keyValue[i + 1]);
        }
        return m;
    }

    /** The request's outcome: the body on onSuccess, else "fail: msg" or "error: msg". */
    private static String answer(Consumer<HttpRequestCallback> request) {
        // A one-element array lets the anonymous callback write a result that the enclosing method
        // reads after waiting.
        String[] result = new String[1];
        request.accept(new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                result[0] = response;
            }

            @Override
            public void onFail(String msg) {
                result[0] = "fail: " + msg;
            }

            @Override
            public void onError(String msg) {
                result[0] = "error: " + msg;
            }
        });
        // Game.await is given the condition that any callback has stored a result, so a request
        // that never answers keeps this method waiting.
        Game.await(() -> result[0] != null);
        return result[0];
    }

    private static JsonObject json(Consumer<HttpRequestCallback> request) {
        return JsonParser.parseString(answer(request)).getAsJsonObject();
    }

    private static File file(String name, int size) throws Exception {
        // Each file sits in its own temp directory, so names may repeat across calls; the content
        // is size zero bytes, and size 0 gives an empty file.
        File f = new File(Files.createTempDirectory("fb").toFile(), name);
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    @Test
    public void feedbackThreadIsCreatedListedRepliedReadAndIgnored() throws Exception {
        Map<String, String> user = login();
        File shot = file("shot.png", 1234);
        File a = file("a.png", 3);
        File b = file("b.png", 0);
        // The returned feedback_id is the thread key for every later call in this test.
        String id = json(cb -> GmHttpPresenter.createFeedback(with(user, "content", "Game crashes", "type", "bug"),
                Collections.singletonList(shot), cb)).get("feedback_id").getAsString();
        Map<String, String> thread = with(user, "feedback_id", id);
        // Creating a thread gives an unread count of 1; after getFeedbackDetail reads it, the
        // count drops to 0.
        assertEquals(1, json(cb -> GmHttpPresenter.pollNewMessage(user, cb)).get("count").getAsInt());
        JsonObject listed = json(cb -> GmHttpPresenter.getUserFeedbackList(user, cb)).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(id, listed.get("feedback_id").getAsString());
        assertEquals("Game crashes", listed.getAsJsonObject("fields").get("content").getAsString());

        JsonObject first = json(cb -> GmHttpPresenter.getFeedbackDetail(thread, cb)).getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("bug", first.get("type").getAsString());
        // Attachments are expected back as name and byte size only, e.g.
        // {"name":"shot.png","size":1234}.
        assertEquals("{\"name\":\"shot.png\",\"size\":1234}", first.getAsJsonArray("files").get(0).toString());
        assertEquals(0, json(cb -> GmHttpPresenter.pollNewMessage(user, cb)).get("count").getAsInt());

        // A reply with two files, one of them empty, raises the unread count to 1 again and
        // appears as message index 1.
        json(cb -> GmHttpPresenter.postFeedbackReply(with(thread, "content", "Still"), Arrays.asList(a, b), cb));
        assertEquals(1, json(cb -> GmHttpPresenter.pollNewMessage(user, cb)).get("count").getAsInt());
        JsonObject reply = json(cb -> GmHttpPresenter.getFeedbackDetail(thread, cb)).getAsJsonArray("messages").get(1).getAsJsonObject();
        assertEquals("Still", reply.get("content").getAsString());
        assertEquals("[{\"name\":\"a.png\",\"size\":3},{\"name\":\"b.png\",\"size\":0}]", reply.get("files").toString());

        // After ignoring, the thread detail reports ignored as true.
        json(cb -> GmHttpPresenter.feedbackIgnore(thread, cb));
        assertEquals(true, json(cb -> GmHttpPresenter.getFeedbackDetail(thread, cb)).get("ignored").getAsBoolean());

        // A bad token fails with "invalid token", and an unknown id fails with "unknown feedback:
        // 99"; both arrive through onFail.
        assertEquals("fail: invalid token", answer(cb -> GmHttpPresenter.pollNewMessage(with(user, "token", "x"), cb)));
        assertEquals("fail: unknown feedback: 99", answer(cb -> GmHttpPresenter.feedbackIgnore(with(user, "feedback_id", "99"), cb)));
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        // Every changePassword call below carries action "changepassword" along with the login's
        // uid and token.
        Map<String, String> user = with(login(), "action", "changepassword");
        // With no password set yet, an empty old password is accepted; the result echoes the uid,
        // and the saved token stays the same.
        JsonObject set = json(cb -> GmHttpPresenter.changePassword(with(user, "old_password", "", "new_password", "p1"), cb));
        assertEquals(user.get("uid"), set.get("uid").getAsString());
        assertEquals(user.get("token"), FileUserInfoManager.getInstance().getUser().getToken());

        // Once p1 is set, an empty old password is refused; p1 then changes it to p2, after which
        // p1 is refused.
        assertEquals("fail: wrong password",
                answer(cb -> GmHttpPresenter.changePassword(with(user, "old_password", "", "new_password", "p2"), cb)));
        json(cb -> GmHttpPresenter.changePassword(with(user, "old_password", "p1", "new_password", "p2"), cb));
        assertEquals("fail: wrong password",
                answer(cb -> GmHttpPresenter.changePassword(with(user, "old_password", "p1", "new_password", "p3"), cb)));
    }
}
