/*
 * Opens a building planner preset and hands its settings to the planner fragment. onCreate applies
 * the stored locale, inflates the layout, reads the preset id from the intent and loads the
 * preset's faction, fertility, horde value and name from DataSource before passing them to the
 * fragment. Building requests from the fragment open the building view activity.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Locale;

public class BuildingPlannerActivity extends Activity
        implements BuildingPlannerFragment.BuildingViewListener {
    /**
     * Preset id from the "key" extra; 0 when the extra is missing.
     */
    private int preset=0;
    /**
     * Stays 0 when the preset's horde value is empty.
     */
    private int horde=0;
    private String faction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String locale = DataSource.getInstance(this).getLocale();
        Locale loc = new Locale(locale);

        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_building_planner);

        preset = getIntent().getIntExtra("key", 0);

        HashMap<String,String> presetData = DataSource.getInstance(this).getPreset(preset);
        faction = presetData.get("faction");
        // Fertility must be a numeric string; parseInt throws NumberFormatException otherwise,
        // with no empty-value fallback like the one for horde.
        int fertility = Integer.parseInt(presetData.get("fertility"));
        if ( !presetData.get("horde").equals("") ) {
            horde = Integer.parseInt(presetData.get("horde"));
        }
        setTitle(presetData.get("name"));

        // The fragment is found right after setContentView, so it can be loaded during onCreate.
        BuildingPlannerFragment fragPlanner = (BuildingPlannerFragment) getFragmentManager().findFragmentById(R.id.planner_fragment);
        fragPlanner.LoadData(faction, preset, fertility, horde);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_building_planner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuSelected = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_faction_list: {
                Intent intent = new Intent(this, FactionsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.action_mercenaries: {
                Intent intent = new Intent(this, UnitListActivity.class);
                intent.putExtra("faction", "");
                intent.putExtra("factionName", getResources().getString(R.string.mercenary_title));
                startActivity(intent);
                break;
            }
            case R.id.action_comparison: {
                Intent intent = new Intent(this, UnitComparisonActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.action_settings: {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
            default:
                menuSelected = super.onOptionsItemSelected(item);
        }
        return menuSelected;
    }

    @Override
    public void onBuildingShow(String faction, String building, String name) {
        // Uses the faction passed by the fragment, not the preset faction held in this activity.
        Intent intent = new Intent(this, BuildingViewActivity.class);
        intent.putExtra("key", building);
        intent.putExtra("faction", faction);
        startActivity(intent);
    }
}
