/*
 * Drives both parts through real clicks. The keyboard's keys are found by label in the latest
 * popup's content view, and the SDK's login page is opened and filled through the test helpers.
 * The sign-in server listens on the port of the configured URL, so the SDK's requests reach it.
 * The system properties pin, user and password replace the defaults written beside them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.lanmevia.sdk.activity.keyboard.SecureKeyboard;
import com.lanmevia.sdk.activity.keyboard.SecureKeyboardTest;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManagerTest;
import com.think2.game.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import signin.SignInServer;

/**
 * Plays the game's part under Robolectric. A plain activity shows the secure keyboard, taps the
 * keys whose labels spell -Dpin and confirms. Then, with the sign-in stand-in holding alice/secret,
 * the account SDK's quick login opens its login page, which gets -Duser and -Dpassword.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity game = SecureKeyboardTest.gameActivity();
        SecureKeyboard keyboard = new SecureKeyboard(game, "");
        keyboard.setListener(text -> System.out.println("keyboard confirmed: " + text));
        keyboard.showKeyboard("");
        View keypad = shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
        // One click per character of the pin, in order; the default pin clicks three keys.
        for (char digit : System.getProperty("pin", "258").toCharArray()) {
            SecureKeyboardTest.key(keypad, String.valueOf(digit)).performClick();
        }
        SecureKeyboardTest.key(keypad, "确定").performClick();

        SignInServer server = new SignInServer(Uri.parse(game.getString(R.string.com_lenovo_lsf_server_url)).getPort());
        server.addAccount("alice", "secret");
        UserAuthManager manager = UserAuthManager.getInstance();
        // These callbacks only print, so the outcome of the run shows on standard output.
        manager.init(game, "game.realm", () -> System.out.println("account SDK ready"));
        manager.getStDataByQuickLogin(game, "game.realm", false,
                (ok, info) -> System.out.println("login callback: " + ok + ", " + info), null);
        String user = System.getProperty("user", "alice");
        UserAuthManagerTest.submit(UserAuthManagerTest.open(game, PsLoginCommonActivity.class),
                user, System.getProperty("password", "secret"));
        // peekNextStartedActivity leaves the started activity queued. A started activity is taken
        // to mean that the login got through to the welcome page; with none, the stored error code
        // and message are printed.
        if (shadowOf(game).peekNextStartedActivity() != null) {
            UserAuthManagerTest.welcome(game, user);
        } else {
            System.out.println("login refused: " + manager.getLastError(game) + ", " + manager.getLastErrorString(game));
        }
        System.out.println("status: " + manager.getStatus(game) + ", user name: " + manager.getUserName(game));
        server.stop();
    }
}
