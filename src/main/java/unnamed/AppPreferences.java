/*
 * Reads and writes the app's settings in one private SharedPreferences file named "settings", so
 * every AppPreferences instance sees the same values. Each getter falls back to a fixed default
 * when its key was never written. Each setter uses apply(), which updates the in-memory values at
 * once and writes to disk in the background. Several getters have no setter here and return their
 * default unless the same key is written through another editor of this file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * This is the default for getCategoriesJson: an object whose "list" array holds one {"name":
     * ...} entry per category.
     */
    private static final String DEFAULT_CATEGORIES = "{\"list\":[{\"name\":\"Full Movies\"},{\"name\":\"Action Movies\"},"
            + "{\"name\":\"Comedy Movies\"},{\"name\":\"Documentary Movies\"}]}";
    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public int getFloatStatus() {
        return preferences.getInt("floatStatus", 0);
    }

    public void setFloatStatus(int status) {
        preferences.edit().putInt("floatStatus", status).apply();
    }

    public boolean isColorStatus() {
        return preferences.getBoolean("colorStatus", false);
    }

    public void setColorStatus(boolean black) {
        preferences.edit().putBoolean("colorStatus", black).apply();
    }

    public boolean isServices() {
        return preferences.getBoolean("services", false);
    }

    public void setServices(boolean running) {
        preferences.edit().putBoolean("services", running).apply();
    }

    public boolean isActivityRunning() {
        return preferences.getBoolean("activityRunning", false);
    }

    /**
     * MainActivity sets this true in onResume and false in onDestroy.
     */
    public void setActivityRunning(boolean running) {
        preferences.edit().putBoolean("activityRunning", running).apply();
    }

    public boolean isScreenOff() {
        return preferences.getBoolean("screenOff", false);
    }

    public void setScreenOff(boolean hideMessage) {
        preferences.edit().putBoolean("screenOff", hideMessage).apply();
    }

    // history > 0 marks a video as watched, so the count starts at 1
    public int getCountHistory() {
        return preferences.getInt("countHistory", 1);
    }

    public void setCountHistory(int count) {
        preferences.edit().putInt("countHistory", count).apply();
    }

    public int getTimeSleep() {
        return preferences.getInt("timeSleep", 0);
    }

    /**
     * Stored as an int of milliseconds, so the longest value it can hold is Integer.MAX_VALUE ms,
     * about 24.8 days.
     */
    public void setTimeSleep(int millis) {
        preferences.edit().putInt("timeSleep", millis).apply();
    }

    public boolean isEnableSleep() {
        return preferences.getBoolean("enableSleep", false);
    }

    public void setEnableSleep(boolean enable) {
        preferences.edit().putBoolean("enableSleep", enable).apply();
    }

    public int getFloatingSize() {
        return preferences.getInt("floatingSize", 1);
    }

    public void setFloatingSize(int size) {
        preferences.edit().putInt("floatingSize", size).apply();
    }

    public int getIsHd() {
        return preferences.getInt("isHd", 0);
    }

    public int getRepeat() {
        return preferences.getInt("repeat", 0);
    }

    public boolean isRandom() {
        return preferences.getBoolean("random", false);
    }

    public int getFloatEn() {
        return preferences.getInt("floatEn", 1);
    }

    public String getCategoriesJson() {
        return preferences.getString("categories", DEFAULT_CATEGORIES);
    }

    public String getYoutubeApiKey() {
        return preferences.getString("youtubeApiKey", "");
    }

    /**
     * VideoSearcher appends "/search" and "/videos" to this base and reads it again on every
     * search, so a base set through setApiBaseUrl needs no trailing slash and takes effect on the
     * next search.
     */
    public String getApiBaseUrl() {
        return preferences.getString("apiBaseUrl", "https://www.googleapis.com/youtube/v3");
    }

    public void setApiBaseUrl(String url) {
        preferences.edit().putString("apiBaseUrl", url).apply();
    }

    public String getSuggestionBaseUrl() {
        return preferences.getString("suggestionBaseUrl", "http://suggestqueries.google.com");
    }

    public void setSuggestionBaseUrl(String url) {
        preferences.edit().putString("suggestionBaseUrl", url).apply();
    }
}
