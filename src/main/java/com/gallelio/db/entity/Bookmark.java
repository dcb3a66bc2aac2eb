package com.gallelio.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;

import org.readium.r2.shared.Locations;

import java.util.Date;

/**
 * A bookmarked place; it travels to the reader as a Parcelable (its Gson JSON).
 */
@Entity(tableName = "bookmark")
public class Bookmark implements Parcelable {
    @PrimaryKey(autoGenerate = true)
    public int uid;
    public String bookId;
    public Date created;
    public int spineIndex;
    public String href;
    public Locations locations;
    public String cfiTextContent;

    public Bookmark(String bookId, Date created, int spineIndex, String href, Locations locations, String cfiTextContent) {
        this.bookId = bookId;
        this.created = created;
        this.spineIndex = spineIndex;
        this.href = href;
        this.locations = locations;
        this.cfiTextContent = cfiTextContent;
    }

    public int getUid() {
        return uid;
    }

    public Date getCreated() {
        return created;
    }

    public String getCfiTextContent() {
        return cfiTextContent;
    }

    @Ignore
    public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Bookmark.class);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
