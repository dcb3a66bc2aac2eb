package com.velrarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gallelio.GalleLio;
import com.nostra13.universalimageloader.core.ImageLoader;

import cloudstub.CloudApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Tests of the app as it runs: the Application from the manifest, against the cloud API stand-in
 * on the address surefire gives the app. The app's process-wide singletons are reset after each
 * test, since Robolectric makes a new Application for every test in one JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected CloudApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new CloudApiServer(18090);
        server.start(5000, false);
    }

    @After
    public void resetApp() throws Exception {
        AppContext.getLibrarySyncManager().setAutoSync(false);
        AppContext.getUserDetailsSyncManager().setAutoSync(false);
        AppContext.getStatisticsSyncManager().setAutoSync(false);
        GalleLio.get().getAppDb().close();
        ImageLoader.getInstance().destroy();
        server.stop();
        setStatic(AppContext.class, "instance", null);
        setStatic(CommonCloudErrorsHandler.class, "instance", null);
        setStatic(GalleLio.class, "instance", null);
        setStatic(Utils.class, "openBookTimestamp", -1L);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Signs in as the stand-in's reader@example.com, as the login screen does. */
    protected void signIn() throws InterruptedException {
        AppContext.getCloudManager().authorize("reader@example.com", "secret1", new com.velrarel.cloud.ApiCallback<com.velrarel.cloud.model.AuthData>() {
            @Override
            public void success(com.velrarel.cloud.model.AuthData data) {
                AppContext.getSessionManager().onNewAuthData(data);
            }

            @Override
            public void failure(com.velrarel.cloud.model.CloudApiError error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> AppContext.getSessionManager().isActive());
    }

    /** The activity the app started last, or null. */
    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
