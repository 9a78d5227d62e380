/*
 * Lists videos from the history in a RecyclerView, showing a null entry as a loading row and every
 * other entry as a video card with thumbnail, title, author, age, view count and duration. The
 * caller's list is held through setVideos, and tapping a card reports its current adapter position
 * to the VideoItemClickListener. The option button opens a popup for share, play and delete.
 * Delete clears the video's history mark, saves it through VideoRepository, removes the row from
 * the shared list, and broadcasts a refresh once the list is empty.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.VideoObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: 0 for video cards, 1 for the loading row.
     */
    private final int viewTypeVideo;
    private final int viewTypeLoading;
    VideoItemClickListener listener;
    private ArrayList<VideoObject> videos;
    private Activity activity;
    /**
     * Used only by the delete action, to persist the cleared history flag.
     */
    private VideoRepository historyDb;
    private AppPreferences settings;

    public VideoHistoryAdapter(Activity a) {
        this.viewTypeVideo = 0;
        this.viewTypeLoading = 1;
        this.activity = a;
        historyDb = new VideoRepository(activity);
        settings = new AppPreferences(activity);
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    /**
     * Holds the caller's list itself, so deletions below also shrink that list.
     */
    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // No list yet counts as zero rows.
        return getVideos() == null ? 0 : getVideos().size();
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry stands for the loading row
        return getVideos().get(position) == null ? viewTypeLoading : viewTypeVideo;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            final VideoObject video = getVideos().get(position);
            viewHolder.nameText.setText(video.getName());
            viewHolder.authorText.setText(video.getAuthor());
            viewHolder.dateText.setText(AppUtils.timeAgo(video.getDatePublish()));
            // Counts of 1 or less take " view" and larger counts take " views".
            String views = video.getViews() > 1 ? AppUtils.formatCount(video.getViews()) + " views" : AppUtils.formatCount(video.getViews()) + " view";
            viewHolder.viewsText.setText(views);
            viewHolder.durationText.setText(DurationFormatter.formatDurationSeconds(video.getDuration()));
            // Null or empty image URLs skip Picasso and set the placeholder as the background
            // instead.
            if (!TextUtils.isEmpty(video.getImage())) {
                Picasso.with(activity)
                        .load(video.getImage())
                        .error(R.drawable.thumb_no_fill_image)
                        .placeholder(R.drawable.thumb_no_fill_image)
                        .into(viewHolder.thumbnail);
            } else {
                viewHolder.thumbnail.setBackgroundResource(R.drawable.thumb_no_fill_image);
            }
            viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete and play both use this position captured at bind time, which is why
                    // delete rebinds the rows after it.
                    showVideoMenu(view, video, position);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == viewTypeVideo) {
            // Video cards use the history layout, while the loading row shares the generic loading
            // layout.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_video_history_adapter, viewGroup, false);
            vh = new VideoViewHolder(view);
        } else if (viewType == viewTypeLoading) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading_adapter, viewGroup, false);
            vh = new LoadingViewHolder(view);
        }
        return vh;
    }

    public void setListener(VideoItemClickListener listener) {
        this.listener = listener;
    }

    protected void showVideoMenu(View v, final VideoObject video, final int position) {
        Context wrapper = new ContextThemeWrapper(activity, R.style.AppTheme_PopupOverlay);
        PopupMenu popup = new PopupMenu(wrapper, v);
        MenuInflater inflate = popup.getMenuInflater();
        inflate.inflate(R.menu.menu_item_video, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_share:
                        // A positive stored float status is broadcast before shareVideo runs.
                        if (settings.getFloatStatus() > 0) {
                            Intent intent = new Intent("action.mvty.INTENT_FLOAT_SHOW");
                            intent.putExtra("showFloat", settings.getFloatStatus());
                            activity.sendBroadcast(intent);
                        }
                        AppUtils.shareVideo(activity, video);
                        return true;
                    case R.id.menu_delete:
                        // The flag is cleared and persisted first, and only then is the in-memory
                        // row dropped.
                        video.setHistory(0);
                        historyDb.updateHistory(video);
                        // Removes by the captured position; the list shifts, so the entry after it
                        // now sits at that index.
                        videos.remove(position);
                        notifyItemRemoved(position);
                        // Rebinding from the removed index onward refreshes each later row's
                        // captured position; for example, deleting index 2 of 5 rebinds the old
                        // index 3 so its menu now uses 2.
                        notifyItemRangeChanged(position, videos.size());
                        // When the last row is removed, a broadcast asks receivers to refresh the
                        // history screen.
                        if (videos.size() == 0) {
                            activity.sendBroadcast(new Intent("action.mvty.ACTION_REFRESH_HISTORY"));
                        }
                        return true;
                    case R.id.menu_play:
                        // Plays the full history list starting at the tapped index.
                        AppUtils.playVideoList(activity, getVideos(), position);
                        return true;
                }
                // Unhandled items return false so the default menu handling can take them.
                return false;
            }
        });
        popup.show();
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, optionButton;
        TextView nameText, authorText, durationText, viewsText, dateText;

        public VideoViewHolder(View view) {
            super(view);
            optionButton = view.findViewById(R.id.btn_option);
            thumbnail = view.findViewById(R.id.img_thumb);
            nameText = view.findViewById(R.id.txt_name);
            authorText = view.findViewById(R.id.txt_author);
            viewsText = view.findViewById(R.id.txt_view);
            durationText = view.findViewById(R.id.txt_duration);
            dateText = view.findViewById(R.id.txt_date);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the live adapter position, which can be NO_POSITION (-1) while the row
                    // is being removed or before layout.
                    int position = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    public interface VideoItemClickListener {
        void onItemClick(View view, int position);
    }

}
