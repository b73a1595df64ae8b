/*
 * Tests UserAuthManager's login against a SignInServer, an HTTP server started in setUp on the
 * port of the library's server URL resource and holding account alice. Tests follow the pages the
 * manager starts through Robolectric's record of started activities. open builds the next page,
 * submit fills and sends the login form, and welcome waits out the welcome page. await pumps the
 * main looper while background requests finish, and assertIssued checks that a returned ticket was
 * really issued by that server. SSOUserAuthTest reuses these static helpers and REALM.
 */
package com.lenovo.lsf.lenovoid.userauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmevia.sdk.activity.keyboard.SecureKeyboardTest;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.think2.game.lenovo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class UserAuthManagerTest {
    static final String REALM = "game.realm";
    private final List<String> results = new ArrayList<>();
    private final LenovoIDApi.OnAuthenListener callback = (ok, info) -> results.add(ok + ":" + info);
    /**
     * Not final because the ticket test stops this server and starts a new one on the same port.
     */
    private SignInServer server;
    /**
     * The id the server assigned to alice, which the manager must report after login.
     */
    private String userId;
    private Activity activity;
    private UserAuthManager manager;

    @Before
    public void setUp() throws Exception {
        activity = SecureKeyboardTest.gameActivity();
        // Only the port is taken from the URL resource, so the manager's requests reach this
        // server; the server itself listens on loopback.
        server = new SignInServer(Uri.parse(activity.getString(R.string.com_lenovo_lsf_server_url)).getPort());
        userId = server.addAccount("alice", "secret");
        manager = UserAuthManager.getInstance();
        manager.init(activity, REALM, null);
    }

    @After
    public void tearDown() {
        manager.clean(activity);
        server.stop();
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep, about five seconds. Sleeping lets background requests
        // progress, and idling runs whatever they posted back to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the activity that from has just started, and returns it. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started page can be opened only
        // once, and a page of the wrong class fails the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The page is built from the very intent that was started, so any extras reach it, and
        // setup brings it to the resumed, visible state.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View content(Activity page) {
        // The first child under android.R.id.content is the view the page set as its content.
        return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Fills and submits the login page; waits until it finishes unless nothing is to be sent. */
    public static void submit(PsLoginCommonActivity page, String name, String password) throws InterruptedException {
        // The form's first three children are taken as name field, password field and submit
        // button, in that order.
        ViewGroup form = (ViewGroup) content(page);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
        // An empty password is refused on the page and nothing is sent, so the page stays open and
        // waiting for it to finish would time out.
        if (!password.isEmpty()) {
            await(page::isFinishing);
        }
    }

    /** Lets the welcome page's pause run out after checking the name that it shows. */
    public static void welcome(Activity from, String name) {
        KeyLoginActivity page = open(from, KeyLoginActivity.class);
        assertEquals("欢迎，" + name, ((TextView) ((ViewGroup) content(page)).getChildAt(0)).getText().toString());
        // Moving the looper clock two seconds ahead lets the welcome page's delayed close run,
        // after which it must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isFinishing());
    }

    private void assertIssued(String result) {
        // substring(5) drops the five characters of "true:" to leave the ticket. The whole result
        // is the failure message.
        assertTrue(result, result.startsWith("true:") && server.issued(result.substring(5)));
    }

    private void logInThroughAccountPage() throws InterruptedException {
        manager.showAccountPage(activity, REALM, callback);
        PsLoginCommonActivity page = open(activity, PsLoginCommonActivity.class);
        assertEquals("Game", page.getTitle().toString());
        submit(page, "alice", "secret");
        welcome(activity, "alice");
    }

    @Test
    public void initCallsFirstListenerOnceAndCleanStartsOver() {
        // The manager made in setUp is cleaned first so that init runs on a fresh instance.
        manager.clean(activity);
        manager = UserAuthManager.getInstance();
        int[] calls = new int[2];
        // Both inits get a listener, but only the first is called, once. The second init calls
        // neither listener.
        manager.init(activity, REALM, () -> calls[0]++);
        manager.init(activity, REALM, () -> calls[1]++);
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
        // An initialised manager registers exactly one receiver on the application, and clean
        // removes it.
        assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
        manager.clean(activity);
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
        assertNotSame(manager, UserAuthManager.getInstance());
        // tearDown must clean the current singleton, not the one dropped above.
        manager = UserAuthManager.getInstance();
    }

    @Test
    public void accountPageLogsInThenShowsFloatButtonThatReopensIt() throws InterruptedException {
        logInThroughAccountPage();
        assertEquals(1, results.size());
        assertIssued(results.get(0));

        Button floatButton = null;
        // The floating button is added straight to the window manager rather than to the
        // activity's views. Every root view there is searched and the first "账号" button is kept.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            floatButton = floatButton != null ? floatButton : SecureKeyboardTest.key(view, "账号");
        }
        floatButton.performClick();
        open(activity, PsLoginCommonActivity.class);
    }

    @Test
    public void accountPageRefusesWrongOrEmptyPasswordThenTakesRightOnce() throws InterruptedException {
        manager.showAccountPage(activity, REALM, callback);
        PsLoginCommonActivity page = open(activity, PsLoginCommonActivity.class);
        // A wrong password is refused by the server with 401. The manager keeps its code and
        // message as the last error and does not call the callback.
        submit(page, "alice", "wrong");
        assertEquals("bad_credentials", manager.getLastError(activity));
        assertEquals("wrong name or password", manager.getLastErrorString(activity));
        assertTrue(results.isEmpty());

        // After the failed submit the page finished and a new login page was started from the game
        // activity, which this takes.
        page = open(activity, PsLoginCommonActivity.class);
        submit(page, "alice", "");
        // One second is run so the toast appears; the page stays open and the user stays OFFLINE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(LenovoIDApi.LOGIN_STATUS.OFFLINE, manager.getStatus(activity));

        submit(page, "alice", "secret");
        welcome(activity, "alice");
        assertEquals(1, results.size());
        // After the successful login nothing else is started, so the refused tries left no pending
        // page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginSetsStatusNameAndId() throws InterruptedException {
        assertEquals(LenovoIDApi.LOGIN_STATUS.OFFLINE, manager.getStatus(activity));
        logInThroughAccountPage();
        assertEquals(LenovoIDApi.LOGIN_STATUS.ONLINE, manager.getStatus(activity));
        assertEquals("alice", manager.getUserName(activity));
        assertEquals(userId, manager.getUserId(activity, REALM, "alice"));
    }

    @Test
    public void getStDataGivesFreshTicketsOrOpensLoginOrFails() throws Exception {
        // Without a login and without a callback the call fails at once. With a callback the login
        // page opens instead.
        assertNull(manager.getStData(activity, REALM, false, null, null));
        assertEquals("no_login", manager.getLastError(activity));
        manager.getStData(activity, REALM, false, callback, null);
        open(activity, PsLoginCommonActivity.class);

        logInThroughAccountPage();
        String st = manager.getStData(activity, REALM, false, null, null);
        // Each request gets a fresh ticket, so this one must differ from the ticket handed over at
        // login.
        assertIssued("true:" + st);
        assertNotEquals(results.get(0), "true:" + st);
        manager.getStData(activity, REALM, false, callback, null);
        // The callback result of this call arrives as the second entry, after the login's.
        await(() -> results.size() == 2);
        assertIssued(results.get(1));

        // With the server down the request cannot connect, giving null and "network_error".
        server.stop();
        assertNull(manager.getStData(activity, REALM, false, null, null));
        assertEquals("network_error", manager.getLastError(activity));
        // The new server has no accounts or tickets, so the saved ticket-granting ticket is
        // unknown and the callback gets "false:bad_ticket".
        server = new SignInServer(Uri.parse(activity.getString(R.string.com_lenovo_lsf_server_url)).getPort());
        manager.getStData(activity, REALM, false, callback, null);
        await(() -> results.size() == 3);
        assertEquals("false:bad_ticket", results.get(2));
    }

    @Test
    public void quickLoginOpensLoginPageFirstOnlyWithoutSavedLogin() throws InterruptedException {
        // Without a saved login, quick login opens the login page first. After the login, the
        // second call skips it and reaches the welcome page once its background request is done.
        manager.getStDataByQuickLogin(activity, REALM, false, callback, null);
        submit(open(activity, PsLoginCommonActivity.class), "alice", "secret");
        welcome(activity, "alice");
        assertIssued(results.get(0));

        manager.getStDataByQuickLogin(activity, REALM, false, callback, null);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        welcome(activity, "alice");
        assertIssued(results.get(1));
    }

    @Test
    public void onLogoutCallsListener() {
        boolean[] called = new boolean[1];
        manager.setLogoutFinishListener(() -> called[0] = true);
        // The logout listener is checked straight after the call, so onLogout must call it on the
        // calling thread.
        manager.onLogout();
        assertTrue(called[0]);
    }
}
