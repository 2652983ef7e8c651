/*
 * Drives the card login screen against the replacement server and provides helpers that
 * EcardFrameTest reuses. signedIn stores the app user and system account 6, and openLogin builds
 * the screen and waits for its first captcha. captcha reads the answer the server drew for the
 * client's JSESSIONID, and submit types it and taps whichever login button is visible. loginAs
 * chains these three steps and returns the intent that opens the frame. Tests cover the captcha
 * refresh, the site's refusal messages, storing the card and account, the captcha-only second
 * login, the start-up owner check and a changed password.
 */
package org.norveria.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norveria.testing.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.database.ecard.EcardData;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.frame.UserSystemDB;
import org.norveria.ecard.util.EcardBgTask;
import org.norveria.frame.AideApplication;
import org.norveria.frame.R;
import org.norveria.server.Ecard;
import org.norveria.server.ReplacementServer;
import org.norveria.testing.ServerRule;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EcardLoginTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** The app's own user 5120140001 is logged in; system account 6 holds the given card login. */
    static void signedIn(String account, String password) throws Exception {
        UserInfoDB me = new UserInfoDB();
        me.user_stu_id = "5120140001";
        me.user_password = "zs123456";
        me.user_info_version = 1;
        DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).create(me);
        // createOrUpdate replaces any row with id 6, so calling it again later switches the card
        // account.
        systemAccounts().createOrUpdate(new UserSystemDB("6", "一卡通", account, password, ""));
    }

    static Dao<UserSystemDB, String> systemAccounts() throws Exception {
        return DBManager.getInstance().getFrameHelper().getDao(UserSystemDB.class);
    }

    static Dao<EcardData, String> cards() throws Exception {
        return DBManager.getInstance().getEcardHelper().getDao(EcardData.class);
    }

    /** Opens the login screen and waits for its first captcha. */
    static EcardLogin openLogin() throws Exception {
        EcardLogin login = Robolectric.buildActivity(EcardLogin.class).setup().get();
        waitFor(() -> captchaImage(login).getDrawable() != null);
        return login;
    }

    static ImageView captchaImage(EcardLogin login) {
        // When the number and password layout is hidden, as on a login after a card is stored, the
        // captcha in use is the second image.
        return login.findViewById(R.id.layout_login_first).getVisibility() == View.VISIBLE
                ? login.firstCaptchaImage : login.secondCaptchaImage;
    }

    /** The text of the captcha the server drew for the app's session. */
    static String captcha(ReplacementServer server) {
        // The server keys its captcha by the session cookie, so this must run after the screen has
        // fetched its image in the same client session.
        return Ecard.captcha(server, (String) HttpManager.getInstance().getPlainClientAlt().getValue("JSESSIONID"));
    }

    /** Types the captcha, taps the visible login button and waits for a toast or the next screen. */
    static Intent submit(EcardLogin login, String captcha) throws Exception {
        // The drawable is kept because a refused login loads a new captcha, and a changed drawable
        // is how submit notices the refusal.
        Drawable before = captchaImage(login).getDrawable();
        boolean first = login.findViewById(R.id.layout_login_first).getVisibility() == View.VISIBLE;
        (first ? login.firstCaptchaEdit : login.secondCaptchaEdit).setText(captcha);
        ShadowToast.reset();
        login.findViewById(first ? R.id.btn_login_first : R.id.btn_login_second).performClick();
        // Success finishes the screen, while a refusal replaces the captcha, so waiting for either
        // one covers both outcomes.
        waitFor(() -> login.isFinishing() || captchaImage(login).getDrawable() != before);
        // After a refusal no activity was started, so this returns null.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in to the card site with the account held as system account 6; the intent of the frame. */
    static Intent loginAs(ReplacementServer server, String account, String password) throws Exception {
        signedIn(account, password);
        EcardLogin login = openLogin();
        return submit(login, captcha(server));
    }

    @Test
    public void captchaIsShownAndATapFetchesANewOne() throws Exception {
        signedIn("5120140001", "312001");
        EcardLogin login = openLogin();
        assertEquals("5120140001", login.userIdEdit.getText().toString());
        assertEquals("312001", login.passwordEdit.getText().toString());
        assertEquals(98, ((BitmapDrawable) login.firstCaptchaImage.getDrawable()).getBitmap().getWidth());

        Drawable first = login.firstCaptchaImage.getDrawable();
        login.firstCaptchaImage.performClick();
        // A tap on the image fetches another captcha, which shows up as a different drawable
        // object.
        waitFor(() -> login.firstCaptchaImage.getDrawable() != first);
    }

    @Test
    public void wrongPasswordCaptchaOrNumberIsRefusedWithTheSitesMessage() throws Exception {
        signedIn("5120140001", "111111");
        EcardLogin login = openLogin();

        submit(login, captcha(server.server));
        assertEquals("您输入的密码错误。", ShadowToast.getTextOfLatestToast());
        // A wrong password clears only the password field; the number stays for the next try.
        assertEquals("", login.passwordEdit.getText().toString());

        login.passwordEdit.setText("312001");
        // Adds one to the right answer with wrap-around and keeps four digits, so the captcha is
        // always wrong; for example, 0457 becomes 0458 and 9999 becomes 0000.
        String wrong = String.format("%04d", (Integer.parseInt(captcha(server.server)) + 1) % 10000);
        submit(login, wrong);
        assertEquals("验证码输入错误。", ShadowToast.getTextOfLatestToast());

        login.userIdEdit.setText("5120149999");
        submit(login, captcha(server.server));
        assertEquals("您输入的学/工号不存在。", ShadowToast.getTextOfLatestToast());
        // An unknown number clears the number field, stores no card and keeps the screen open.
        assertEquals("", login.userIdEdit.getText().toString());
        assertEquals(0, cards().countOf());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void loginKeepsTheCardAndTheAccountAndOpensTheFrame() throws Exception {
        // The saved password is empty, so after the login account 6 can only hold the password
        // typed into the field.
        signedIn("5120140001", "");
        EcardLogin login = openLogin();
        login.passwordEdit.setText("312001");
        Intent frame = submit(login, captcha(server.server));

        assertEquals(EcardFrame.class.getName(), frame.getComponent().getClassName());
        EcardData card = cards().queryForId("张三");
        assertEquals("5120140001", card.userId);
        assertEquals("86.50", card.residue);
        assertEquals("正常", card.cardState);
        assertEquals("312001", systemAccounts().queryForId("6").password);

        ActivityController<EcardFrame> controller = Robolectric.buildActivity(EcardFrame.class, frame).setup();
        EcardFrame shown = controller.get();
        // The frame opens on page index 1, with the balance and the department filled from the
        // stored card.
        assertEquals(1, shown.viewPager.getCurrentItem());
        assertEquals("86.50", ((TextView) shown.findViewById(R.id.ecard_residue)).getText().toString());
        assertEquals("计算机科学与技术学院", ((TextView) shown.findViewById(R.id.ecard_section_name)).getText().toString());
        // Destroyed here because this class has no closeFrames to do it after the test.
        controller.pause().stop().destroy();
    }

    /** A user with no stored card login gets one once the card login succeeds. */
    @Test
    public void aFirstCardLoginStoresTheCardAccount() throws Exception {
        signedIn("5120140001", "312001");
        // With account 6 gone, the number and password have to be typed by hand.
        systemAccounts().deleteById("6");
        EcardLogin login = openLogin();
        login.userIdEdit.setText("5120140001");
        login.passwordEdit.setText("312001");
        submit(login, captcha(server.server));
        assertEquals("312001", systemAccounts().queryForId("6").password);
    }

    @Test
    public void secondLoginAsksOnlyForTheCaptcha() throws Exception {
        loginAs(server.server, "5120140001", "312001");
        EcardLogin again = openLogin();
        // With a card stored, the number and password layout is gone and only the captcha is asked
        // for.
        assertEquals(View.GONE, again.findViewById(R.id.layout_login_first).getVisibility());
        assertEquals("当前账户： 张三", ((TextView) again.findViewById(R.id.current_account)).getText().toString());
        Intent frame = submit(again, captcha(server.server));
        assertEquals(EcardFrame.class.getName(), frame.getComponent().getClassName());
    }

    /** At start-up the card data stays only while system account 6 is still the card's owner. */
    @Test
    public void startUpCheckClearsTheCardOfAnotherAccount() throws Exception {
        loginAs(server.server, "5120140001", "312001");
        // The task is built on the application context and verifyAccount is called directly,
        // without waiting for start-up.
        EcardBgTask task = new EcardBgTask(AideApplication.getInstance());
        task.verifyAccount();
        assertEquals(1, cards().countOf());

        // Account 6 now names a different number, so the stored card no longer matches its owner.
        systemAccounts().createOrUpdate(new UserSystemDB("6", "一卡通", "5120140002", "708002", ""));
        task.verifyAccount();
        assertEquals(0, cards().countOf());
        assertTrue(AideApplication.getInstance().getSharedPreferences("ecard_config", 0).getAll().isEmpty());
    }

    /** A saved card whose password the site now refuses asks for the number and password again. */
    @Test
    public void savedCardWithAChangedPasswordAsksForNewCredentials() throws Exception {
        loginAs(server.server, "5120140001", "312001");
        // Changing the password on the server makes the site refuse the saved password on the next
        // login.
        server.server.data().getJSONObject("ecard").getJSONObject("cards")
                .getJSONObject("5120140001").put("password", "654321");
        EcardLogin again = openLogin();
        submit(again, captcha(server.server));
        assertEquals("您输入的密码错误。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_login_first).getVisibility());
        // The first layout comes back with its own captcha, which must be loaded before the next
        // submit can notice a changed drawable.
        waitFor(() -> again.firstCaptchaImage.getDrawable() != null);
        again.passwordEdit.setText("654321");
        Intent frame = submit(again, captcha(server.server));
        assertEquals(EcardFrame.class.getName(), frame.getComponent().getClassName());
    }
}
