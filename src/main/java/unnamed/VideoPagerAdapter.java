/*
 * Builds ViewPager pages that each show one video's thumbnail, name, author, age, view count and
 * duration. The constructor sizes every page card once from the display width. setVideos swaps in
 * a new list and refreshes the pager, and instantiateItem builds and attaches a page for a
 * position. destroyItem detaches that page. isViewFromObject matches pages to their views by
 * identity, because each page's key object is its own root view. Taps go to a single
 * PagerClickListener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.VideoObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoPagerAdapter extends PagerAdapter {
    Activity activity;
    PagerClickListener listener;
    private LayoutInflater inflater;
    private int screenWidth = 0;
    private int pageHeight = 0;
    private ArrayList<VideoObject> videos = new ArrayList<>();

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        // The list is stored as given, not copied. A null list would make getCount throw.
        this.videos = videos;
        notifyDataSetChanged();
    }

    public VideoPagerAdapter(Activity a) {
        this.activity = a;
        // The card width is the display width minus 40 dp. If the display is 1080 px wide and
        // dpToPx returns 120, the width is 960 and pageHeight is 540.
        screenWidth = getScreenWidth() - AppUtils.dpToPx(activity, 40);
        // pages keep a 16:9 aspect ratio
        pageHeight = (screenWidth * 9) / 16;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("NewApi")
    public int getScreenWidth() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    @Override
    public int getCount() {
        // This just returns the size. An empty list gives 0 pages.
        return getVideos().size() > 0 ? getVideos().size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View root = inflater.inflate(R.layout.item_pager_adapter, container, false);
        final VideoObject video = getVideos().get(position);
        TextView nameText = (TextView) root.findViewById(R.id.txt_name);
        nameText.setText(video.getName());
        TextView authorText = (TextView) root.findViewById(R.id.txt_author);
        TextView viewsText = (TextView) root.findViewById(R.id.txt_view);
        TextView durationText = (TextView) root.findViewById(R.id.txt_duration);
        TextView dateText = (TextView) root.findViewById(R.id.txt_date);
        authorText.setText(video.getAuthor());
        dateText.setText(AppUtils.timeAgo(video.getDatePublish()));
        // Only counts above 1 get the plural label, so both 1 and 0 use "view".
        String views = video.getViews() > 1 ? AppUtils.formatCount(video.getViews()) + " views" : AppUtils.formatCount(video.getViews()) + " view";
        viewsText.setText(views);
        durationText.setText(DurationFormatter.formatDurationSeconds(video.getDuration()));
        ImageView thumbnail = (ImageView) root.findViewById(R.id.imageView);
        // With no URL, Picasso is not called and the placeholder is set as the background instead.
        if (!TextUtils.isEmpty(video.getUrl())) {
            Picasso.with(activity)
                    .load(video.getUrl())
                    .error(R.drawable.thumb_no_fill_image)
                    .placeholder(R.drawable.thumb_no_fill_image)
                    .into(thumbnail);
        } else {
            thumbnail.setBackgroundResource(R.drawable.thumb_no_fill_image);
        }
        CardView cardView = (CardView) root.findViewById(R.id.cardview);
        // The card gets the fixed height worked out in the constructor. RelativeLayout params are
        // used, so the card's parent in the layout must be a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pageHeight);
        cardView.setLayoutParams(params);
        container.addView(root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is the one captured when the page was built, not read at click
                    // time.
                    listener.onPageClick(view, position);
                }
            }
        });
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root of item_pager_adapter to be a RelativeLayout. Any other root
        // type would throw ClassCastException here.
        container.removeView((RelativeLayout) object);
    }

    public void setListener(PagerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This is correct because instantiateItem returns the inflated root view itself as the
        // page key.
        return view == object;
    }

    public interface PagerClickListener {
        void onPageClick(View v, int position);
    }

}
