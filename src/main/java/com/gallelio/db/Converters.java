package com.gallelio.db;

import androidx.room.TypeConverter;

import com.gallelio.model.locators.ReadLocator;
import com.google.gson.Gson;

import org.readium.r2.shared.Locations;

import java.util.Date;

public class Converters {
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long time) {
        return time == null ? null : new Date(time);
    }

    @TypeConverter
    public static String fromLocations(Locations locations) {
        return GSON.toJson(locations);
    }

    @TypeConverter
    public static Locations toLocations(String json) {
        return GSON.fromJson(json, Locations.class);
    }

    @TypeConverter
    public static String fromReadLocator(ReadLocator readLocator) {
        return GSON.toJson(readLocator);
    }

    @TypeConverter
    public static ReadLocator toReadLocator(String json) {
        return GSON.fromJson(json, ReadLocator.class);
    }
}
