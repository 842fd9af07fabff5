/*
 * Lists the units of one faction, passed in the "faction" extra, with an empty faction used for
 * mercenaries. It also lets the current unit be added to the comparison. The list fragment is
 * always present. The detail fragment exists only in some layouts: when it is there, selections
 * load into it and the unit field tracks the unit on show. Otherwise, selections open separate
 * activities. The unit field is also what the add-to-comparison menu action reads, and init makes
 * sure a unit passed in the "key" extra is loaded into the detail pane only on the first start.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class UnitListActivity extends Activity implements UnitViewFragment.UnitRequestListener, UnitListFragment.UnitListListener
{
    /**
     * Faction key passed to the list and detail fragments and forwarded to every activity started
     * from here.
     */
    private String faction = "";
    private String factionName = "";
    /**
     * Key of the unit shown in the detail pane. An empty string means none, which blocks adding to
     * the comparison.
     */
    private String unit = "";
    /**
     * Set to true after the first onStart, so later starts do not reload the unit from the "key"
     * extra over one the user picked since.
     */
    private Boolean init = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The locale is applied before setContentView so the layout inflates with strings in the
        // chosen language.
        super.onCreate(savedInstanceState);
        String locale = DataSource.getInstance(this).getLocale();
        Locale loc = new Locale(locale);
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_unit_list);

        Intent intent = getIntent();

        faction = intent.getStringExtra("faction");
        factionName = intent.getStringExtra("factionName");
        // The "key" extra is optional. Without it, unit stays empty until the user picks a unit in
        // the detail layout.
        if (intent.getStringExtra("key") != null)
        {
            unit = intent.getStringExtra("key");
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        setTitle(factionName);
        // The layout must contain this fragment. It is not null-checked, and isLoaded keeps the
        // list from loading again on every start.
        UnitListFragment unitFrag = (UnitListFragment) getFragmentManager().findFragmentById(R.id.unit_list_fragment);
        if (!unitFrag.isLoaded())
        {
            unitFrag.LoadData(faction);
        }

        UnitViewFragment frag = (UnitViewFragment) getFragmentManager().findFragmentById(R.id.unit_view_fragment);
        // Preloads the detail pane only when it exists, a unit key came in through the intent, and
        // this is the first start.
        if (frag != null && !unit.equals("") && !init)
        {
            frag.loadData(faction, unit);
        }

        init = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_unit_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        boolean ret = true;
        int id = item.getItemId();

        if (id == R.id.action_faction_list)
        {
            Intent intent = new Intent(this, FactionsActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_mercenaries)
        {
            Intent intent = new Intent(this, UnitListActivity.class);
            intent.putExtra("faction", "");
            intent.putExtra("factionName", getResources().getString(R.string.mercenary_title));
            startActivity(intent);
        }
        else if (id == R.id.action_comparison)
        {
            Intent intent = new Intent(this, UnitComparisonActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_add_unit)
        {
            // In the single-pane layout, onUnitSelected opens another activity and leaves unit
            // unchanged, so here it holds only a key passed in at launch.
            if (unit.equals(""))
            {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.unit_comparison_no_unit), Toast.LENGTH_SHORT);
                toast.show();
            }
            else
            {
                // A true result opens the comparison screen. A false result shows the message from
                // the unit_comparison_unit_maximum string instead.
                if (DataSource.getInstance(this).addToCompare(unit))
                {
                    Intent intent = new Intent(this, UnitComparisonActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.unit_comparison_unit_maximum), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
        else if (id == R.id.action_settings)
        {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else
        {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onUnitLoad(String title)
    {
        // The title view exists only in some layouts, so a missing view is skipped rather than
        // updated.
        TextView titleView = (TextView) findViewById(R.id.unit_title);
        if(titleView != null)
        {
            titleView.setText(title);
        }
    }

    @Override
    public void onUnitSelected(String unit)
    {
        // A missing detail fragment means the single-pane layout, so the unit opens in its own
        // activity and this.unit is left unchanged.
        UnitViewFragment frag = (UnitViewFragment) getFragmentManager().findFragmentById(R.id.unit_view_fragment);
        if (frag == null)
        {
            Intent intent = new Intent(this, UnitViewActivity.class);
            intent.putExtra("key", unit);
            intent.putExtra("faction", faction);
            startActivity(intent);
        }
        else
        {
            this.unit = unit;
            frag.loadData(faction, unit);
        }
    }

    @Override
    public void onBuildingSelected(String building)
    {
        UnitViewFragment frag = (UnitViewFragment) getFragmentManager().findFragmentById(R.id.unit_view_fragment);
        if (frag == null)
        {
            Intent intent = new Intent(this, BuildingViewActivity.class);
            intent.putExtra("key", building);
            intent.putExtra("faction", faction);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this, BuildingListActivity.class);
            intent.putExtra("key", building);
            intent.putExtra("faction", faction);
            intent.putExtra("factionName", factionName);
            startActivity(intent);
        }
    }

    @Override
    public void onTechSelected(String tech)
    {
        UnitViewFragment frag = (UnitViewFragment) getFragmentManager().findFragmentById(R.id.unit_view_fragment);
        if (frag == null)
        {
            Intent intent = new Intent(this, TechViewActivity.class);
            intent.putExtra("key", tech);
            intent.putExtra("faction", faction);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this, TechnologyListActivity.class);
            intent.putExtra("key", tech);
            intent.putExtra("faction", faction);
            intent.putExtra("factionName", factionName);
            startActivity(intent);
        }
    }
}
