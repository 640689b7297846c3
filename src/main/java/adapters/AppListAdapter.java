/*
 * Feeds a ListView from two parallel string lists, inflating hidden_app_item rows that show a
 * label and a package name. The count comes from packageNames alone, so appLabels must hold at
 * least as many entries or getView throws IndexOutOfBoundsException.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mellelin.thropical.tool.R;

import java.util.List;

/**
 * Shows two parallel lists: row i holds appLabels[i] and packageNames[i].
 */
public class AppListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> packageNames;
    private final List<String> appLabels;

    public AppListAdapter(Context context, List<String> packageNames, List<String> appLabels) {
        this.inflater = LayoutInflater.from(context);
        this.packageNames = packageNames;
        this.appLabels = appLabels;
    }

    @Override
    public int getCount() {
        return packageNames.size();
    }

    @Override
    public Object getItem(int position) {
        return packageNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across changes to the lists.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView offers one; both text views are set on every
        // call, so no old text survives.
        View row = convertView != null ? convertView
                : inflater.inflate(R.layout.hidden_app_item, parent, false);
        ((TextView) row.findViewById(R.id.app_label)).setText(appLabels.get(position));
        ((TextView) row.findViewById(R.id.app_package)).setText(packageNames.get(position));
        return row;
    }
}
