/*
 * A Parcelable record of one MediaStore bucket or file, so these items can be placed in Bundles
 * and Intents. writeToParcel and the Parcel constructor handle the same ten fields in the same
 * order and with the same int or string kinds. The framework calls CREATOR to rebuild instances,
 * and arrays of them, on the receiving side.
 */
package com.appyet.entity.mediastore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media folder (a bucket) or a media file from the MediaStore. itemType 0 is a header that
 * spans the row, 1 a grid cell.
 */
public class MediaStoreItem implements Parcelable {
    public int itemType;
    public String mediaType;
    public String bucketId;
    public String bucketName;
    public int count;
    public String path;
    public String title;
    public int duration;
    public String artworkUri;
    public String thumbnailUrl;

    public MediaStoreItem() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a field added to one side but not the
     * other shifts every later read and misassigns values.
     */
    protected MediaStoreItem(Parcel in) {
        itemType = in.readInt();
        mediaType = in.readString();
        bucketId = in.readString();
        bucketName = in.readString();
        count = in.readInt();
        path = in.readString();
        title = in.readString();
        duration = in.readInt();
        artworkUri = in.readString();
        thumbnailUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeString(mediaType);
        dest.writeString(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(count);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeString(artworkUri);
        dest.writeString(thumbnailUrl);
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    public static final Creator<MediaStoreItem> CREATOR = new Creator<MediaStoreItem>() {
        @Override
        public MediaStoreItem createFromParcel(Parcel in) {
            return new MediaStoreItem(in);
        }

        @Override
        public MediaStoreItem[] newArray(int size) {
            return new MediaStoreItem[size];
        }
    };
}
