/*
 * Shows the planner presets of one faction. Where the layout also holds a building planner
 * fragment, the chosen preset loads beside the list. The faction key and name come from the
 * launching intent and reach PlannerPresetFragment in onStart. onPresetSelected either opens
 * BuildingPlannerActivity with the preset key or reads the preset's fertility and horde from
 * DataSource and loads the planner fragment directly. Building requests from the planner open the
 * building list.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Locale;

public class PlannerPresetActivity extends Activity implements PlannerPresetFragment.PlannerPresetListener, BuildingPlannerFragment.BuildingViewListener {

    /**
     * Both values are read from the launching intent in onCreate, and they are null if the extra
     * is missing.
     */
    private String faction = "", factionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The language is applied before setContentView so that the inflated fragments use the
        // stored language.
        String lang = DataSource.getInstance(this).getLocale();

        Locale loc = new Locale(lang);
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_planner_preset);

        Intent intent   = getIntent();
        faction         = intent.getStringExtra("faction");
        factionName     = intent.getStringExtra("factionName");
    }

    @Override
    protected void onStart() {

        super.onStart();

        this.setTitle(factionName);

        PlannerPresetFragment fragPreset = (PlannerPresetFragment)
                getFragmentManager().findFragmentById(R.id.planner_preset_fragment);

        // LoadData runs on every start, so the preset list reloads when the user returns to this
        // screen.
        fragPreset.LoadData(faction, factionName);

        // The planner pane stays hidden until a preset is chosen. The null check covers layouts
        // without that pane.
        LinearLayout layoutPlanner = (LinearLayout) findViewById(R.id.planner_layout);
        if (layoutPlanner != null) {
            layoutPlanner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_planner_preset, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;

        int id = item.getItemId();
        if (id == R.id.action_faction_list) {
            Intent intent = new Intent(this, FactionsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_mercenaries) {
            Intent mercIntent = new Intent(this, UnitListActivity.class);
            mercIntent.putExtra("faction", "");
            mercIntent.putExtra("factionName", getResources().getString(R.string.mercenary_title));
            startActivity(mercIntent);
        } else if (id == R.id.action_comparison) {
            Intent intent = new Intent(this, UnitComparisonActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onPresetSelected(int key) {

        BuildingPlannerFragment fragPlanner = (BuildingPlannerFragment)
                getFragmentManager().findFragmentById(R.id.planner_fragment);

        // Without a planner pane, the separate planner screen receives only the preset key.
        if (fragPlanner == null) {

            Intent intent = new Intent(this, BuildingPlannerActivity.class);
            intent.putExtra("key", key);
            startActivity(intent);
        } else {

            // The preset values arrive as strings. Fertility and horde must be numeric, for
            // example "3" becomes 3, because parseInt throws otherwise.
            HashMap<String, String> presetData = DataSource.getInstance(this).getPreset(key);

            fragPlanner.LoadData(faction, key, Integer.parseInt(presetData.get("fertility")), Integer.parseInt(presetData.get("horde")));

            // This reveals the pane that onStart hid, once it holds data.
            findViewById(R.id.planner_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBuildingShow(String faction, String key, String factionName) {

        // The faction values passed here come from the planner fragment's call rather than from
        // this activity's fields.
        Intent intent = new Intent(this, BuildingListActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("faction", faction);
        intent.putExtra("factionName", factionName);
        startActivity(intent);
    }
}
