/*
 * Packs a book identifier and a sample flag into one opaque string. toString turns the object into
 * Gson JSON and Base64-encodes it with no line wraps, and fromString undoes both steps.
 */
package com.velrarel.model;

import android.util.Base64;

import com.google.gson.Gson;

public class BookId {


    public final String bookId;
    public final boolean isSample;

    public BookId(String bookId, boolean isSample) {
        this.bookId = bookId;
        this.isSample = isSample;
    }

    /**
     * Returns null for null input or for text that is not valid Base64. Decoded bytes that are not
     * JSON for this class are not caught here.
     */
    public static BookId fromString(String encodedStr) {
        if (encodedStr == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(encodedStr, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        String json = new String(bytes);
        return new Gson().fromJson(json, BookId.class);
    }

    @Override
    public String toString() {
        String json = new Gson().toJson(this);
        byte[] bytes = json.getBytes();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
