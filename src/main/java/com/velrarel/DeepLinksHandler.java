package com.velrarel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.velrarel.ui.activity.BookActivity;
import com.velrarel.ui.activity.SingleBlockBooksActivity;

public class DeepLinksHandler {

    /**
     * ".+" needs at least one character after the prefix, so "/book/" alone does not match.
     */
    private static final String REGEX_BOOK = "/book/.+";
    private static final String REGEX_BLOCK = "/block/.+";

    /**
     * Handles deep links.
     *
     * @param context
     * @param deepLink must be HTTP uri calling specific app page.
     */
    public static void handle(Context context, Uri deepLink) {
        Uri deepLinkPattern = Uri.parse("https://shop.example");

        // any other host is replaced with the default host, keeping the rest of the URL
        if (!TextUtils.equals(deepLink.getHost(), deepLinkPattern.getHost())) {
            // With a null scheme the offset is just the 3 characters of "://".
            int secondLevelDomainIndex = deepLink.getScheme() != null ? deepLink.getScheme().length() : 0;
            // skipping "://" trailing characters
            secondLevelDomainIndex += 3;
            final String url = deepLink.toString();
            // part of URL after the scheme; may be empty
            String urlEnding = secondLevelDomainIndex < url.length() ? url.substring(secondLevelDomainIndex) : "";
            deepLink = Uri.parse(deepLinkPattern.getScheme() + "://" + deepLinkPattern.getHost() + "/" + urlEnding);
        }

        String path = deepLink.getPath();

        if (path.matches(REGEX_BOOK)) { // deep link pointing to specific book
            // Splitting "/book/123" gives ["", "book", "123"], and the id is the last segment.
            // Trailing empty segments are dropped, so "/book/123/" also gives "123".
            String[] pathSegments = path.split("/");

            if (pathSegments.length > 0) {
                String bookId = pathSegments[pathSegments.length - 1];
                Intent i = new Intent(context, BookActivity.class);
                i.putExtras(BookActivity.buildArgs(bookId));
                context.startActivity(i);
                return;
            }
        } else if (path.matches(REGEX_BLOCK)) {
            String[] pathSegments = path.split("/");

            if (pathSegments.length > 0) {
                String blockId = pathSegments[pathSegments.length - 1];
                Intent i = new Intent(context, SingleBlockBooksActivity.class);
                i.putExtras(SingleBlockBooksActivity.buildArgs(blockId));
                context.startActivity(i);
                return;
            }
        }

        // deepLink does not point to a supported section
        Toast.makeText(context, R.string.error_deep_link_not_supported, Toast.LENGTH_SHORT).show();
    }

}
