/*
 * Shows a single technology in TechViewFragment. It applies the stored locale, reads the "key" and
 * "faction" extras, and asks the fragment to load them on each start. As the fragment's listener
 * it sets the title, and it opens unit, building or technology views that carry the same faction.
 * Opening another technology therefore stacks a new instance of this activity.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;

public class TechViewActivity extends Activity implements TechViewFragment.TechRequestListener {
	/**
	 * Both fields come from intent extras and are null if an extra is absent.
	 */
	private String technology = "";
	private String faction = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView so the layout inflates with localized
		// resources.
		String locale = DataSource.getInstance(this).getLocale();
		Locale loc = new Locale(locale);
		Locale.setDefault(loc);
		Configuration config = new Configuration();
		config.locale = loc;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		setContentView(R.layout.activity_tech_viewactivity);
		Intent i = getIntent();
		technology = i.getStringExtra("key");
		faction = i.getStringExtra("faction");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The fragment is found by its id in activity_tech_viewactivity.
		TechViewFragment frag = (TechViewFragment)getFragmentManager().findFragmentById(R.id.tech_view_fragment);
		// Loading in onStart repeats the load each time the activity returns to the foreground.
		frag.loadData(faction, technology);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tech_viewactivity, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_faction_list) {
			Intent i1 = new Intent(TechViewActivity.this, FactionsActivity.class);
			startActivity(i1);
			return true;
		}
		else if (id == R.id.action_mercenaries) {
			Intent i = new Intent(this, UnitListActivity.class);
			i.putExtra("faction", "" );
			i.putExtra("factionName",getResources().getString(R.string.mercenary_title));
			startActivity(i);
			return true;
		}
		else if (id == R.id.action_comparison ) {
			Intent i = new Intent(this, UnitComparisonActivity.class);
			startActivity(i);
			return true;
		}
		else if (id == R.id.action_settings ) {
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onTechLoad(String title) {
		// Called by the fragment once the technology is loaded, so the title shows its name.
		setTitle(title);
	}

	@Override
	public void onUnitSelected(String key) {
		Intent i = new Intent(this, UnitViewActivity.class);
		i.putExtra("key", key );
		// The current faction is forwarded so the next view keeps the same faction.
		i.putExtra("faction", faction );
				
		startActivity(i);
	}
	@Override
	public void onBuildingSelected(String key) {
		Intent i = new Intent(this, BuildingViewActivity.class);
		i.putExtra("key", key );
		i.putExtra("faction", faction );
				
		startActivity(i);
	}
	@Override
	public void onTechSelected(String key) {
		// Starts a new instance of this same activity for the selected technology.
		Intent i = new Intent(this, TechViewActivity.class);
		i.putExtra("key", key );
		i.putExtra("faction", faction );
				
		startActivity(i);
	}
	
}
