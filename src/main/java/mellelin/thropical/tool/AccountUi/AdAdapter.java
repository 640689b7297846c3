/*
 * Binds a list of AppInfo entries to RecyclerView rows, each showing a name and an icon loaded
 * with Glide. Tapping either the get-apk area or the whole row reads the entry at the holder's
 * current adapter position and opens its link with an ACTION_VIEW intent. If no activity can
 * handle that intent, a toast is shown instead.
 */
package mellelin.thropical.tool.AccountUi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import mellelin.thropical.tool.R;

import java.util.ArrayList;

public class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdViewHolder> {
    LayoutInflater inflater;
    Context context;
    /**
     * The constructor replaces this with the caller's list. Java assignment keeps the reference
     * rather than a copy, so the adapter reads whatever that list holds later.
     */
    ArrayList<AppInfo> apps=new ArrayList<>();

    @Override
    public int getItemCount() {
        return  apps.size();
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        holder.nameView.setText(apps.get(position).getName());
        // The placeholder shows while the icon loads, and centerCrop scales the image to fill the
        // view.
        Glide.with(context).asDrawable().load(apps.get(position).getIcon()).centerCrop()
                .placeholder(R.drawable.icon128).into(holder.logoView);
    }

    public AdAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps=apps;
        // The inflater is built once from the context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.thropical_ad_items, parent, false);
        return new AdViewHolder(view);
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView nameView;
        LinearLayout getApkLayout,appLayout;



        public AdViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.applogo);
            nameView = itemView.findViewById(R.id.appname);
            getApkLayout = itemView.findViewById(R.id.getapk);
            appLayout =itemView.findViewById(R.id.ll_app) ;


            // A TextView must be selected for marquee scrolling to run, if the row layout enables
            // it.
            nameView.setSelected(true);

            getApkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position is read at click time rather than captured at bind time, so
                        // a recycled holder opens the entry it currently shows.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAdAdapter().apps.get(getAdapterPosition()).getLink())));
                    } catch (android.content.ActivityNotFoundException e){
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG ).show();

                    }

                }
            });

            appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getAdAdapter().apps.get(getAdapterPosition()).getLink())));
                    } catch (android.content.ActivityNotFoundException e){
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG ).show();

                    }
                }
            });

        }

        /**
         * Gives the anonymous listeners a named path to the outer adapter and its list.
         */
        final AdAdapter getAdAdapter(){return AdAdapter.this;}
    }
}
