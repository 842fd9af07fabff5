/*
 * Shows one building of one faction. onCreate applies the locale saved in DataSource to the
 * resources before inflating the layout, and reads the "key" and "faction" extras. onStart passes
 * them to the embedded fragment. The fragment's callbacks set the title or open unit, building or
 * tech screens for the same faction, and the menu opens the app's other screens.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;

public class BuildingViewActivity extends Activity
        implements BuildingViewFragment.BuildingRequestListener {

    /**
     * Building key from the "key" extra; if the extra is absent, getStringExtra gives null.
     */
    private String building = "";
    private String faction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String locale = DataSource.getInstance(this).getLocale();
        Locale loc = new Locale(locale);
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        // Runs before setContentView so the layout's strings resolve in the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_building);

        Intent intent = getIntent();
        building = intent.getStringExtra("key");
        faction = intent.getStringExtra("faction");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the fragment reloads its data when this screen comes back into
        // view.
        BuildingViewFragment frag = (BuildingViewFragment) getFragmentManager().findFragmentById(R.id.building_view_fragment);
        frag.loadData(faction, building);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_building, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;
        int id = item.getItemId();
        if (id == R.id.action_faction_list) {
            Intent intent = new Intent(this, FactionsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_mercenaries) {
            Intent intent = new Intent(this, UnitListActivity.class);
            intent.putExtra("faction", "");
            intent.putExtra("factionName", getResources().getString(R.string.mercenary_title));
            startActivity(intent);
        } else if (id == R.id.action_comparison) {
            Intent intent = new Intent(this, UnitComparisonActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else {
            // Unmatched items go to the platform's default handling and its result is returned.
            toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    @Override
    public void onBuildingLoad(String title) {
        this.setTitle(title);
    }

    @Override
    public void onUnitSelected(String unit) {
        Intent intent = new Intent(this, UnitViewActivity.class);
        intent.putExtra("key", unit);
        intent.putExtra("faction", faction);
        startActivity(intent);
    }

    /**
     * Opens another instance of this activity stacked on top, with the same faction.
     */
    @Override
    public void onBuildingSelected(String building) {
        Intent intent = new Intent(this, BuildingViewActivity.class);
        intent.putExtra("key", building);
        intent.putExtra("faction", faction);
        startActivity(intent);
    }

    @Override
    public void onTechSelected(String tech) {
        Intent intent = new Intent(this, TechViewActivity.class);
        intent.putExtra("key", tech);
        intent.putExtra("faction", faction);
        startActivity(intent);
    }
}
