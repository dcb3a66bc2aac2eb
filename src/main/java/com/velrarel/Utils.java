/*
 * Static helpers shared across the app: a network presence check, a readable device name, cloud
 * error messages, opening and deleting books, and the app version code. openBook alone keeps
 * shared state: a static timestamp that drops repeat requests arriving within two seconds. When a
 * request passes that guard, openBook installs the decryption hook and saves the book as last
 * opened. It then either starts the migration screen or opens the reader at the saved position.
 */
package com.velrarel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.velrarel.cloud.model.Book;
import com.velrarel.cloud.model.CloudApiError;
import com.velrarel.model.BookId;
import com.velrarel.ui.activity.MigrationDialogActivity;
import com.epubreader.EncryptionInfo;
import com.epubreader.EncryptionInfoReader;
import com.epubreader.EncryptionUtil;
import com.gallelio.GalleLio;
import com.gallelio.db.entity.ReadLocator;

import java.io.InputStream;

import org.readium.r2.shared.Link;
import org.readium.r2.shared.drm.Drm;
import org.readium.r2.streamer.fetcher.DrmDecoder;

public class Utils {

    // Here is defined delay to prevent double click issue
    private static final long OPEN_BOOK_THRESHOLD = 2000L;

    /**
     * Boot-relative time of the last openBook call, or -1 before the first; elapsedRealtime keeps
     * the guard unaffected by changes to the device clock.
     */
    private static long openBookTimestamp = -1;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports only whether an active network exists.
        return activeNetworkInfo != null;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model        = Build.MODEL;

        // Case-sensitive prefix test. Manufacturer "abc" with model "abc X1" gives "Abc X1", while
        // model "Z2" gives "Abc Z2".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }

        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        // Only the first character is changed; null or empty input yields an empty string.
        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }

        return Character.toUpperCase(first) + s.substring(1);
    }

    public static int getCloudErrorMessage(CloudApiError error) {
        int errorMessageResId;
        switch (error.code) {
            case CloudApiError.NETWORK_ERROR:
                errorMessageResId = R.string.cloud_network_error;
                break;
            case CloudApiError.RESOURCE_NOT_FOUND_ERROR:
                errorMessageResId = R.string.cloud_server_error;
                break;
            case CloudApiError.SERVER_ERROR:
                errorMessageResId = R.string.cloud_server_error;
                break;
            case CloudApiError.INVALID_RESPONSE_DATA_ERROR:
                errorMessageResId = R.string.cloud_server_error;
                break;
            default:
                // Any code not listed above maps to the unexpected-error message.
                errorMessageResId = R.string.cloud_unexpected_error;
        }
        return errorMessageResId;
    }

    public static void openBook(OpenBookData data) {
        boolean shouldOpenBook = true;
        if (openBookTimestamp != -1 &&
                SystemClock.elapsedRealtime() - openBookTimestamp <= OPEN_BOOK_THRESHOLD) {
            shouldOpenBook = false;
        }

        // Updated even when the request is dropped, so rapid taps keep extending the block: calls
        // at 0 s, 1.5 s and 3 s open the book only once, as each falls within 2 s of the one
        // before.
        openBookTimestamp = SystemClock.elapsedRealtime();

        if (shouldOpenBook) {
            final EncryptionInfo encryptionInfo = EncryptionInfoReader.read(data.absolutePath);

            // Set through a static setter before opening, so the decoder in place is the one for
            // this book. Without encryption info the input stream is returned unchanged.
            DrmDecoder.Companion.setDecoder(new DrmDecoder.Decoder() {
                @Override
                public InputStream decode(InputStream inputStream, Link link, Drm drm) {
                    if (encryptionInfo != null) {
                        return EncryptionUtil.decipherResource(encryptionInfo, link, inputStream);
                    } else {
                        return inputStream;
                    }
                }
            });

            // Saving last opened book
            AppContext.getAppPrefs().setOpenBook(data);

            Context context = com.gallelio.AppContext.get();
            // The key built from id and sample flag is used here for the migration arguments and
            // the saved read locator, and in deleteBook for page count records.
            BookId bkId = new BookId(data.bookId, data.isSample);

            if (MigrationDialogActivity.Companion.isDataToMigrate(context, data.absolutePath)) {
                Bundle arguments = MigrationDialogActivity.Companion.buildArgs(bkId.toString(), data.absolutePath, data.bookUrl);
                Intent intent = new Intent(context, MigrationDialogActivity.class);
                // Needed when starting an activity from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(arguments);
                context.startActivity(intent);
            } else {
                ReadLocator readLocator = GalleLio.get().getAppDb().readLocatorDao().find(bkId.toString());
                // Restores the stored reading position, if one exists, before the book is opened.
                if (readLocator != null) {
                    GalleLio.get().setReadLocator(readLocator.getFolioReadLocator());
                }
                GalleLio.get().openBook(data.absolutePath, bkId.toString(), data.bookUrl);
            }

        }
    }

    public static void deleteBook(Book book, boolean isSample) {
        BookId bkId = new BookId(book.id, isSample);

        // Cleanup page count information
        GalleLio.get().getAppDb().pageCountDao().deleteByBookId(bkId.toString());

        // delete book
        AppContext.getBookFilesManager().deleteBook(book, isSample);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is expected to resolve, so the checked exception is
            // rethrown unchecked rather than passed to callers.
            throw new RuntimeException(e);
        }
    }
}
