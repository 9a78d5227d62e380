// The app's start command on this machine: runs MainActivity under Robolectric with YouTubeStub serving,
// and prints what the home screen shows. Run it with: mvn -q test -Dtest=StartApp
package com.lanlevio.moviestube.stub;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.moviestube.MainActivity;
import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.VideoPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.startApp();
        final ViewPager banner = activity.findViewById(R.id.viewpager);
        final RecyclerView rows = activity.findViewById(R.id.recycler_view);

        StringBuilder out = new StringBuilder("\n== MoviesTube home screen ==\nBanner:\n");
        for (VideoObject video : ((VideoPagerAdapter) banner.getAdapter()).getVideos()) {
            out.append("  ").append(video.getName()).append('\n');
        }
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.getLayoutManager().findViewByPosition(i);
            out.append(text(row, R.id.txt_name)).append("  [").append(text(row, R.id.txt_see_all)).append("]\n");
            RecyclerView list = row.findViewById(R.id.recycler_view);
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int j = 0; j < adapter.getItemCount(); j++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(j));
                adapter.bindViewHolder(holder, j);
                out.append("  ").append(text(holder.itemView, R.id.txt_name)).append(" | ")
                        .append(text(holder.itemView, R.id.txt_duration)).append(" | ")
                        .append(text(holder.itemView, R.id.txt_view)).append('\n');
            }
        }
        System.out.println(out);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
