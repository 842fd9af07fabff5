/*
 * Shows a single unit through UnitViewFragment and is the navigation hub for its action bar. The
 * unit and faction keys come from the launching intent in onCreate and are handed to the fragment
 * on every onStart. Selection callbacks from the fragment open the matching unit, building or tech
 * screen and pass the current faction along. Before inflating its layout, the activity applies the
 * locale stored in DataSource.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Locale;

public class UnitViewActivity extends Activity implements UnitViewFragment.UnitRequestListener {
    private String unit = "";
    private String faction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before setContentView so the layout inflates its strings in the stored
        // language.
        String locale = DataSource.getInstance(this).getLocale();
        Locale loc = new Locale(locale);
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_unit_view);

        Intent intent = getIntent();
        // Either extra may be null if the launching intent did not set it.
        unit = intent.getStringExtra("key");
        faction = intent.getStringExtra("faction");
    }

    protected void onStart() {
        super.onStart();

        // Runs on every start, not only the first, so the fragment reloads each time the activity
        // becomes visible again.
        UnitViewFragment unitFrag = (UnitViewFragment) getFragmentManager().findFragmentById(R.id.unit_view_fragment);
        unitFrag.loadData(faction, unit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_unit_view, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;

        if (id == R.id.action_faction_list) {
            Intent intent = new Intent(this, FactionsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_mercenaries) {
            Intent intent = new Intent(this, UnitListActivity.class);
            // An empty faction key is the value UnitListFragment treats as a request for the
            // mercenary list.
            intent.putExtra("faction", "");
            intent.putExtra("factionName", getResources().getString(R.string.mercenary_title));
            startActivity(intent);
        } else if (id == R.id.action_comparison) {
            Intent intent = new Intent(this, UnitComparisonActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_add_unit) {
            // When addToCompare succeeds, the comparison screen opens at once. When it returns
            // false, the user only sees the maximum-units message and stays on this screen.
            if (DataSource.getInstance(this).addToCompare(unit)) {
                Intent intent = new Intent(this, UnitComparisonActivity.class);
                startActivity(intent);
            } else {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.unit_comparison_unit_maximum), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else {
            // Items not handled here fall through to the default handling, so result reflects
            // whether the superclass consumed them.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void onUnitLoad(String title) {
        this.setTitle(title);
    }

    /**
     * Opens another instance of this activity for the chosen unit and keeps the same faction.
     */
    public void onUnitSelected(String unit) {
        Intent intent = new Intent(this, UnitViewActivity.class);
        intent.putExtra("key", unit);
        intent.putExtra("faction", faction);
        startActivity(intent);
    }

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
