/*
 * The host's part of the start, not a test (its name is outside surefire's default includes, so
 * `mvn test` never runs it; README's start command runs it with -Dtest=Launcher). It starts the
 * replacement server on a copy of its default data, points the app at it with the two settings,
 * starts the manifest's launcher activity under Robolectric and follows each activity it starts:
 * on Guide it swipes to the last page and presses the start button, on LoginActivity it logs in
 * as the first student of the data. For every screen it prints the visible texts and writes a PNG
 * to target/screens/.
 */
package org.norveria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.norveria.server.ReplacementServer;
import org.norveria.testing.RealTabHost;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class Launcher {

    private final File screens = new File("target/screens");
    private int screenCount = 0;

    @Test
    public void start() throws Exception {
        File data = File.createTempFile("server-data", ".json");
        Files.copy(new File("stubs/server/data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ReplacementServer server = ReplacementServer.start(0, data);
        System.setProperty("norveria.server", server.url());
        System.setProperty("norveria.apiKey", server.apiKey());
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = data.getParent();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screens.mkdirs();
        String[] user = firstStudent(server.data().getJSONObject("users"));
        System.out.println("Replacement server at " + server.url() + "; logging in as " + user[0] + " / " + user[1]);

        for (File old : screens.listFiles())
            old.delete();
        List<ActivityController<? extends Activity>> started = new ArrayList<>();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // What has finished leaves the screen, as it would on a device.
            for (ActivityController<? extends Activity> old : started)
                if (old.get().isFinishing() && !old.get().isDestroyed())
                    old.pause().stop().destroy();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            started.add(controller);
            Activity activity = controller.create().get();
            // An activity that finishes in onCreate (the main frame without a user) goes no further.
            if (!activity.isFinishing())
                controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
            settle(300);
            String name = activity.getClass().getSimpleName();
            if (activity.isFinishing()) {
                System.out.println("== " + name + " finished at once");
            } else if (name.equals("Guide")) {
                show(name);
                PopupWindow popup = (PopupWindow) field(activity, "popupWindow");
                ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.viewpager);
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    settle(300);
                }
                show(name + "-last-page");
                View start = null;
                for (int i = 0; i < pager.getChildCount(); i++)
                    if (pager.getChildAt(i).findViewById(R.id.start).getVisibility() == View.VISIBLE)
                        start = pager.getChildAt(i).findViewById(R.id.start);
                start.performClick();
            } else if (name.equals("LoginActivity")) {
                show(name);
                ((EditText) activity.findViewById(R.id.login_username)).setText(user[0]);
                ((EditText) activity.findViewById(R.id.login_passw)).setText(user[1]);
                show(name + "-filled");
                activity.findViewById(R.id.login_button).performClick();
            } else if (name.equals("ISwustFrame")) {
                settle(2000);
                show(name);
                TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
                for (int tab = 1; tab < tabs.getTabWidget().getTabCount(); tab++) {
                    tabs.setCurrentTab(tab);
                    settle(1500);
                    show(name + "-tab" + (tab + 1));
                }
                tabs.setCurrentTab(0);
                ((DrawerLayout) activity.findViewById(R.id.frame_drawer_layout)).openDrawer(Gravity.START);
                settle(1000);
                show(name + "-drawer");
                break;
            } else {
                show(name);
            }
            intent = nextActivity(15000);
        }
        server.stop();
    }

    private static String[] firstStudent(JSONObject users) {
        for (String number : users.keySet())
            if (users.getJSONObject(number).getIntValue("user_type") == 0)
                return new String[]{number, users.getJSONObject(number).getString("user_password")};
        throw new IllegalStateException("no student in the data");
    }

    /** Runs the main looper for the given time, so that HTTP replies and posted work arrive. */
    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static Intent nextActivity(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                return next;
            settle(100);
        }
        return null;
    }

    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Prints the visible texts of every window on screen and writes them, drawn in order, as one PNG. */
    @SuppressWarnings("unchecked")
    private void show(String name) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> roots = new ArrayList<>((List<View>) field(global, "mViews"));
        View first = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<String> texts = new ArrayList<>();
        for (View root : roots) {
            if (!root.isShown())
                continue;
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
            collectTexts(root, texts);
        }
        File png = new File(screens, String.format("%02d-%s.png", ++screenCount, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + png + ")");
        for (String text : texts)
            System.out.println("   " + text);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
            else if (hint != null && hint.length() > 0)
                texts.add("[" + hint + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
