/*
 * Builds the start screen: it reads three parallel string arrays from resources, zips them index
 * by index into AccountUi.AppInfo entries for a vertical RecyclerView, and wires the start button
 * to open MainActivity. Nothing loads asynchronously; the list is complete before the adapter is
 * set.
 */
package mellelin.thropical.tool.AccountUi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mellelin.thropical.tool.Activity.MainActivity;
import mellelin.thropical.tool.R;

import java.util.ArrayList;

/**
 * Start screen: the list of apps from res/values and a start button that opens the home screen.
 */
public class ThropicalStart extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thropical_start);

        String[] names = getResources().getStringArray(R.array.ad_app_names);
        String[] icons = getResources().getStringArray(R.array.ad_app_icons);
        String[] links = getResources().getStringArray(R.array.ad_app_links);
        ArrayList<AppInfo> apps = new ArrayList<>();
        // names sets the count, so icons and links need at least as many items or this throws
        // ArrayIndexOutOfBoundsException; extra icons or links are ignored.
        for (int i = 0; i < names.length; i++) {
            apps.add(new AppInfo(names[i], icons[i], links[i]));
        }
        RecyclerView recyclerView = findViewById(R.id.rv_ad_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdAdapter(this, apps));

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays on the back stack, since it is not finished here.
                startActivity(new Intent(ThropicalStart.this, MainActivity.class));
            }
        });
    }
}
