package com.velrarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallelio.GalleLio;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrarel.ui.view.BooksAdapter;

import cloudstub.CloudApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Tests of the app as it runs: the Application from the manifest, against the cloud API stand-in
 * on the address surefire gives the app. The app's process-wide singletons are reset after each
 * test, since Robolectric makes a new Application for every test in one JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Up before each test's Application starts its syncs; a fresh one, with fresh data, per test, on
     * a port of its own (OkHttp's shared connection pool would otherwise reach the last one).
     */
    protected static CloudApiServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudApiServer(Integer.parseInt(System.getProperty("velrarel.api.url").replaceAll(".*:", "")));
        server.start(5000, false);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void resetApp() throws Exception {
        shutDownApp();
        stopServer();
        System.setProperty("velrarel.api.url", "http://127.0.0.1:" + (server.getListeningPort() + 1));
        startServer();
    }

    /** Ends the app's process-wide state, as a process end would. */
    protected static void shutDownApp() throws Exception {
        Object scheduler = get(RuntimeEnvironment.getApplication(), "sessionExpirationScheduler");
        java.util.TimerTask task = (java.util.TimerTask) get(scheduler, "timerTask");
        if (task != null) {
            task.cancel();
        }
        AppContext.getLibrarySyncManager().setAutoSync(false);
        AppContext.getUserDetailsSyncManager().setAutoSync(false);
        AppContext.getStatisticsSyncManager().setAutoSync(false);
        GalleLio.get().getAppDb().close();
        ImageLoader.getInstance().destroy();
        setStatic(AppContext.class, "instance", null);
        setStatic(CommonCloudErrorsHandler.class, "instance", null);
        setStatic(GalleLio.class, "instance", null);
        setStatic(Utils.class, "openBookTimestamp", -1L);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Starts the app again on the data it left, as a new process would. */
    protected void restartApp() throws Exception {
        shutDownApp();
        app.onCreate();
    }

    /** A book's sample or full file, downloaded from the stand-in as the app does, at its place on the device. */
    protected File download(String bookId, boolean sample) throws Exception {
        File file = new File(app.getFilesDir(), (sample ? "sample_" : "full_") + bookId + ".epub");
        try (InputStream in = (sample ? AppContext.getCloudManager().getSampleFile(bookId)
                : AppContext.getCloudManager().getBookFile(bookId)).getBody().in()) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /** Runs the main looper, its clock 100 ms a step, until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    /** What a book list shows: "# label" for a group header, "[genres]" for the filter row, else the title. */
    protected static List<String> shown(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        List<BooksAdapter.AdapterItem> items = ((BooksAdapter) list.getAdapter()).getDataSet();
        for (BooksAdapter.AdapterItem item : items == null ? new ArrayList<BooksAdapter.AdapterItem>() : items) {
            shown.add(item instanceof BooksAdapter.BookItem ? ((BooksAdapter.BookItem) item).book.title
                    : item instanceof BooksAdapter.HeaderItem ? "# " + ((BooksAdapter.HeaderItem) item).label : "[genres]");
        }
        return shown;
    }

    /** The row of a list showing the given text (a book title, a filter, a bookmark), laid out on a tall screen. */
    protected static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view of the type in the tree under view, or null. */
    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity the app started last, or null. */
    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
