/*
 * Unit checks run without starting the app's home screen. They cover count and age formatting, and
 * how AppUtils.playVideoList cuts a long list around the tapped video before broadcasting it. They
 * also check that a VideoObject keeps its fields through a Parcel, that dpToPx uses the logical
 * density, and that an unreachable API gives an empty search result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.lanlevio.moviestube.object.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void countsAndDatesAreShortened() {
        assertEquals("999", AppUtils.formatCount(999));
        // The examples keep one decimal when the value is under ten of its unit and none above,
        // rounding to nearest: 412877 gives "413K", 2745310 "2.7M", 35188402 "35M".
        assertEquals("1.5K", AppUtils.formatCount(1500));
        assertEquals("413K", AppUtils.formatCount(412877));
        assertEquals("2.7M", AppUtils.formatCount(2745310));
        assertEquals("35M", AppUtils.formatCount(35188402));

        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        long now = System.currentTimeMillis();
        // timeAgo takes a local ISO time without a zone: 61 minutes back reads "1 hour ago", three
        // days and a minute "3 days ago", and text it cannot parse gives null.
        assertEquals("1 hour ago", AppUtils.timeAgo(iso.format(new Date(now - 61 * 60 * 1000L))));
        assertEquals("3 days ago", AppUtils.timeAgo(iso.format(new Date(now - 3 * 24 * 3600 * 1000L - 60000))));
        assertNull(AppUtils.timeAgo("yesterday"));
    }

    @Test
    public void longListsAreCutAroundTheTappedVideo() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<VideoObject> videos = new ArrayList<>();
        // 200 videos with only their ids set, enough to exceed the 51 that one broadcast carries.
        for (int i = 0; i < 200; i++) {
            VideoObject video = new VideoObject();
            video.setVideoId("v" + i);
            videos.add(video);
        }

        // Tapping index 10 broadcasts 51 videos starting at v10, with the tapped one at position
        // 0. Tapping 190, with fewer than 50 after it, still gives 51, with v190 first and v140
        // last.
        AppUtils.playVideoList(activity, videos, 10);
        Intent sent = lastPlay(shadowOf(app).getBroadcastIntents());
        ArrayList<VideoObject> list = sent.getParcelableArrayListExtra("videoLists");
        assertEquals(51, list.size());
        assertEquals("v10", list.get(0).getVideoId());
        assertEquals(0, sent.getIntExtra("videoPosition", -1));

        AppUtils.playVideoList(activity, videos, 190);
        list = lastPlay(shadowOf(app).getBroadcastIntents()).getParcelableArrayListExtra("videoLists");
        assertEquals(51, list.size());
        assertEquals("v190", list.get(0).getVideoId());
        assertEquals("v140", list.get(50).getVideoId());
    }

    /**
     * Searches from the newest broadcast back and returns the first with the list-click action, or
     * null if none; other broadcasts are skipped.
     */
    private static Intent lastPlay(List<Intent> broadcasts) {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if ("action.mvty.ACTION_ITEM_LISTVIEW_CLICKED".equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    @Test
    public void aVideoKeepsItsFieldsThroughAParcel() {
        VideoObject video = new VideoObject();
        video.setVideoId("q8Tz3LmW1xA");
        video.setImage("http://127.0.0.1/thumb/q8Tz3LmW1xA/mq.png");
        video.setUrl("http://127.0.0.1/thumb/q8Tz3LmW1xA/hq.png");
        video.setViews(18000000);
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        VideoObject copy = (VideoObject) VideoObject.CREATOR.createFromParcel(parcel);
        assertEquals(video.getImage(), copy.getImage());
        assertEquals(video.getUrl(), copy.getUrl());
        assertEquals(18000000, copy.getViews());
    }

    @Test
    public void dpFollowsTheLogicalDensityNotThePhysicalDpi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Density 2 with an xdpi of 400 gives 10 dp = 20 px; using xdpi / 160 would have given 25.
        activity.getResources().getDisplayMetrics().density = 2f;
        activity.getResources().getDisplayMetrics().xdpi = 400f;
        assertEquals(20, AppUtils.dpToPx(activity, 10));
    }

    @Test
    public void searchGivesNoVideosWhenTheServiceIsUnreachable() {
        Application app = RuntimeEnvironment.getApplication();
        // With the API base set to a local port that nothing answers, the search returns an empty
        // list instead of throwing.
        new AppPreferences(app).setApiBaseUrl("http://127.0.0.1:9/youtube/v3");
        assertTrue(new VideoSearcher(app).searchLongVideos("action movies", 20L).isEmpty());
    }
}
