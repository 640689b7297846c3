/*
 * Binds a list of model.AppInfo to RecyclerView rows, each inflated from app_list_item with an
 * icon and a label, and reports taps by row position through ItemClickListener. The adapter stores
 * the caller's list reference rather than a copy, so callers change that list and then call
 * refresh to redraw.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mellelin.thropical.tool.R;

import java.util.List;

import listener.ItemClickListener;
import model.AppInfo;

/**
 * Shows the given list, one row per app with its icon and label. A tap on a row hands its
 * position to the listener.
 */
public class AppListAdapter2 extends RecyclerView.Adapter<AppListAdapter2.AppViewHolder> {
    private final LayoutInflater inflater;
    /**
     * The caller's list, read on every bind; changes to it show only after refresh or another
     * notify call.
     */
    private final List<AppInfo> apps;
    private final ItemClickListener listener;

    public AppListAdapter2(Context context, List<AppInfo> apps, ItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
        this.listener = listener;
    }

    /**
     * Shows the list's current contents.
     */
    public void refresh() {
        // Redraws every row, since the adapter keeps no record of which entries changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        return new AppViewHolder(inflater.inflate(R.layout.app_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.iconView.setImageDrawable(apps.get(position).getIcon());
        holder.labelView.setText(apps.get(position).getLabel());
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView labelView;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            labelView = itemView.findViewById(R.id.app_label);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at tap time, so it matches the list after any
                    // moves; it can be RecyclerView.NO_POSITION while a data change is pending,
                    // and it is passed on unchanged.
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
