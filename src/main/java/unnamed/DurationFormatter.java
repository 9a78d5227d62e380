package unnamed;

public class DurationFormatter {

    /**
     * Minutes and seconds come from the remainder after whole hours, and leftover milliseconds are
     * dropped, so 3725999 gives "1:02:05".
     */
    public static String formatDurationMillis(int millis) {
        String s = "";
        int h = millis / (60 * 60 * 1000);
        int m = millis % (60 * 60 * 1000) / (1000 * 60);
        int se = (millis % (60 * 60 * 1000)) % (1000 * 60) / 1000;

        // The hour field appears only when nonzero and is not padded, so 65000 gives "01:05".
        if (h > 0) {
            s += h + ":";
        }

        s += m < 10 ? "0" + m : m;
        s += ":";
        s += se < 10 ? "0" + se : "" + se;
        return s;
    }

    /**
     * Same layout from whole seconds, e.g. 59 gives "00:59".
     */
    public static String formatDurationSeconds(int seconds) {
        String s = "";
        int h = seconds / (60 * 60);
        int m = (seconds % (60 * 60)) / (60);
        int se = (seconds % (60 * 60)) % (60);

        if (h > 0) {
            s += h + ":";
        }

        s += m < 10 ? "0" + m : m;
        s += ":";
        s += se < 10 ? "0" + se : "" + se;
        return s;
    }

    /**
     * Reads minutes:seconds or hours:minutes:seconds and returns total seconds, e.g. "1:02:05"
     * gives 3725.
     */
    public static int parseDuration(String duration) {
        String[] arr = duration.split(":");

        int h = 0;
        int m = 0;
        int s = 0;
        // Fields past the third are ignored.
        if (arr.length < 3) {
            m = Integer.parseInt(arr[0]);
            s = Integer.parseInt(arr[1]);
        } else {
            h = Integer.parseInt(arr[0]);
            m = Integer.parseInt(arr[1]);
            s = Integer.parseInt(arr[2]);
        }

        return h * (60 * 60) + m * 60 + s;
    }
}
