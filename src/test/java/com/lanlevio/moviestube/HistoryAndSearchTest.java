/*
 * Checks three screens reached from the home screen: the history list, the see-all list of one
 * home row, and the search box's suggestions and query. Each test taps real views and creates the
 * next activity with AppHost.startNextActivity. loadedList then waits until that screen's progress
 * bar is gone. The test checks rows by their text, the floating player through playerTitle, shared
 * links through sharedText, and stored history through a new VideoRepository.
 */
package com.lanlevio.moviestube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanlevio.moviestube.stub.AppHost;
import com.lanlevio.moviestube.ui.HistoryActivity;
import com.lanlevio.moviestube.ui.MoreVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.SuggestionCursorAdapter;
import unnamed.VideoRepository;

public class HistoryAndSearchTest extends AppTestBase {
    /**
     * The home screen's list of category rows, looked up after AppTestBase has started the app;
     * each row holds its own nested RecyclerView of videos.
     */
    private RecyclerView rows;

    @Before
    public void findRows() {
        rows = activity.findViewById(R.id.recycler_view);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The player lives in an overlay window, not in the activity, so it is found through
     * AppHost.findInWindows rather than findViewById on a screen.
     */
    private static String playerTitle() {
        return text(AppHost.findInWindows(R.id.layout_root_player), R.id.txt_name);
    }

    private static RecyclerView loadedList(android.app.Activity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Returns only once the screen's progress bar is GONE, which the tests take as the list
        // having been filled; AppHost.waitUntil throws an AssertionError after 20 seconds
        // otherwise.
        AppHost.waitUntil(() -> screen.findViewById(R.id.view_progressbar).getVisibility() == View.GONE);
        return list;
    }

    /**
     * Clicks the item's option button, takes the popup Robolectric recorded last and calls its
     * click listener with the chosen item directly, then idles so the action's effects land before
     * any assertion.
     */
    private static void pickFromItemMenu(RecyclerView list, int position, int menuId) {
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.btn_option).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuId));
        idle();
    }

    private String sharedText() {
        // A share goes out as a chooser whose EXTRA_INTENT holds the actual send intent with the
        // link as EXTRA_TEXT; each call consumes the next started activity from the queue.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void historyListsPlayedVideosNewestFirstAndPlaysSharesDeletesAndClears() throws Exception {
        // Plays the first two videos of the first home row so history holds two entries; the one
        // played second must come first in the list.
        RecyclerView videos = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.recycler_view);
        videos.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        videos.getLayoutManager().findViewByPosition(1).performClick();
        idle();

        RecyclerView menu = activity.findViewById(R.id.menu_list);
        // Menu row 0 opens the history screen, which is then created from the intent MainActivity
        // started.
        menu.getLayoutManager().findViewByPosition(0).performClick();
        HistoryActivity history = AppHost.startNextActivity(activity);
        RecyclerView list = loadedList(history);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Midnight Express Run", text(list.getLayoutManager().findViewByPosition(0), R.id.txt_name));

        // Row 1 is the older entry; tapping it plays it again and moves it to the top.
        list.getLayoutManager().findViewByPosition(1).performClick();
        idle();
        assertEquals("The Iron Horizon", playerTitle());

        // playing it made it the newest
        list = loadedList(history);
        // After the replay, row 1 holds the video that row 0 showed before; its link is shared,
        // then it is deleted from both the adapter and the stored history.
        pickFromItemMenu(list, 1, R.id.menu_share);
        assertEquals("https://www.youtube.com/watch?v=Kd2Fh7pQ9sE", sharedText());
        pickFromItemMenu(list, 1, R.id.menu_delete);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, new VideoRepository(app).getHistory().size());

        // Clearing all asks for confirmation first; only the positive button empties the history,
        // and the empty view turns visible once the list reloads.
        shadowOf(history).clickMenuItem(R.id.action_clear_all);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> history.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, new VideoRepository(app).getHistory().size());
    }

    @Test
    public void seeAllOpensTheKeywordsVideosWhichPlayAndShare() throws Exception {
        // Row 1's see-all opens MoreVideoActivity titled with that row's search keyword and
        // listing its three videos.
        rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.txt_see_all).performClick();
        MoreVideoActivity more = AppHost.startNextActivity(activity);
        assertEquals("comedy movies", more.getTitle().toString());
        RecyclerView list = loadedList(more);
        assertEquals(3, list.getAdapter().getItemCount());

        list.getLayoutManager().findViewByPosition(2).performClick();
        idle();
        assertEquals("Two Left Feet in Paris", playerTitle());
        // The item menu's play entry plays a video just as tapping the row does.
        pickFromItemMenu(list, 1, R.id.menu_play);
        assertEquals("Uncle Barnaby's Inheritance", playerTitle());
        pickFromItemMenu(list, 0, R.id.menu_share);
        assertEquals("https://www.youtube.com/watch?v=Hs1Jx8eGm5O", sharedText());
    }

    @Test
    public void searchSuggestsFromTheStandInAndOpensTheQuery() throws Exception {
        SearchView search = activity.findViewById(R.id.search_view);
        // The suggestion adapter runs its query off the main thread, so waitUntil keeps the looper
        // running until a non-empty cursor has arrived.
        SuggestionCursorAdapter suggestions = (SuggestionCursorAdapter) search.getSuggestionsAdapter();
        search.setQuery("iron", false);
        AppHost.waitUntil(() -> suggestions.getCursor() != null && suggestions.getCursor().getCount() > 0);
        Cursor cursor = suggestions.getCursor();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // Suggestions come back in lower case, in the cursor's "name" column, two of them for
        // "iron".
        assertEquals("the iron horizon", cursor.getString(cursor.getColumnIndex("name")));

        AutoCompleteTextView field = search.findViewById(R.id.search_src_text);
        // Calling the field's item listener at position 0 picks the first suggestion and starts a
        // search with it as the "keyword" extra; the started activity is only inspected, not
        // created.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("the iron horizon", shadowOf(app).getNextStartedActivity().getStringExtra("keyword"));

        // Submitting (second argument true) opens MoreVideoActivity for the typed text, which
        // finds a single video.
        search.setQuery("western", true);
        MoreVideoActivity more = AppHost.startNextActivity(activity);
        assertEquals("western", more.getTitle().toString());
        assertEquals(1, loadedList(more).getAdapter().getItemCount());

        // An empty query yields no cursor at all, not an empty one.
        assertNull(suggestions.runQueryOnBackgroundThread(""));
    }
}
