package com.gallelio.util;

import android.content.Context;

import com.gallelio.ui.activity.FolioActivity;

import java.io.File;

public class FileUtil {

    /**
     * The book's file name without ".epub": from the path for SD_CARD and ASSETS, from the raw
     * resource's name for RAW.
     */
    public static String getEpubFilename(Context context, FolioActivity.EpubSourceType epubSourceType,
                                         String epubFilePath, int epubRawId) {
        String name = epubSourceType == FolioActivity.EpubSourceType.RAW
                ? context.getResources().getResourceEntryName(epubRawId)
                : new File(epubFilePath).getName();
        return name.endsWith(".epub") ? name.substring(0, name.length() - ".epub".length()) : name;
    }
}
