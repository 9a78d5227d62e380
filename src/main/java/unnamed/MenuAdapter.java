/*
 * Shows a fixed side menu of seven entries in a RecyclerView and reports taps to one listener.
 * Entry i takes its label from titles[i] and its drawable from icons[i]. onCreateViewHolder makes
 * holders, onBindViewHolder fills them by position, and each holder's click handler passes the
 * tapped position to the listener.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.moviestube.R;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    MenuItemClickListener listener;
    /**
     * Kept in step with icons by index. getItemCount uses this length, so icons needs at least as
     * many entries.
     */
    String[] titles = new String[]{"History", "Sleep time", "Floating size", "Rate app", "Share app", "Feedback", "About"};
    int[] icons = new int[]{
            R.drawable.ic_history,
            R.drawable.ic_sleep_times,
            R.drawable.ic_floating_size,
            R.drawable.ic_review,
            R.drawable.ic_share,
            R.drawable.ic_report,
            R.drawable.ic_about
    };
    private int selectedIndex = -1;
    private Activity activity;

    public MenuAdapter(Activity a) {
        this.activity = a;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever builds MenuViewHolder.
        MenuViewHolder viewHolder = (MenuViewHolder) holder;
        viewHolder.title.setText(titles[position]);
        viewHolder.icon.setImageResource(icons[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params apply.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_left_adapter, viewGroup, false);
        return new MenuViewHolder(view);
    }

    public void setListener(MenuItemClickListener listener) {
        // The holders read this field on each click, so a listener set after rows exist still gets
        // their taps.
        this.listener = listener;
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView title;

        public MenuViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root);
            icon = view.findViewById(R.id.image);
            title = view.findViewById(R.id.txt_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it stays right after items move. It
                    // can be RecyclerView.NO_POSITION (-1) while a layout change is pending, and
                    // that value is passed on unchanged.
                    int position = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    public interface MenuItemClickListener {
        void onItemClick(View v, int position);
    }

}
