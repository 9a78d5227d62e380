/*
 * A parcelable record of one video: its id, name, image, URL, author, view count, duration,
 * description, history marker, publish date, and like and dislike counts. Screens pass it between
 * components through a Parcel, with writeToParcel and the Parcel constructor mirroring each other
 * field for field, and HistoryActivity clears its history marker before storing it again.
 */
package com.lanlevio.moviestube.object;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoObject implements Parcelable {
    /**
     * Every text field starts as a non-null value, so an object built with the no-argument
     * constructor can be printed or parcelled before any setter runs.
     */
    private String videoId = "";
    private String name = "";
    private String image = "";
    private String url = "";
    private String author = "";
    private long views = 0;
    private int duration = 0;
    /**
     * Description, likes and dislikes have no accessors in this class; they are set only through
     * the Parcel constructor and are written out again by writeToParcel.
     */
    private String description = "";
    /**
     * HistoryActivity sets this to 0 and saves the object back to its repository when the user
     * clears all history.
     */
    private int history = 0;
    /**
     * This is a string, not a number, and it defaults to the text "0".
     */
    private String datePublish = "0";
    private long likes = 0;
    private long dislikes = 0;

    public VideoObject() {
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getViews() {
        return views;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public String getDatePublish() {
        return datePublish;
    }

    public void setDatePublish(String datePublish) {
        this.datePublish = datePublish;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // The write order here is the wire format: the constructor below must read the same types
        // in the same sequence, or every later field is read at the wrong offset.
        out.writeString(videoId);
        out.writeString(name);
        out.writeString(image);
        out.writeString(url);
        out.writeString(author);
        out.writeLong(views);
        out.writeInt(duration);
        out.writeString(description);
        out.writeInt(history);
        out.writeString(datePublish);
        out.writeLong(likes);
        out.writeLong(dislikes);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them (five strings, a long, an
     * int, a string, an int, a string and two longs), so adding a field means changing both
     * methods in the same place.
     */
    protected VideoObject(Parcel in) {
        videoId = in.readString();
        name = in.readString();
        image = in.readString();
        url = in.readString();
        author = in.readString();
        views = in.readLong();
        duration = in.readInt();
        description = in.readString();
        history = in.readInt();
        datePublish = in.readString();
        likes = in.readLong();
        dislikes = in.readLong();
    }

    /**
     * Android uses this creator to rebuild objects and arrays from a Parcel, for example when a
     * VideoObject travels in an Intent extra.
     */
    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel source) {
            return new VideoObject(source);
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    @Override
    public String toString() {
        // Debug text holding every field except url.
        return "VideoObject{" +
                "'ytId='" + videoId + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", author='" + author + '\'' +
                ", view=" + views + '\'' +
                ", duration=" + duration + '\'' +
                ", description='" + description + '\'' +
                ", history=" + history + '\'' +
                ", datePublish='" + datePublish + '\'' +
                ", like=" + likes + '\'' +
                ", dislike=" + dislikes + '\'' +
                '}';
    }
}
