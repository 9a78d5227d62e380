/*
 * Supplies search suggestions as a Cursor. When the adapter filters, runQueryOnBackgroundThread
 * fetches suggestion JSON over HTTP for the typed text and turns it into a MatrixCursor with "_id"
 * and "name" columns. bindView then writes each row's name into the item's text view. The adapter
 * starts without a cursor.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.moviestube.R;

import java.net.URLEncoder;

import org.json.JSONArray;

public class SuggestionCursorAdapter extends CursorAdapter {
    private Context context;
    private AppPreferences settings;

    public SuggestionCursorAdapter(Context context) {
        // Starts with a null cursor and registers a content observer on cursors it is given later.
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        this.context = context;
        settings = new AppPreferences(context);
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        if (cursor != null) {
            TextView suggestionText = (TextView) v.findViewById(R.id.txt_name);
            suggestionText.setText(cursor.getString(cursor.getColumnIndex("name")));
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View newView(Context context, Cursor c, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        return inflater.inflate(R.layout.item_suggestion, null);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence queryString) {
        // Blank input yields a null cursor and makes no network request.
        if (TextUtils.isEmpty(queryString)) {
            return null;
        }
        return fetchSuggestions(context, queryString.toString());
    }

    private Cursor fetchSuggestions(Context context, String q) {
        MatrixCursor mc = new MatrixCursor(new String[]{"_id", "name"});

        try {
            // The typed text is URL-encoded as UTF-8 so spaces and symbols survive in the query;
            // the base URL and key come from AppPreferences.
            String keywordURL = String.format(settings.getSuggestionBaseUrl() + "/complete/search?hl=en&ds=yt&client=youtube&hjson=t&cp=1&q=%s&key=%s&format=5&alt=json", URLEncoder.encode(q, "UTF-8"), settings.getYoutubeApiKey());
            String json = HttpClient2.getUrlContent(keywordURL);
            JSONArray resp = new JSONArray(json);
            // The suggestions sit at index 1 of the top-level array, each as an array whose first
            // element is the text.
            resp = resp.getJSONArray(1);

            for (int i = 0; i < resp.length(); i++) {
                JSONArray array = resp.getJSONArray(i);
                // The loop index becomes the _id, and Html.fromHtml strips markup; for example
                // "<b>cat</b> toys" becomes "cat toys".
                mc.addRow(new String[]{"" + i, Html.fromHtml(array.getString(0)).toString()});
            }
        } catch (Exception e) {
            // Any failure is only logged, and the cursor keeps the rows added before it, so an
            // error returns a partial or empty cursor, never null.
            e.printStackTrace();
        }
        return mc;
    }

}
