/*
 * Checks what a login leaves on the device: the stored user matches the server's pid, token,
 * account and password, and the added servers are kept as a comma-joined list. Clearing empties
 * the pid, the token and the list. A second guest login reuses the stored account through
 * /user/v1/login/ instead of making a new local login.
 */
package com.cyravel.tthl;

import static org.junit.Assert.assertEquals;

import com.cyravel.fysdk_api.model.User;
import com.cyravel.fysdk_u3d.UnityFYPlatform;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The user the device keeps between logins. */
public class StoredUserTest extends AppTest {

    @Test
    public void aLoginsUserAndServersAreStored() {
        String pid = login();
        UnityFYPlatform.addLoginServerId("1");
        AppHost.settle();
        UnityFYPlatform.addLoginServerId("2");
        AppHost.settle();
        // Ids are joined in the order they were added, with commas and no spaces.
        assertEquals("1,2", UnityFYPlatform.getLoginedServerList());

        Map<String, String> onServer = server.user(pid);
        JSONObject stored = User.sharedInstance().getUserInfo();
        for (String field : new String[]{"pid", "token", "account", "password"}) {
            assertEquals(field, onServer.get(field), stored.optString(field));
        }
    }

    @Test
    public void clearingForgetsTheUser() {
        login();
        UnityFYPlatform.addLoginServerId("1");
        AppHost.settle();
        // Clearing takes effect within the call, with no settle needed.
        UnityFYPlatform.clearLocalUserInfo();
        assertEquals("", UnityFYPlatform.getUserPid());
        assertEquals("", User.sharedInstance().getUserInfo().optString("token"));
        assertEquals("", UnityFYPlatform.getLoginedServerList());
    }

    @Test
    public void aSecondGuestLoginUsesTheStoredAccount() {
        String pid = login();
        JSONObject stored = User.sharedInstance().getUserInfo();
        int localLogins = sent("/user/v1/local/login/").size();
        login();
        // The unchanged local-login count shows that no new guest account was made.
        assertEquals(localLogins, sent("/user/v1/local/login/").size());
        List<Map<String, String>> logins = sent("/user/v1/login/");
        Map<String, String> last = logins.get(logins.size() - 1);
        assertEquals(stored.optString("account"), last.get("account"));
        assertEquals(stored.optString("password"), last.get("password"));
        assertEquals(pid, UnityFYPlatform.getUserPid());
    }
}
