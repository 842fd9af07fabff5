/*
 * Hosts a faction's building list, an optional building detail pane and a banner fragment.
 * onCreate applies the locale stored in DataSource, inflates the layout and reads the faction, its
 * display name, the campaign prefix and an optional building key from the intent. onStart loads
 * the list once and, when the detail pane exists, opens the starting building. The selection
 * callbacks fill the pane when it is present and start a separate activity when it is absent.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Locale;

public class BuildingListActivity extends Activity
        implements BuildingViewFragment.BuildingRequestListener, BuildingListFragment.BuildingListListener
{
    /**
     * building keeps its empty default unless the intent carries a key; onStart treats empty as no
     * starting building.
     */
    private String faction = "", factionName = "", building = "", campaignPrefix = "";
    /**
     * Set true after the first onStart, so a restart does not reload the starting building over
     * one chosen since.
     */
    private Boolean init = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String locale = DataSource.getInstance(this).getLocale();
        Locale loc = new Locale(locale);

        // The locale becomes the default and is applied to the base resources before
        // setContentView, so the layout and strings inflate in the stored language instead of the
        // device's.
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_building_list);

        // The banner fragment adds the ad under the list; a re-created activity restores it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(new BannerFragment(), "banner").commit();
        }

        Intent intent = getIntent();
        faction = intent.getStringExtra("faction");
        factionName = intent.getStringExtra("factionName");
        campaignPrefix = intent.getStringExtra("campaignPrefix");
        if (intent.getStringExtra("key") != null) {
            building = intent.getStringExtra("key");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        setTitle(factionName);

        BuildingListFragment fragBuilding = (BuildingListFragment) getFragmentManager().findFragmentById(R.id.building_list_fragment);
        // The list loads only once, so returning to the activity keeps the existing list and does
        // not rerun its query.
        if (!fragBuilding.isLoaded()) {
            fragBuilding.LoadData(faction, campaignPrefix);
        }

        BuildingViewFragment frag = (BuildingViewFragment) getFragmentManager().findFragmentById(R.id.building_view_fragment);
        // A non-null detail fragment means the two-pane layout is in use; on a single pane no
        // starting building is shown here.
        if ( frag != null && !building.equals("") && init == false ) {
            frag.loadData(faction, building);
        }

        init = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_building_list, menu);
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
                // Unhandled ids go to the framework, and its result is returned.
                menuSelected = super.onOptionsItemSelected(item);
        }
        return menuSelected;
    }

    @Override
    public void onBuildingLoad(String title) {
        // The title view may be absent from the current layout, in which case the title is
        // dropped.
        TextView titleView = (TextView) findViewById(R.id.building_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onUnitSelected(String unit) {
        // With no detail pane the unit opens in its own view activity; with one, the unit list
        // opens with the unit key, faction and faction name.
        BuildingViewFragment frag = (BuildingViewFragment) getFragmentManager().findFragmentById(R.id.building_view_fragment);
        if ( frag == null ) {
            Intent intent = new Intent(this, UnitViewActivity.class);
            intent.putExtra("key", unit);
            intent.putExtra("faction", faction);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, UnitListActivity.class);
            intent.putExtra("key", unit);
            intent.putExtra("faction", faction);
            intent.putExtra("factionName", factionName);
            startActivity(intent);
        }
    }

    @Override
    public void onBuildingSelected(String building) {
        BuildingViewFragment frag = (BuildingViewFragment) getFragmentManager().findFragmentById(R.id.building_view_fragment);
        if ( frag == null ) {
            Intent intent = new Intent(this, BuildingViewActivity.class);
            intent.putExtra("key", building);
            intent.putExtra("faction", faction);
            startActivity(intent);
        } else {
            // In the two-pane layout the building replaces the pane's content instead of starting
            // a new activity.
            frag.loadData(faction, building);
        }
    }

    @Override
    public void onTechSelected(String tech) {
        // Same pane check as onUnitSelected: a single pane opens the technology view, two panes
        // open the technology list keyed on the chosen tech.
        BuildingViewFragment frag = (BuildingViewFragment) getFragmentManager().findFragmentById(R.id.building_view_fragment);
        if ( frag == null ) {
            Intent intent = new Intent(this, TechViewActivity.class);
            intent.putExtra("key", tech);
            intent.putExtra("faction", faction);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, TechnologyListActivity.class);
            intent.putExtra("key", tech);
            intent.putExtra("faction", faction);
            intent.putExtra("factionName", factionName);
            startActivity(intent);
        }
    }
}
