/*
 * Tests of tablet layouts and of the database's stored state. Under the "large" qualifier, tapping
 * a row must fill a detail pane in the same activity rather than start a new screen. The settings
 * tests check which locale the first fill writes for a supported and an unsupported device
 * language. The replay test runs onUpgrade on the live database and compares user data from before
 * and after. A last test checks that an unknown faction key yields empty queries and an empty list
 * screen.
 */
package info.brivovan.attilaencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;

public class TabletAndDatabaseTest extends AppHost {
    /**
     * Faction key that the preset, building and unit-list calls below are keyed on.
     */
    private static final String WRE = "att_fac_rome_west";

    /**
     * The cast needs the Robolectric application to be EncyclopediaApplication, since query() and
     * getDb() are only on that class.
     */
    private EncyclopediaApplication app() {
        return (EncyclopediaApplication) RuntimeEnvironment.getApplication();
    }

    /** The settings table's rows as name=value lines. */
    private String settings() {
        // Rows come in whatever order SQLite returns them; the locale tests expect exactly one
        // row, so any further settings row would make them fail.
        Cursor cur = app().query("SELECT set_name, set_value FROM settings");
        StringBuilder all = new StringBuilder();
        while (cur.moveToNext()) {
            // Each row becomes one name=value line, so a single locale row holding fr yields
            // "locale=fr\n".
            all.append(cur.getString(0)).append('=').append(cur.getString(1)).append('\n');
        }
        return all.toString();
    }

    /** Taps a row in a two-pane list and checks the detail pane fills in the same activity. */
    private String pick(Activity activity, int list, String row, int title, int detail) {
        clickRow((ExpandableListView) activity.findViewById(list), row);
        // A null next intent shows the tap stayed inside this activity, which is what separates
        // the two-pane layout from the phone flow.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(row, ((TextView) activity.findViewById(title)).getText().toString());
        return text(activity.findViewById(detail));
    }

    /**
     * Clicks a section entry on the faction screen, settles so the click handler runs, then
     * returns the activity that follow() resolves from that screen.
     */
    private <T extends Activity> T link(Activity factions, int layout, Class<T> type) {
        factions.findViewById(layout).performClick();
        settle();
        return follow(factions, type);
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletShowsListAndDetailSideBySide() {
        FactionsActivity factions = open(FactionsActivity.class);
        // On a large screen this tap must not start FactionActivity; the next lines check that the
        // title, container visibility and faction text update in place.
        clickRow((ExpandableListView) factions.findViewById(R.id.faction_list), "Western Roman Empire");

        assertNull(shadowOf(factions).getNextStartedActivity());
        assertEquals("Western Roman Empire", factions.getTitle());
        assertEquals(View.VISIBLE, factions.findViewById(R.id.faction_container).getVisibility());
        String faction = text(factions.findViewById(R.id.faction_info));
        assertTrue(faction, faction.contains("Latin Romans"));

        // All three links start from the same factions activity, so each list is opened and picked
        // in turn from one screen.
        String unit = pick(link(factions, R.id.unit_layout, UnitListActivity.class),
                R.id.unit_list, "Palatini", R.id.unit_title, R.id.unit_data);
        assertTrue(unit, unit.startsWith("Required buildings\nLegionary Fortress\nImperial Palace\n"));
        String building = pick(link(factions, R.id.building_layout, BuildingListActivity.class),
                R.id.building_list, "Grand Forum", R.id.building_title, R.id.building_data);
        assertTrue(building, building.contains("Cost\n2500\nUpkeep\n150\n"));
        String tech = pick(link(factions, R.id.tech_layout, TechnologyListActivity.class),
                R.id.tech_list, "Scholae Palatinae", R.id.tech_title, R.id.tech_data);
        assertTrue(tech, tech.endsWith("Buildings unlocked\nLegionary Fortress\nGreat Thermae\n"));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletShowsPresetsBesideThePlanner() {
        // addPreset returns the preset's id; the preset row carries that id as a string tag, which
        // is how it is found and clicked below.
        int preset = data().addPreset(WRE, "Westrom", 0);
        data().setBuilding("att_bld_rw_city_1", "1", "1", String.valueOf(preset));
        PlannerPresetActivity presets = open(PlannerPresetActivity.class, "faction", WRE, "factionName", "Western Roman Empire");
        // The planner pane stays INVISIBLE until a preset is chosen, and becomes VISIBLE
        // afterwards without a new activity.
        assertEquals(View.INVISIBLE, presets.findViewById(R.id.planner_layout).getVisibility());

        ((View) presets.findViewById(R.id.preset_layout)).findViewWithTag(String.valueOf(preset)).performClick();
        settle();

        assertNull(shadowOf(presets).getNextStartedActivity());
        assertEquals(View.VISIBLE, presets.findViewById(R.id.planner_layout).getVisibility());
        String planner = text(presets.findViewById(R.id.settled_layout));
        // The building placed in slot 1 shows as Forum with a Remove button, and the next slot
        // shows Empty slot with Add.
        assertTrue(planner, planner.startsWith("Provincial capital\nForum\nRemove\nEmpty slot\nAdd\n"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void firstFillWritesASupportedDeviceLanguage() {
        // The database is filled on first access under the "fr" qualifier, so the only settings
        // row holds that device language.
        assertEquals("locale=fr\n", settings());
    }

    @Test
    @Config(qualifiers = "ja")
    public void firstFillWritesEnglishForAnUnsupportedDeviceLanguage() {
        // Japanese is not among the languages the fill accepts, so it falls back to en.
        assertEquals("locale=en\n", settings());
    }

    @Test
    public void replayKeepsTheUsersTablesAndLanguage() {
        data().setLocale("de");
        data().addToCompare("att_un_rw_palatini");
        int preset = data().addPreset(WRE, "Westrom", 0);
        data().setBuilding("att_bld_rw_city_1", "1", "1", String.valueOf(preset));
        String units = data().getUnitList(WRE).toString();

        // Runs the 11 to 12 upgrade directly on the open database, replaying the rebuild; each
        // value set up above is then read back and compared.
        new EncyclopediaDBHelper(app()).onUpgrade(app().getDb(), 11, 12);

        assertEquals("locale=de\n", settings());
        assertEquals(Collections.singletonList("att_un_rw_palatini"), data().getComparisonUnits());
        assertEquals("Westrom", data().listPlannerPresets().get(0).get("name"));
        assertEquals(1, data().listPlannerPresets().size());
        HashMap<String, String> built = data().getPlannerBuildings(preset).get(0);
        // Shows that the planner row still joins the building key to its display name after the
        // rebuild.
        assertEquals("att_bld_rw_city_1 Forum", built.get("building") + " " + built.get("name"));
        assertEquals(units, data().getUnitList(WRE).toString());
    }

    @Test
    public void unknownFactionGivesEmptyListsAndAnEmptyUnitScreen() {
        String nowhere = "att_fac_nowhere";
        // Sizes cannot be negative, so a sum of zero proves that each of the four queries returned
        // nothing.
        assertEquals(0, data().getUnitList(nowhere).size() + data().getBuildingList(nowhere, "att_").size()
                + data().getTechList(nowhere).size() + data().getTechModuleEffects(nowhere).size());

        UnitListActivity units = open(UnitListActivity.class, "faction", nowhere, "factionName", "?");
        // An empty rows string means the adapter has no groups at all.
        assertEquals("", rows((ExpandableListView) units.findViewById(R.id.unit_list)));
    }
}
