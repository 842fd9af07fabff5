/*
 * Hosts the faction list and, in layouts that include it, the faction detail fragment beside it.
 * selectFaction takes a tapped list row and splits its tag into key, name and campaign prefix. It
 * then either updates the detail fragment in place or opens FactionActivity when no detail
 * fragment is present. The last selection is kept in fields so onFactionRequest can hand it to a
 * detail fragment as it attaches.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.Locale;

public class FactionsActivity extends Activity implements FactionViewFragment.FactionRequestListener {

    /**
     * These values come from the most recent selection. Until a row is tapped, onFactionRequest
     * returns empty strings.
     */
    private String faction = "", factionName = "", campaignPrefix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The language is applied before setContentView so that the list and its headers inflate
        // with localized strings.
        String lang = DataSource.getInstance(this).getLocale();

        Locale loc = new Locale(lang);
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_factions);
    }

    public void selectFaction(View v) {

        String tag = String.valueOf(v.getTag());

        // The tag is expected as key|name|prefix. An empty tag does nothing.
        if (!tag.equals("")) {

            // The pipe is escaped because split takes a regular expression. For example,
            // "k|Name|att_" gives three elements.
            String[] data = tag.split("\\|");

            faction         = data[0];
            factionName     = data[1];
            campaignPrefix  = data[2];

            FactionViewFragment factionFrag = (FactionViewFragment)
                    getFragmentManager().findFragmentById(R.id.faction_data_fragment);

            // A null fragment means this layout has no detail pane, so the selection opens its own
            // screen.
            if (factionFrag == null) {

                Intent intent = new Intent(this, FactionActivity.class);
                intent.putExtra("faction", faction);
                intent.putExtra("factionName", factionName);
                intent.putExtra("campaignPrefix", campaignPrefix);
                startActivity(intent);
            } else {

                this.setTitle(factionName);
                // The same split array is passed on, and the fragment reads indexes 0 to 2 from
                // it.
                factionFrag.setFaction(data);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_factions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true, and other ids go to the superclass. This menu offers no
        // faction-list item.
        boolean ret = true;

        int id = item.getItemId();

        if (id == R.id.action_comparison) {
            Intent intent = new Intent(this, UnitComparisonActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_mercenaries) {
            Intent mercIntent = new Intent(this, UnitListActivity.class);
            mercIntent.putExtra("faction", "");
            mercIntent.putExtra("factionName", getResources().getString(R.string.mercenary_title));
            startActivity(mercIntent);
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
