/*
 * Shows one faction's details on a full page. It applies the stored language, reads the faction
 * key, display name and campaign prefix from the launching intent, and hands them to the embedded
 * FactionViewFragment. The fragment can pull the values through onFactionRequest, and onStart
 * pushes them with setFaction, which also starts the load. The options menu opens other screens of
 * the app.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;

public class FactionActivity extends Activity implements FactionViewFragment.FactionRequestListener {

    /**
     * These start as empty strings, and onCreate replaces them with the intent extras. An extra
     * that is missing leaves the field null.
     */
    private String faction = "", factionName = "", campaignPrefix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The language stored by DataSource is applied before setContentView so that the layout's
        // string resources resolve in that language.
        String lang = DataSource.getInstance(this).getLocale();

        Locale loc = new Locale(lang);
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_faction);

        // The extras are read only after setContentView, which is why onStart pushes them to the
        // fragment again rather than relying on what the fragment got while the layout inflated.
        Intent intent    = getIntent();
        factionName      = intent.getStringExtra("factionName");
        faction          = intent.getStringExtra("faction");
        campaignPrefix   = intent.getStringExtra("campaignPrefix");
    }

    @Override
    protected void onStart() {

        super.onStart();

        // The lookup is done in onStart because setFaction calls the fragment's getView(), which
        // needs the fragment's view to exist.
        FactionViewFragment factionFrag = (FactionViewFragment)
                getFragmentManager().findFragmentById(R.id.faction_data_fragment);

        // The order is fixed: index 0 is the key, 1 the display name and 2 the campaign prefix,
        // matching what setFaction reads.
        String[] data = {faction, factionName, campaignPrefix};
        factionFrag.setFaction(data);

        this.setTitle(factionName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_faction, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true, and any other id falls through to the superclass.
        boolean ret = true;

        int id = item.getItemId();
        if (id == R.id.action_faction_list) {
            Intent intent = new Intent(this, FactionsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_mercenaries) {
            Intent mercIntent = new Intent(this, UnitListActivity.class);
            // An empty faction key together with the mercenary title makes the unit list show
            // mercenaries.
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
    public String[] onFactionRequest() {

        String[] data = {faction, factionName, campaignPrefix};

        return data;
    }
}
