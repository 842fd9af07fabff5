/*
 * Hosts the technology list fragment and, on layouts that include it, the technology detail
 * fragment. onCreate applies the stored locale before inflating, then reads the faction, faction
 * name and optional technology key from the launching intent. onStart fills the list once and
 * loads the intent's technology into the detail pane on the first start only. As the listener for
 * both fragments, it either opens a separate activity for a selection when there is no detail
 * pane, or keeps the user in this two-pane screen.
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

public class TechnologyListActivity extends Activity implements TechListFragment.TechListListener, TechViewFragment.TechRequestListener {

	private String faction = "";
    private String factionName = "";
	private String tech = "";
	/**
	 * Becomes true at the end of the first onStart, so the intent's key is not reloaded into the
	 * detail pane each time the activity returns to the foreground.
	 */
	private Boolean init = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Runs before setContentView so that strings inflated into the layout use the chosen
        // locale.
        String locale = DataSource.getInstance(this).getLocale();
        Locale loc = new Locale(locale);
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.activity_technology_list);
		
		// Get initial Data
		Intent intent = getIntent();
		faction = intent.getStringExtra("faction");
		factionName = intent.getStringExtra("factionName");
		// When no key is supplied, tech stays "", and onStart skips the detail load.
		if(intent.getStringExtra("key") != null)
			tech = intent.getStringExtra("key");
		
	}
	@Override
	protected void onStart() {
		super.onStart();

		setTitle(factionName);

		TechListFragment fragTech = (TechListFragment) getFragmentManager().findFragmentById(R.id.tech_list_fragment);
		// The isLoaded check keeps every onStart from re-querying the list.
		if(!fragTech.isLoaded())
			fragTech.LoadData(faction);


		TechViewFragment frag = (TechViewFragment) getFragmentManager().findFragmentById(R.id.tech_view_fragment);
		// A null fragment means the current layout has no detail pane.
		if(frag != null){
			if(!tech.equals("") && !init){
				frag.loadData(faction, tech);
			}
		}
		init = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_technology_list, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    boolean result = true;
	    
	    // Handle item selection
	    int id = item.getItemId();
		// Each menu item starts its own activity; the mercenaries screen gets an empty faction and
		// a fixed title.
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
		else if (id == R.id.action_settings) 
		{
			Intent intent = new Intent(this, SettingsActivity.class);
		    startActivity(intent);
		}
	    else 
	        result = super.onOptionsItemSelected(item);
	    
	    return result;
	}

	public void onTechLoad(String name){
        TextView title = (TextView) findViewById(R.id.tech_title);
        // The title view may be absent from the current layout, so the null check guards
        // single-pane use.
        if(title!=null)
            title.setText(name);
    }

	// Manage Clicks
	public void onUnitSelected(String key) {
		TechViewFragment frag = (TechViewFragment) 
				getFragmentManager().findFragmentById(R.id.tech_view_fragment);
		// Without a detail pane, the unit opens directly in UnitViewActivity. With one,
		// UnitListActivity is launched with the key and faction name instead.
		if(frag==null){
			Intent intent = new Intent(this, UnitViewActivity.class);
			intent.putExtra("key", key);
			intent.putExtra("faction", faction);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, UnitListActivity.class);
			intent.putExtra("key", key);
			intent.putExtra("faction", faction);
			intent.putExtra("factionName", factionName);
			startActivity(intent);
		}
	}
	public void onBuildingSelected(String key) {
		TechViewFragment frag = (TechViewFragment) 
				getFragmentManager().findFragmentById(R.id.tech_view_fragment);
		// Same split as for units, with BuildingViewActivity for single pane and
		// BuildingListActivity for two pane.
		if(frag==null){
			Intent intent = new Intent(this, BuildingViewActivity.class);
			intent.putExtra("key", key);
			intent.putExtra("faction", faction);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, BuildingListActivity.class);
			intent.putExtra("key", key);
			intent.putExtra("faction", faction);
			intent.putExtra("factionName", factionName);
			startActivity(intent);
		}
	}
	public void onTechSelected(String key) {
		TechViewFragment frag = (TechViewFragment) 
				getFragmentManager().findFragmentById(R.id.tech_view_fragment);
		// Technologies are the only selection that a visible detail pane handles in place, by
		// reloading that fragment.
		if(frag==null){
			Intent intent = new Intent(this, TechViewActivity.class);
			intent.putExtra("key", key);
			intent.putExtra("faction", faction);
			startActivity(intent);
		}else{
			frag.loadData(faction, key);
		}
	}
	
}
