package com.gallelio.util;

import android.content.Context;

import com.gallelio.ui.activity.FolioActivity;

import java.io.File;

public class FileUtil {

    /**
     * The book's file name without ".epub" (books come from files, EpubSourceType.SD_CARD).
     */
    public static String getEpubFilename(Context context, FolioActivity.EpubSourceType epubSourceType,
                                         String epubFilePath, int epubRawId) {
        String name = new File(epubFilePath).getName();
        return name.endsWith(".epub") ? name.substring(0, name.length() - ".epub".length()) : name;
    }
}
