/*
 * Tests UserAuthManager when the login comes from the device's account app rather than from the
 * login form. setUp registers an authenticator for SSOSingleUserAuth.ACCOUNT_TYPE and adds account
 * bob with a userid and a token for REALM. Only then does it initialise the manager, which
 * tearDown cleans again. The tests read status, name, id and token from that account and follow
 * quick login through the starting and welcome pages. They also send the user-status broadcast to
 * see when the cached user name is cleared.
 */
package com.lenovo.lsf.lenovoid.userauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The device's account app is Robolectric's AccountManager holding the account that it would. */
@RunWith(RobolectricTestRunner.class)
public class SSOUserAuthTest {
    /**
     * Shared with UserAuthManagerTest so both tests use the same realm.
     */
    private static final String REALM = UserAuthManagerTest.REALM;
    private final List<String> results = new ArrayList<>();
    /**
     * Each result is recorded as "ok:info" in arrival order, so assertions compare strings such as
     * "true:token-for-realm".
     */
    private final LenovoIDApi.OnAuthenListener callback = (ok, info) -> results.add(ok + ":" + info);
    private final Account account = new Account("bob", SSOSingleUserAuth.ACCOUNT_TYPE);
    private Activity activity;
    private AccountManager accounts;
    private UserAuthManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        accounts = AccountManager.get(activity);
        // The authenticator for the SSO account type is registered before the account is added.
        shadowOf(accounts).addAuthenticator(SSOSingleUserAuth.ACCOUNT_TYPE);
        Bundle userData = new Bundle();
        // This "userid" entry is what getUserId reports for bob below.
        userData.putString("userid", "20001");
        accounts.addAccountExplicitly(account, null, userData);
        accounts.setAuthToken(account, REALM, "token-for-realm");
        manager = UserAuthManager.getInstance();
        // init runs after the account exists, so the manager sees bob from the start.
        manager.init(activity, REALM, null);
    }

    @After
    public void tearDown() {
        // clean unregisters the manager's receiver and drops the singleton, as UserAuthManagerTest
        // checks, so the next test gets a fresh manager.
        manager.clean(activity);
    }

    @Test
    public void accountAppGivesStatusNameIdAndToken() throws InterruptedException {
        assertEquals(LenovoIDApi.LOGIN_STATUS.ONLINE, manager.getStatus(activity));
        assertEquals("bob", manager.getUserName(activity));
        assertEquals("20001", manager.getUserId(activity, REALM, "bob"));
        // With a null callback the token is returned directly. With a callback it arrives later,
        // which is why the next lines wait for one result.
        assertEquals("token-for-realm", manager.getStData(activity, REALM, false, null, null));
        manager.getStData(activity, REALM, false, callback, null);
        UserAuthManagerTest.await(() -> results.size() == 1);
        assertEquals("true:token-for-realm", results.get(0));

        // Once the account is gone the manager reports OFFLINE, gives no token and records
        // "no_login".
        accounts.removeAccountExplicitly(account);
        assertEquals(LenovoIDApi.LOGIN_STATUS.OFFLINE, manager.getStatus(activity));
        assertNull(manager.getStData(activity, REALM, false, null, null));
        assertEquals("no_login", manager.getLastError(activity));
    }

    @Test
    public void quickLoginGoesThroughAccountAppThenWelcomePage() throws InterruptedException {
        // Quick login first opens StartLoginingGameActivity showing the account name, and starts
        // the welcome page only after background work finishes.
        manager.getStDataByQuickLogin(activity, REALM, false, callback, null);
        StartLoginingGameActivity starting = UserAuthManagerTest.open(activity, StartLoginingGameActivity.class);
        assertEquals("正在登录 bob", ((TextView) UserAuthManagerTest.content(starting)).getText().toString());
        // peekNextStartedActivity leaves the intent in place, so welcome can still take it with
        // getNextStartedActivity.
        UserAuthManagerTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        UserAuthManagerTest.welcome(activity, "bob");
        assertEquals("true:token-for-realm", results.get(0));
    }

    @Test
    public void logoutBroadcastClearsOnlyNameFromAccountApp() {
        DataCache cache = DataCache.getInstance();
        // The cached name is marked as coming from the account app ("login_in_username_from_apk").
        cache.setCommenData(activity, "login_in_new_username", "bob");
        cache.setCommenData(activity, "login_in_username_from", "login_in_username_from_apk");
        // A missing status and "0" must leave the name alone; only "1" clears it to an empty
        // string.
        broadcast(null);
        broadcast("0");
        assertEquals("bob", cache.getCommenData(activity, "login_in_new_username"));
        broadcast("1");
        assertEquals("", cache.getCommenData(activity, "login_in_new_username"));

        // With the name marked as coming from the SDK ("login_in_username_from_sdk"), status "1"
        // keeps it, so only names taken from the account app are cleared.
        cache.setCommenData(activity, "login_in_new_username", "alice");
        cache.setCommenData(activity, "login_in_username_from", "login_in_username_from_sdk");
        broadcast("1");
        assertEquals("alice", cache.getCommenData(activity, "login_in_new_username"));
    }

    private void broadcast(String status) {
        activity.sendBroadcast(new Intent("android.intent.action.LENOVOUSER_STATUS").putExtra("status", status));
        // The receiver runs on the main looper, so it is idled before the caller asserts on the
        // cache.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
