/*
 * Static helpers used across the app: permission requests, connectivity checks, unit and count
 * formatting, relative-time text, intents for viewing, sharing and mailing, and a player-size
 * dialog. The only static state is the two request codes and the suffix and length tables that
 * formatCount reads. playVideoList checks isNetworkConnected first and then reaches the player
 * only through broadcasts. showPlayerSizeDialog gets its window type from getOverlayWindowType,
 * saves the choice in AppPreferences and announces it by broadcast.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.VideoObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    /**
     * Distinct codes let the activity's permission-result callback tell the network prompt from
     * the storage prompt.
     */
    private static int REQUEST_CODE_NETWORK = 11;
    private static int REQUEST_CODE_STORAGE = 12;

    /**
     * Each permission is checked on its own and requested only if missing, so two denials produce
     * two separate requests, each with its own code.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void requestPermissions(Activity activity) {
        boolean internetEnabled =
                ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_NETWORK_STATE) ==
                        PackageManager.PERMISSION_GRANTED;
        if (!internetEnabled) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_NETWORK_STATE
            }, REQUEST_CODE_NETWORK);
        }

        boolean storageEnabled =
                ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
        if (!storageEnabled) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_CODE_STORAGE);
        }
    }

    /**
     * Returns true as soon as any listed network is CONNECTED; a missing service, a null array or
     * no connected entry all give false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) {
            return false;
        }

        NetworkInfo[] info = conMgr.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Multiplies by the screen density and rounds, so at density 2.75, 10 dp is 27.5, which rounds
     * to 28 px.
     */
    public static int dpToPx(Activity activity, int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Returns one comma-separated entry chosen at random; if splitting yields a single part, the
     * input comes back unchanged.
     */
    public static String pickRandom(String str) {
        String s = str;
        String[] ss = str.split(",");
        if (ss.length > 1) {
            Random random = new Random();
            s = ss[random.nextInt(ss.length)];
        }
        return s;
    }

    /**
     * Indexed by exponent / 3, so index 1 (exponent 3) is K and index 2 is M.
     */
    private static String[] SUFFIXES = {"", "K", "M", "B", "T"};
    private static int MAX_LENGTH = 4;

    public static String formatCount(long num) {
        String r = new DecimalFormat("##0E0").format(num);
        // The last character is the exponent digit, and dividing it by 3 picks the suffix, so
        // 5.821E3 becomes 5.821K.
        r = r.replaceAll("E[0-9]", SUFFIXES[Character.getNumericValue(r.charAt(r.length() - 1)) / 3]);
        // Drops the character before the suffix until the text fits in four characters and no
        // longer ends in a bare dot: 5.821K becomes 5.8K (truncated, not rounded), and 10.5K
        // becomes 10.K and then 10K.
        while (r.length() > MAX_LENGTH || r.matches("[0-9]+\\.[A-Z]")) {
            r = r.substring(0, r.length() - 2) + r.substring(r.length() - 1);
        }
        return r;
    }

    /**
     * Parses the timestamp in the device's default time zone and names its age in the largest unit
     * that fits. Returns null for empty or unparseable input.
     */
    @SuppressLint("SimpleDateFormat")
    public static String timeAgo(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return null;
        }

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = simpleDateFormat.parse(timeStr);
            Date now = new Date();
            long diff = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - date.getTime());

            long diffMinutes = diff / 60L;
            long diffHours = diff / (60L * 60L);
            long diffDays = diff / (60L * 60L * 24L);
            long diffWeeks = diff / (60L * 60L * 24L * 7L);
            long diffMonths = diff / (60L * 60L * 24L * 30L);
            long diffYears = diff / (60L * 60L * 24L * 30L * 12L);

            String timeAgo;
            // Months count as 30 days and years as 360, and weeks run up to 4 before months take
            // over. For example, 90000 s is 25 hours, which is 1 day, so the result is "1 day
            // ago", and 35 days gives "1 month ago".
            if (diff < 60) {
                timeAgo = diff + " seconds ago";
            } else if (diffMinutes < 60) {
                if (diffMinutes > 1) {
                    timeAgo = diffMinutes + " minutes ago";
                } else {
                    timeAgo = diffMinutes + " minute ago";
                }
            } else if (diffHours < 24) {
                if (diffHours > 1) {
                    timeAgo = diffHours + " hours ago";
                } else {
                    timeAgo = diffHours + " hour ago";
                }
            } else if (diffDays < 7) {
                if (diffDays > 1) {
                    timeAgo = diffDays + " days ago";
                } else {
                    timeAgo = diffDays + " day ago";
                }
            } else if (diffWeeks < 5) {
                if (diffWeeks > 1) {
                    timeAgo = diffWeeks + " weeks ago";
                } else {
                    timeAgo = diffWeeks + " week ago";
                }
            } else if (diffMonths < 12) {
                if (diffMonths > 1) {
                    timeAgo = diffMonths + " months ago";
                } else {
                    timeAgo = diffMonths + " month ago";
                }
            } else {
                if (diffYears > 1) {
                    timeAgo = diffYears + " years ago";
                } else {
                    timeAgo = diffYears + " year ago";
                }
            }
            return timeAgo;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void playVideoList(Activity activity, ArrayList<VideoObject> objectList, int position) {
        if (!isNetworkConnected(activity)) {
            Toast.makeText(activity, "No network connection!", Toast.LENGTH_SHORT).show();
            return;
        }

        // cap number of videos when sending intent
        ArrayList<VideoObject> objects = new ArrayList<>();
        int numVideos = 100;
        int size = objectList.size();
        // Only lists longer than 160 items are trimmed; the window holds at most 51 entries
        // starting at the tapped one.
        if (size > numVideos * 1.6) {
            int half = numVideos / 2;
            // Within 50 of the end, the window runs backwards from position, so with 200 items,
            // position 180 yields items 180 down to 130. Otherwise it runs forward, so position 20
            // yields items 20 to 70.
            if (position > size - half) {
                for (int i = position; i >= position - half; i--) {
                    objects.add(objectList.get(i));
                }
            } else if (position <= size - half) {
                for (int i = position; i <= position + half && i < size; i++) {
                    objects.add(objectList.get(i));
                }
            }
            // Both loops add the tapped item first, so the position sent becomes 0.
            position = 0;
        } else {
            objects = objectList;
        }

        Intent intent = new Intent("action.mvty.ACTION_ITEM_LISTVIEW_CLICKED");
        intent.putParcelableArrayListExtra("videoLists", objects);
        intent.putExtra("videoPosition", position);
        activity.sendBroadcast(intent);
        activity.sendBroadcast(new Intent("action.mvty.INTENT_HIDDEN_ADS_WHEN_PLAYING"));
    }

    /**
     * The chooser gets NEW_TASK so this works from a non-activity context.
     */
    public static void shareVideo(Context context, VideoObject videoObject) {
        String shareBody = String.format("https://www.youtube.com/watch?v=%s", videoObject.getVideoId());

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        Intent chooser = Intent.createChooser(sharingIntent, "Complete With");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * From API 26 on, app overlays must use TYPE_APPLICATION_OVERLAY instead of TYPE_SYSTEM_ALERT.
     */
    public static int getOverlayWindowType() {
        int windowType;
        if (Build.VERSION.SDK_INT < 26) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return windowType;
    }

    /**
     * Unlike shareVideo, no NEW_TASK flag is set, so the context should be an activity.
     */
    public static void shareText(Context context, String text) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * ACTION_SENDTO with mailto data offers only mail apps. setData also clears the type set
     * before it.
     */
    public static void sendFeedback(Context context) {
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setType("text/plain");
        String appName = context.getResources().getString(R.string.app_name);
        String subject = "Feedback for " + appName;
        String message = "";

        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);
        email.setData(Uri.parse("mailto:feedback@app.example"));
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(email);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier gives 0 when the dimension is not found, and then 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int scaleToReference(int value) {
        // Multiplies before dividing, so only the final division truncates: 100 gives 72000 / 1280
        // = 56.
        return value * 720 / 1280;
    }

    /**
     * Any failure is printed and the empty string is returned.
     */
    public static String decodeBase64(final String input) {
        String output = "";
        try {
            String in = stripMarker(input);
            byte[] data = Base64.decode(in, Base64.DEFAULT);
            output = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String stripMarker(final String s) {
        return s.replaceAll("Wa8S", "");
    }

    public static void showPlayerSizeDialog(Activity activity) {
        AppPreferences prefs = new AppPreferences(activity);
        final String[] list = new String[4];
        list[0] = "Small";
        list[1] = "Normal";
        list[2] = "Medium";
        list[3] = "Large";

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog_Custom_Dark));
        builder.setTitle("Player Size");
        // The item listener is empty, so taps only move the check mark, and nothing is saved until
        // Ok is pressed.
        builder.setSingleChoiceItems(list, prefs.getFloatingSize(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                    }
                });
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checked row index matches the list order used when the dialog was built, and
                // that index is what AppPreferences stores.
                int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                prefs.setFloatingSize(index);
                activity.sendBroadcast(new Intent("action.mvty.INTENT_PLAYER_SIZE_CHANGED"));
            }
        });

        AlertDialog dialog = builder.create();
        // The type is set on the created dialog's window before show() adds it to the window
        // manager.
        dialog.getWindow().setType(getOverlayWindowType());
        dialog.show();
    }

    public static int getDisplayWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }
}
