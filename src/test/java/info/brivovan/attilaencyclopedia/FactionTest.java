/*
 * Checks the faction-facing screens: the campaign spinner on the faction list, one faction's
 * details and its four links, the stored language choice, and the options menus. Spinners, menus
 * and lists are read as newline-joined text, so order is checked along with content. Each intent
 * is checked through AppHost.started, which consumes the started intent so the next check sees a
 * fresh one.
 */
package info.brivovan.attilaencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class FactionTest extends AppHost {

    /**
     * One line per spinner item, using each adapter item's string form.
     */
    private static String items(Spinner spinner) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            all.append(spinner.getAdapter().getItem(i)).append('\n');
        }
        return all.toString();
    }

    /**
     * Fills a RoboMenu by calling onCreateOptionsMenu directly, so titles come out in inflation
     * order without a menu being shown.
     */
    private static String menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            all.append(menu.getItem(i).getTitle()).append('\n');
        }
        return all.toString();
    }

    @Test
    public void campaignSpinnerSwitchesTheFactionListGroupedByPlayability() {
        FactionsActivity factions = open(FactionsActivity.class);
        Spinner spinner = factions.findViewById(R.id.campaign_spinner);
        ExpandableListView list = factions.findViewById(R.id.faction_list);

        assertEquals("Grand campaign\nBelisarius campaign\nCharlemagne campaign\n", items(spinner));
        // Playable factions come first, then non-playable. Within each group the rows are in
        // alphabetical order of the shown names.
        assertEquals("[Playable factions]\n  Eastern Roman Empire\n  Franks\n  Huns\n  Western Roman Empire\n"
                + "[Non-playable factions]\n  Burgundians\n  Western Roman Rebels\n", rows(list));
        spinner.setSelection(2);
        // Changing the selection reloads the list in the background, so settle must run before
        // rows are read.
        settle();
        assertEquals("[Playable factions]\n  Frankish Kingdom\n  Saxons\n[Non-playable factions]\n  Lombards\n", rows(list));
        spinner.setSelection(1);
        settle();
        assertEquals("[Playable factions]\n  Romaioi\n  Vandals\n[Non-playable factions]\n  Moors\n", rows(list));
    }

    @Test
    public void tappedFactionShowsGroupPartyEdictsAndItsFourLinks() {
        FactionsActivity factions = open(FactionsActivity.class);
        clickRow((ExpandableListView) factions.findViewById(R.id.faction_list), "Western Roman Empire");
        FactionActivity faction = follow(factions, FactionActivity.class);

        assertEquals("Western Roman Empire", faction.getTitle());
        assertEquals("Latin Romans\n+2 public order\n+10% to commerce income\n"
                + "Senatorial Party\n+5% research rate\n+10 diplomatic relations\n"
                + "Edicts\nBread and Circuses\n-200 income\n+4 public order\nTax Reform\n+5% to all income\n",
                text(faction.findViewById(R.id.faction_info)));
        // links and targets are parallel: the i-th view must start the i-th activity class.
        int[] links = {R.id.unit_layout, R.id.building_layout, R.id.tech_layout, R.id.planner_layout};
        Class<?>[] targets = {UnitListActivity.class, BuildingListActivity.class,
                TechnologyListActivity.class, PlannerPresetActivity.class};
        for (int i = 0; i < links.length; i++) {
            faction.findViewById(links[i]).performClick();
            // started consumes the intent, so each loop pass checks only the click it just made.
            Intent intent = started(faction, targets[i]);
            assertEquals("att_fac_rome_west", intent.getStringExtra("faction"));
            assertEquals("Western Roman Empire", intent.getStringExtra("factionName"));
        }
        faction.findViewById(R.id.building_layout).performClick();
        // Only the building link is checked for the extra campaignPrefix, "att_".
        assertEquals("att_", started(faction, BuildingListActivity.class).getStringExtra("campaignPrefix"));
    }

    @Test
    public void chosenLanguageIsStoredAndTheFactionListReopensInIt() {
        SettingsActivity settings = open(SettingsActivity.class);
        Spinner spinner = settings.findViewById(R.id.locale_spinner);

        assertEquals("Čeština\nDeutsch\nEnglish\nEspañol\nFrançais\nItaliano\nPolski\nРусский\nTürkçe\n", items(spinner));
        // Position 2 is English, the third item in the list.
        assertEquals(2, spinner.getSelectedItemPosition());
        spinner.setSelection(1);
        settings.findViewById(R.id.locale_button).performClick();
        settle();

        // Position 1, Deutsch, is saved as the locale code "de".
        assertEquals("de", data().getLocale());
        // Saving the language starts the faction list again, which now loads German strings.
        FactionsActivity factions = follow(settings, FactionsActivity.class);
        assertTrue(items((Spinner) factions.findViewById(R.id.campaign_spinner)).startsWith("Große Kampagne\n"));
        ExpandableListView list = factions.findViewById(R.id.faction_list);
        // Rows are still sorted by the shown name, so German order puts Franken first and the
        // Roman factions last.
        assertEquals("[Spielbare Fraktionen]\n  Franken\n  Hunnen\n  Oströmisches Reich\n  Weströmisches Reich\n"
                + "[Nicht spielbare Fraktionen]\n  Burgunden\n  Weströmische Rebellen\n", rows(list));
        clickRow(list, "Weströmisches Reich");
        String shown = text(follow(factions, FactionActivity.class).findViewById(R.id.faction_container));
        assertTrue(shown, shown.startsWith("Lateinische Römer\n"));
        assertTrue(shown, shown.contains("Edikte\n"));
        assertTrue(shown, shown.endsWith("Einheiten\nGebäude\nTechnologien\nGebäudeplaner\n"));
        Spinner again = open(SettingsActivity.class).findViewById(R.id.locale_spinner);
        // Reopening settings selects the stored language, Deutsch at position 1.
        assertEquals(1, again.getSelectedItemPosition());
    }

    @Test
    public void factionListMenuOpensMercenariesComparisonAndSettings() {
        FactionsActivity factions = open(FactionsActivity.class);
        assertEquals("Mercenaries\nUnit comparison\nSettings\n", menu(factions));

        shadowOf(factions).clickMenuItem(R.id.action_mercenaries);
        UnitListActivity mercs = follow(factions, UnitListActivity.class);
        // The mercenary list is a unit list opened with an empty faction key.
        assertEquals("", mercs.getIntent().getStringExtra("faction"));
        assertEquals("Mercenaries", mercs.getTitle());
        assertTrue(rows((ExpandableListView) mercs.findViewById(R.id.unit_list)).startsWith("[Infantry]\n  Saxon Raiders\n"));
        shadowOf(factions).clickMenuItem(R.id.action_comparison);
        started(factions, UnitComparisonActivity.class);
        shadowOf(factions).clickMenuItem(R.id.action_settings);
        started(factions, SettingsActivity.class);

        FactionActivity faction = open(FactionActivity.class, "faction", "att_fac_hunni", "factionName", "Huns",
                "campaignPrefix", "att_");
        // A faction screen's menu adds "Faction list" ahead of the three entries the faction list
        // has.
        assertEquals("Faction list\nMercenaries\nUnit comparison\nSettings\n", menu(faction));
        shadowOf(faction).clickMenuItem(R.id.action_faction_list);
        started(faction, FactionsActivity.class);
    }
}
