package com.gallelio;

import android.content.Context;
import android.content.Intent;

import androidx.room.Room;

import com.gallelio.db.AppDatabase;
import com.gallelio.model.locators.ReadLocator;
import com.gallelio.network.R2StreamerApi;
import com.gallelio.tracking.DefaultTracker;
import com.gallelio.tracking.ITracker;
import com.gallelio.ui.activity.FolioActivity;

import org.readium.r2.streamer.ClientAppContext;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The reader: init once with the application context, then open books with openBook.
 */
public class GalleLio {

    /**
     * Told of every chapter the reader shows (its symbol count) and of the book's closing.
     */
    public interface ReadingListener {
        void onPageOpened(String bookId, int pageSymbolCount);

        void onBookClosed(String bookId);
    }

    private static GalleLio instance;

    private final Context context;
    private final AppDatabase appDb;
    private ITracker tracker = new DefaultTracker();
    private ReadingListener readingListener;
    private ReadLocator readLocator;
    private Retrofit retrofit;
    private R2StreamerApi r2StreamerApi;

    private GalleLio(Context context) {
        this.context = context;
        appDb = Room.databaseBuilder(context, AppDatabase.class, "gallelio").allowMainThreadQueries().build();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            AppContext.init(context.getApplicationContext());
            ClientAppContext.init(context);
            instance = new GalleLio(context.getApplicationContext());
        }
    }

    public static GalleLio get() {
        return instance;
    }

    public AppDatabase getAppDb() {
        return appDb;
    }

    public ITracker getTracker() {
        return tracker;
    }

    public void setTracker(ITracker tracker) {
        this.tracker = tracker;
    }

    public ReadingListener getReadingListener() {
        return readingListener;
    }

    public void setReadingListener(ReadingListener readingListener) {
        this.readingListener = readingListener;
    }

    /**
     * The position the next openBook starts at.
     */
    public void setReadLocator(ReadLocator readLocator) {
        this.readLocator = readLocator;
    }

    public void openBook(String epubPath, String bookId, String bookUrl) {
        Intent intent = new Intent(context, FolioActivity.class);
        intent.putExtra(FolioActivity.EXTRA_EPUB_PATH, epubPath);
        intent.putExtra(FolioActivity.EXTRA_BOOK_ID, bookId);
        intent.putExtra(FolioActivity.EXTRA_BOOK_URL, bookUrl);
        intent.putExtra(FolioActivity.EXTRA_READ_LOCATOR, readLocator);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        readLocator = null;
        context.startActivity(intent);
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public R2StreamerApi getR2StreamerApi() {
        return r2StreamerApi;
    }

    public void setR2StreamerApi(R2StreamerApi r2StreamerApi) {
        this.r2StreamerApi = r2StreamerApi;
    }

    /**
     * Points r2StreamerApi at a book on a FolioServer, e.g. "http://127.0.0.1:8080/book/".
     */
    public static void initRetrofit(String streamerUrl) {
        instance.retrofit = new Retrofit.Builder().baseUrl(streamerUrl)
                .addConverterFactory(JacksonConverterFactory.create()).build();
        instance.r2StreamerApi = instance.retrofit.create(R2StreamerApi.class);
    }
}
