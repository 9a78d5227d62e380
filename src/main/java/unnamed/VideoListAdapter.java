/*
 * RecyclerView adapter for video cards in a horizontal list; null entries in the list are shown as
 * loading-spinner rows. Card and thumbnail sizes come from the display width, computed once in the
 * constructor. Item clicks are passed to an optional listener with the adapter position.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.VideoObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final int viewTypeVideo = 0;
    private final int viewTypeLoading = 1;
    private Activity activity;

    private ArrayList<VideoObject> videos;
    private VideoRepository repository;
    private AppPreferences settings;

    private int itemWidth;

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public VideoListAdapter(Activity activity) {
        this.activity = activity;
        this.repository = new VideoRepository(activity);
        this.settings = new AppPreferences(activity);
        // The card width is one 2.5th of the display width minus 5 dp. For example, a 1080 px
        // display gives 432 px, and at a density where 5 dp is 15 px the width is 417 px.
        itemWidth = (int) (AppUtils.getDisplayWidth(activity) / 2.5) - AppUtils.dpToPx(activity, 5);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == viewTypeVideo) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_video_horizontal_adapter, viewGroup,
                    false);
            holder = new VideoViewHolder(view);
        } else if (viewType == viewTypeLoading) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading_adapter, viewGroup,
                    false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (getVideos() == null) ? 0 : (getVideos().size());
    }

    @Override
    public int getItemViewType(int position) {
        // A null element marks a loading row, which gets the spinner layout instead of a video
        // card.
        return getVideos().get(position) != null ? viewTypeVideo : viewTypeLoading;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
            VideoObject item = getVideos().get(position);

            videoViewHolder.nameText.setText(item.getName());
            videoViewHolder.authorText.setText(item.getAuthor());
            videoViewHolder.dateText.setText(AppUtils.timeAgo(item.getDatePublish()));

            String view;
            // Only counts above 1 get the plural, so 0 and 1 both read "view".
            if (item.getViews() > 1) {
                view = AppUtils.formatCount(item.getViews()) + " views";
            } else {
                view = AppUtils.formatCount(item.getViews()) + " view";
            }
            videoViewHolder.viewsText.setText(view);
            // Video durations are in seconds, unlike the millisecond sleep time, so the seconds
            // formatter is used.
            videoViewHolder.durationText.setText(DurationFormatter.formatDurationSeconds(item.getDuration()));

            // Picasso shows the placeholder while loading and the same image on error; an empty or
            // null URL skips loading and sets that image as the background.
            if (!TextUtils.isEmpty(item.getImage())) {
                Picasso.with(activity).load(item.getImage()).error(R.drawable.thumb_no_fill_image)
                        .placeholder(R.drawable.thumb_no_fill_image).into(videoViewHolder.thumb);
            } else {
                videoViewHolder.thumb.setBackgroundResource(R.drawable.thumb_no_fill_image);
            }

        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView nameText;
        TextView authorText;
        TextView viewsText;
        TextView durationText;
        TextView dateText;
        CardView cardView;
        View thumbContainer;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            thumbContainer = itemView.findViewById(R.id.view_thumb);
            // The thumbnail keeps a 16:9 ratio: a width of 417 px gives a height of 417 * 9 / 16 =
            // 234 px after integer division.
            thumbContainer.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth * 9 / 16));

            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            authorText = (TextView) itemView.findViewById(R.id.txt_author);
            viewsText = (TextView) itemView.findViewById(R.id.txt_view);
            durationText = (TextView) itemView.findViewById(R.id.txt_duration);

            dateText=(TextView)itemView.findViewById(R.id.txt_date);

            cardView = (CardView) itemView.findViewById(R.id.cardview);
            cardView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                    // detached from the data, and that value is passed on unchanged.
                    int position = getAdapterPosition();

                    // The listener is optional; clicks are ignored until setOnItemClickListener
                    // supplies one.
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

            progressBar= (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
