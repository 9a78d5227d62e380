/*
 * Holds a named list of VideoObject items so it can be passed between Android components as a
 * Parcelable. writeToParcel writes the name and then the typed list. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two methods
 * must change together.
 */
package com.lanlevio.moviestube.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlaylistArrayVideoObject implements Parcelable{
    private  String name;
    private  ArrayList<VideoObject> videos;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here.
     */
    public PlaylistArrayVideoObject(String name,ArrayList<VideoObject> videos){
        this.name = name;
        this.videos = videos;
    }

    /**
     * Leaves name and videos null.
     */
    public PlaylistArrayVideoObject(){

    }

    public String getName() {
        return name;
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<PlaylistArrayVideoObject> CREATOR = new Parcelable.Creator<PlaylistArrayVideoObject>(){
        @Override public PlaylistArrayVideoObject createFromParcel(Parcel parcel)
        {
            return new PlaylistArrayVideoObject(parcel);
        }

        @Override
        public PlaylistArrayVideoObject[] newArray(int size) {
            return new PlaylistArrayVideoObject[size];
        }
    };
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        try {
            parcel.writeString(name);
            // Each item is flattened by its own writeToParcel.
            parcel.writeTypedList(this.videos);
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }
    }

    private PlaylistArrayVideoObject(Parcel parcel){
        try {
            this.name = parcel.readString();
            // readTypedList fills an existing list, so an empty one is made first.
            this.videos = new ArrayList<>();
            parcel.readTypedList(videos,VideoObject.CREATOR);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
