/*
 * Turns a keyword into a list of VideoObjects with two blocking GET requests through HttpClient2,
 * so it must run off the main thread. The first request fills id, title, author, publish date and
 * two thumbnail URLs, and collects the ids. The second runs only if something was found; it looks
 * those ids up and fills duration and view count by matching ids. Any IO or JSON error is printed
 * and the list built so far is returned, so callers get a possibly partial list and never null.
 */
package unnamed;

import android.content.Context;

import com.lanlevio.moviestube.object.VideoObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Searches the YouTube Data API v3: search for the ids and snippets, then videos for duration and views
public class VideoSearcher {
    /**
     * Every part is optional; groups 1 to 4 capture days, hours, minutes and seconds in that
     * order, matching the multipliers in parseIsoDuration.
     */
    private static final Pattern ISO_DURATION = Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");
    private AppPreferences settings;

    public VideoSearcher(Context context) {
        settings = new AppPreferences(context);
    }

    public ArrayList<VideoObject> searchLongVideos(String keyword, long max) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("part", "snippet"));
        params.add(new BasicNameValuePair("type", "video"));
        params.add(new BasicNameValuePair("videoDuration", "long"));
        params.add(new BasicNameValuePair("q", keyword));
        params.add(new BasicNameValuePair("maxResults", String.valueOf(max)));
        params.add(new BasicNameValuePair("key", settings.getYoutubeApiKey()));
        try {
            JSONArray items = new JSONObject(HttpClient2.httpGet(settings.getApiBaseUrl() + "/search", params)).getJSONArray("items");
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                VideoObject video = new VideoObject();
                video.setVideoId(item.getJSONObject("id").getString("videoId"));
                video.setName(snippet.getString("title"));
                video.setAuthor(snippet.getString("channelTitle"));
                video.setDatePublish(snippet.getString("publishedAt"));
                // A missing field in any item throws and ends parsing there, leaving the earlier
                // items in the list without duration or views.
                video.setImage(thumbnails.getJSONObject("medium").getString("url"));
                video.setUrl(thumbnails.getJSONObject("high").getString("url"));
                videos.add(video);
                // Builds a comma-separated id list, for example "a,b,c" for three results.
                ids.append(i > 0 ? "," : "").append(video.getVideoId());
            }
            if (videos.isEmpty()) return videos;

            params.clear();
            params.add(new BasicNameValuePair("part", "contentDetails,statistics"));
            params.add(new BasicNameValuePair("id", ids.toString()));
            params.add(new BasicNameValuePair("key", settings.getYoutubeApiKey()));
            JSONArray details = new JSONObject(HttpClient2.httpGet(settings.getApiBaseUrl() + "/videos", params)).getJSONArray("items");
            for (int i = 0; i < details.length(); i++) {
                JSONObject detail = details.getJSONObject(i);
                // Each detail is checked against every video; a video with no matching detail
                // keeps its default duration and views.
                for (VideoObject video : videos) {
                    if (video.getVideoId().equals(detail.getString("id"))) {
                        video.setDuration(parseIsoDuration(detail.getJSONObject("contentDetails").getString("duration")));
                        // optLong turns the numeric string that the API returns into a long, and
                        // gives 0 if viewCount is absent.
                        video.setViews(detail.getJSONObject("statistics").optLong("viewCount"));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return videos;
    }

    // "PT1H2M3S" -> 3723 seconds
    static int parseIsoDuration(String duration) {
        Matcher matcher = ISO_DURATION.matcher(duration);
        if (!matcher.matches()) return 0;
        int[] seconds = {24 * 60 * 60, 60 * 60, 60, 1};
        int total = 0;
        // "P1DT30M" gives 1 × 86400 + 30 × 60 = 88200; a string that does not fully match, such as
        // one with weeks, gives 0 earlier.
        for (int i = 0; i < seconds.length; i++) {
            if (matcher.group(i + 1) != null) {
                total += Integer.parseInt(matcher.group(i + 1)) * seconds[i];
            }
        }
        return total;
    }
}
