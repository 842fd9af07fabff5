/*
 * Lets the user pick the app language from a fixed list of nine locale codes shown in a spinner.
 * OK stores the chosen code through DataSource and opens FactionsActivity. On every start, refresh
 * reads the stored code and applies it as the default locale and to the resources. It then
 * re-inflates the layout in that language and rebinds the spinner and the button. The options menu
 * links to the faction list, mercenaries and comparison screens.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends Activity {
	private String locale = "en";
	/**
	 * Spinner positions index this list in both directions, so the spinner's entries must be in
	 * the same order: cs, de, en, es, fr, it, pl, ru, tr.
	 */
	private ArrayList<String> localeList;
	private Spinner spinner;
	private ArrayAdapter<String> localeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		localeList = new ArrayList<String>();
		localeList.add( "cs" );
		localeList.add( "de" );
		localeList.add( "en" );
		localeList.add( "es" );
		localeList.add( "fr" );
		localeList.add( "it" );
		localeList.add( "pl" );
		localeList.add( "ru" );
		localeList.add( "tr" );	
		
	}
	protected void clickOK( View v) {
		// The selected position maps to a code, e.g. position 2 stores "en".
		DataSource.getInstance(this).setLocale( localeList.get(spinner.getSelectedItemPosition() ));
		Intent i1 = new Intent(SettingsActivity.this, FactionsActivity.class);
		startActivity(i1);
	}
	protected void refresh() {
		locale = DataSource.getInstance(this).getLocale();
		Locale loc = new Locale(locale);
		Locale.setDefault(loc);
		Configuration config = new Configuration();
		config.locale = loc;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		
		// The layout is inflated again after updateConfiguration so its strings use the new
		// locale; the spinner and button are then looked up afresh because the earlier views are
		// replaced.
		setContentView(R.layout.activity_settings);
		spinner = (Spinner)findViewById(R.id.locale_spinner);
		
		// A stored "fr" selects position 4.
		spinner.setSelection(localeList.indexOf(locale));
		
		Button okButton = (Button)findViewById(R.id.locale_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickOK(v);
			}
		});
		
	}
	@Override
	protected void onStart() {
		super.onStart();	
		// Runs on every start, so returning to this screen shows the currently stored language.
		refresh();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_faction_list) {
			Intent i1 = new Intent(SettingsActivity.this, FactionsActivity.class);
			startActivity(i1);
			return true;
		}	
		else if (id == R.id.action_mercenaries) {
			Intent i = new Intent(this, UnitListActivity.class);
			// An empty faction key, with the mercenary title as the name, opens the unit list for
			// mercenaries.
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
		return super.onOptionsItemSelected(item);
	}
}
