package org.norveria.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.loopj.android.http.AsyncHttpClient;
import com.umeng.fb.model.Conversation;

import org.junit.rules.ExternalResource;
import org.norveria.api.Api;
import org.norveria.frame.activity.LoginActivity;
import org.norveria.frame.network.UpdateFrame;
import org.norveria.server.ReplacementServer;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the replacement server in-process on a free port with a fresh copy of its data, points
 * the app at it (norveria.server, norveria.apiKey), and resets the app's singletons before and
 * after the test (Robolectric keeps its class loader, and so their statics, across tests).
 */
public class ServerRule extends ExternalResource {

    /** Classes whose static field "instance" holds a singleton of the app. */
    private static final Class<?>[] SINGLETONS = {HttpManager.class, DBManager.class, Conversation.class, UpdateFrame.class};

    public ReplacementServer server;
    public File dataFile;

    @Override
    protected void before() throws Throwable {
        dataFile = File.createTempFile("server-data", ".json");
        Files.copy(Paths.get("stubs/server/data.json"), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = ReplacementServer.start(0, dataFile);
        System.setProperty("norveria.server", server.url());
        System.setProperty("norveria.apiKey", server.apiKey());
        resetSingletons();
        // Robolectric leaves the native library folder unset; Fresco's loader (Welcome) reads it.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = dataFile.getParent();
        // a device with its shared storage mounted (Robolectric's starts as removed)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void after() {
        cancelRequests();
        server.stop();
        System.clearProperty("norveria.server");
        System.clearProperty("norveria.apiKey");
        resetSingletons();
        dataFile.delete();
    }

    /**
     * Cancels what the app's clients still have under way: a request failing once the server is
     * gone would otherwise call back (and retry, where the app retries on failure) in the next test.
     */
    private static void cancelRequests() {
        try {
            Field instance = HttpManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object manager = instance.get(null);
            if (manager == null)
                return;
            Field apiClient = Api.class.getDeclaredField("httpClient");
            apiClient.setAccessible(true);
            for (Field field : HttpManager.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object client = field.get(manager);
                if (client instanceof Api)
                    client = apiClient.get(client);
                if (client instanceof AsyncHttpClient) {
                    ((AsyncHttpClient) client).cancelAllRequests(true);
                    // its threads end before the test does, so none answers into the next one
                    ((AsyncHttpClient) client).getThreadPool().shutdownNow();
                    ((AsyncHttpClient) client).getThreadPool().awaitTermination(5, TimeUnit.SECONDS);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void resetSingletons() {
        try {
            for (Class<?> singleton : SINGLETONS) {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started, waiting for it while the main looper runs (10 s at most). */
    public static Intent nextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs the user in through LoginActivity (started with the number and password, as RegistStep2 does) and returns the main frame's intent. */
    public static Intent logIn(String number, String password) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.USER_ID, number).putExtra(LoginActivity.USER_PASSWORD, password);
        // what was started before (Welcome's route...) is not the main frame this login opens
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return nextActivity();
    }

    /** Runs the main looper (where the HTTP callbacks arrive) until the condition holds, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
