/*
 * Checks the home screen as AppHost leaves it. It looks at the banner pages, the category rows and
 * the first row's nested video list, and at how a video's duration and view count are shown. It
 * also checks that the arrow buttons move the banner one page each way.
 */
package com.lanlevio.moviestube;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void homeShowsBannerAndOneRowPerFurtherCategoryAndArrowsPageTheBanner() {
        ViewPager banner = activity.findViewById(R.id.viewpager);
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        // "full movies", long videos only: the catalog's four; a row for each other category
        assertEquals(4, banner.getAdapter().getCount());
        assertEquals(3, rows.getAdapter().getItemCount());
        View firstRow = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("Action Movies", ((TextView) firstRow.findViewById(R.id.txt_name)).getText().toString());
        RecyclerView videos = firstRow.findViewById(R.id.recycler_view);
        // the two trailers are short: videoDuration=long drops them
        assertEquals(3, videos.getAdapter().getItemCount());
        View item = videos.getLayoutManager().findViewByPosition(0);
        assertEquals("The Iron Horizon", ((TextView) item.findViewById(R.id.txt_name)).getText().toString());
        // Duration is shown as hours:minutes:seconds, and 18 million views as "18M views", the
        // short form AppUtils.formatCount gives in RulesTest.
        assertEquals("1:48:12", ((TextView) item.findViewById(R.id.txt_duration)).getText().toString());
        assertEquals("18M views", ((TextView) item.findViewById(R.id.txt_view)).getText().toString());

        // The next arrow moves the banner from page 0 to 1 and the previous arrow back to 0; the
        // change is checked without idling, so it takes effect at once.
        activity.findViewById(R.id.view_next_page).performClick();
        assertEquals(1, banner.getCurrentItem());
        activity.findViewById(R.id.view_prev_page).performClick();
        assertEquals(0, banner.getCurrentItem());
    }
}
