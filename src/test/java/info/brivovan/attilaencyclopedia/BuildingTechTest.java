/*
 * Checks the building and technology screens for the Western Roman Empire against the database the
 * app builds in the test run. Each test opens an activity through AppHost.open with alternating
 * extra names and values. It reads the screen back as newline-joined text with text() or rows(),
 * then taps a row and follows the intent started next. Because whole strings are compared, the
 * order of groups, sections and rows is part of what is checked. Two tests reach DataSource or the
 * tables directly to check where tier bands split and which groups a module effect tops.
 */
package info.brivovan.attilaencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

public class BuildingTechTest extends AppHost {
    /**
     * Faction key sent as the "faction" extra on every screen opened here.
     */
    private static final String WRE = "att_fac_rome_west";

    private BuildingViewActivity building(String key) {
        return open(BuildingViewActivity.class, "key", key, "faction", WRE);
    }

    private TechViewActivity tech(String key) {
        return open(TechViewActivity.class, "key", key, "faction", WRE);
    }

    @Test
    public void buildingListShowsChainsAboveTheBannerAndOpensABuilding() {
        BuildingListActivity list = open(BuildingListActivity.class,
                "faction", WRE, "factionName", "Western Roman Empire", "campaignPrefix", "att_");
        ExpandableListView buildings = list.findViewById(R.id.building_list);
        // rows() prints each group as "[title]" and each child as two spaces plus its text, one
        // per line.
        String shown = rows(buildings);

        assertEquals("Western Roman Empire", list.getTitle());
        // Only the first two groups and the last two are pinned, so groups in between may change
        // without failing this test.
        assertTrue(shown, shown.startsWith("[Agriculture]\n  Grain Farm\n  Granary\n  Villa Estate\n"
                + "[City Centre]\n  Forum\n  Grand Forum\n  Imperial Palace\n[Commerce]\n"));
        assertTrue(shown, shown.endsWith("[Sanitation]\n  Public Baths\n  Great Thermae\n"
                + "[Town Centre]\n  Vicus\n  Municipium\n"));
        assertFalse(shown, shown.contains("Ruined Forum"));
        // The pane holds the list first and the ad banner second, which is what puts the chains
        // above the banner.
        ViewGroup pane = list.findViewById(R.id.building_list_fragment);
        assertSame(buildings, pane.getChildAt(0));
        assertTrue(pane.getChildAt(1) instanceof AdView);

        // clickRow expands the row's group and clicks its flat position, as a user tap would.
        // follow then checks that the started activity is BuildingViewActivity.
        clickRow(buildings, "Grand Forum");
        assertEquals("Grand Forum", follow(list, BuildingViewActivity.class).getTitle());
    }

    @Test
    public void buildingScreenShowsUpgradesCostsTechEffectsAndGarrisons() {
        BuildingViewActivity forum = building("att_bld_rw_city_2");

        assertEquals("Grand Forum", forum.getTitle());
        // text() walks views depth-first, so this pins the section order: upgrade links,
        // requirements, costs, the technology needed, effects, and garrisons shown with their
        // counts in brackets.
        assertEquals("Upgrades from\nForum\nUpgrades to\nImperial Palace\nRequirements\nCost\n2500\n"
                + "Upkeep\n150\nConstruction time\n6\nDevelopment points\n300\nCodified Law\n"
                + "Effects\n+4 public order\n-6 food (consumption)\n+200 income from culture\n+10 growth\n"
                + "+3 sanitation\n+1 sanitation in every settlement of the province\n"
                + "Garrison\n(3) Limitanei\n(1) Comitatenses\n(2) Sagittarii\n"
                + "Garrison for other factions\n(1) Axemen\n", text(forum.findViewById(R.id.building_data)));
        // tap returns performClick's result, which is true only if the row has a click listener.
        assertTrue("Codified Law", tap(forum, R.id.building_data, "Codified Law"));
        assertEquals("Codified Law", follow(forum, TechViewActivity.class).getTitle());
        assertTrue("Imperial Palace", tap(forum, R.id.building_data, "Imperial Palace"));
        assertEquals("Imperial Palace", follow(forum, BuildingViewActivity.class).getTitle());
    }

    @Test
    public void zeroUpkeepAndDevelopmentPointsAreLeftOutAndResourceIsShown() {
        // In this building's text, Cost is followed directly by Construction time, so neither an
        // Upkeep line nor a Development points line is shown. The mine does show its Upkeep, and
        // after Construction time it shows the Iron resource.
        String first = text(building("att_bld_rw_city_1").findViewById(R.id.building_data));
        assertTrue(first, first.startsWith("Upgrades to\nGrand Forum\nRequirements\nCost\n1000\n"
                + "Construction time\n4\nEffects\n"));
        String mine = text(building("att_bld_rw_mine_1").findViewById(R.id.building_data));
        assertTrue(mine, mine.startsWith("Requirements\nCost\n900\nUpkeep\n20\nConstruction time\n3\nIron\n"
                + "Effects\n"));
    }

    @Test
    public void religionRowOpensItsEdictsAndUnitRowsOpenTheUnit() {
        BuildingViewActivity chapel = building("att_bld_rw_church_1");
        assertTrue("Latin Christianity", tap(chapel, R.id.building_data, "Latin Christianity"));
        // A religion row opens a dialog instead of an activity, so the latest AlertDialog is read
        // in place of a started intent.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Latin Christianity", shadowOf(dialog).getTitle());
        assertEquals("Latin Christianity\n+3 religious influence\nAlms for the Poor\n+3 public order\n"
                + "Church Synod\n+2 public order\n+5% research rate\n", text(shadowOf(dialog).getView()));

        BuildingViewActivity fortress = building("att_bld_rw_barracks_3");
        String shown = text(fortress.findViewById(R.id.building_data));
        assertTrue(shown, shown.contains("Units unlocked\nCataphracts\nEquites\nPalatini\n"));
        assertTrue("Palatini", tap(fortress, R.id.building_data, "Palatini"));
        assertEquals("Palatini", follow(fortress, UnitViewActivity.class).getTitle());
    }

    @Test
    public void techListGroupsCivilAndMilitaryByTierWithModuleEffectsOnTop() {
        TechnologyListActivity list = open(TechnologyListActivity.class,
                "faction", WRE, "factionName", "Western Roman Empire");
        ExpandableListView techs = list.findViewById(R.id.tech_list);

        // Six tier bands per kind, military before civil. Each group starts with a module effect
        // row above its technologies.
        assertEquals("[Military technologies (tier 0)]\n  +2 unit morale\n  Frontier Watch\n  Drill\n"
                + "[Military technologies (tiers 1-3)]\n  +2 unit morale\n  Foederati Treaties\n  Field Army Reform\n"
                + "[Military technologies (tiers 4-6)]\n  +2 unit morale\n  Limes Garrisons\n  Heavy Infantry\n"
                + "[Military technologies (tiers 7-9)]\n  -5% army upkeep\n  Comitatus\n  Mounted Archery\n"
                + "[Military technologies (tiers 10-12)]\n  -5% army upkeep\n  Heavy Cavalry Doctrine\n  Scholae Palatinae\n"
                + "[Military technologies (tier 13+)]\n  -5% army upkeep\n  Imperial Guard\n  The Last Legions\n"
                + "[Civil technologies (tier 0)]\n  +5% research rate\n  Land Survey\n  Roman Law\n"
                + "[Civil technologies (tiers 1-3)]\n  +5% research rate\n  Tax Census\n  Aqueduct Repair\n"
                + "[Civil technologies (tiers 4-6)]\n  +1 public order\n  Senatorial Patronage\n  Urban Prefecture\n"
                + "[Civil technologies (tiers 7-9)]\n  +1 public order\n  Western Granaries\n  Imperial Coinage\n"
                + "[Civil technologies (tiers 10-12)]\n  +5% to commerce income\n  Rebuilding Rome\n  Codified Law\n"
                + "[Civil technologies (tier 13+)]\n  +5% to commerce income\n  Eternal City\n  Renewal of the Empire\n",
                rows(techs));
        clickRow(techs, "+2 unit morale");
        // A module effect row starts no activity. The tech row clicked next does.
        assertNull(shadowOf(list).getNextStartedActivity());
        clickRow(techs, "Scholae Palatinae");
        assertEquals("Scholae Palatinae", follow(list, TechViewActivity.class).getTitle());
    }

    @Test
    public void techScreenListsLinksEffectsUnitsAndBuildingsUnderTheirOwnNames() {
        TechViewActivity scholae = tech("att_tnode_rw_scholae");

        assertEquals("Scholae Palatinae", scholae.getTitle());
        assertEquals("Prerequisites\nComitatus\nMounted Archery\nLeads to\nImperial Guard\nThe Last Legions\n"
                + "Effects\n+2 unit morale\n+2 armour\nUnits unlocked\nCataphracts\nPalatini\n"
                + "Buildings unlocked\nLegionary Fortress\nGreat Thermae\n", text(scholae.findViewById(R.id.tech_data)));
        assertTrue("Great Thermae", tap(scholae, R.id.tech_data, "Great Thermae"));
        assertEquals("Great Thermae", follow(scholae, BuildingViewActivity.class).getTitle());
        assertTrue("Cataphracts", tap(scholae, R.id.tech_data, "Cataphracts"));
        assertEquals("Cataphracts", follow(scholae, UnitViewActivity.class).getTitle());
        assertTrue("Comitatus", tap(scholae, R.id.tech_data, "Comitatus"));
        assertEquals("Comitatus", follow(scholae, TechViewActivity.class).getTitle());
    }

    @Test
    public void techGroupLabelsSplitAtTheTierBandEdges() {
        HashMap<String, String> groups = new HashMap<>();
        for (String faction : new String[]{WRE, "att_fac_franci", "att_fac_hunni"}) {
            for (HashMap<String, String> row : data().getTechList(faction)) {
                // The key joins tier and civil flag, so tier "10" with civil "1" gives "101". A
                // later faction with the same key overwrites the label, which the test relies on
                // being the same.
                groups.put(row.get("tier") + row.get("civil"), row.get("group"));
            }
        }
        // The pairs sit on band edges. "30" is military tier 3, the end of tiers 1-3. "90" is the
        // end of tiers 7-9. "101" is the start of tiers 10-12.
        String[][] expected = {{"00", "Military technologies (tier 0)"}, {"01", "Civil technologies (tier 0)"},
                {"30", "Military technologies (tiers 1-3)"}, {"41", "Civil technologies (tiers 4-6)"},
                {"70", "Military technologies (tiers 7-9)"}, {"90", "Military technologies (tiers 7-9)"},
                {"101", "Civil technologies (tiers 10-12)"}, {"110", "Military technologies (tiers 10-12)"},
                {"130", "Military technologies (tier 13+)"}, {"141", "Civil technologies (tier 13+)"}};
        for (String[] band : expected) {
            // The key is the failure message. A key that no faction produced gives null and fails.
            assertEquals(band[0], band[1], groups.get(band[0]));
        }
    }

    @Test
    public void moduleEffectTopsOnlyGroupsWhoseFirstTierIsInItsRangeAndOfItsKind() {
        EncyclopediaApplication app = (EncyclopediaApplication) RuntimeEnvironment.getApplication();
        // Adds one module effect to the tables after the database is built. The expected list
        // places it only under Civil tiers 1-3.
        app.execQuery("INSERT INTO tech_modules VALUES ('att_cult_roman', 'fx_edge', 'icons/effect.png', '1', 2, 2)");
        // The effect needs an English localised name to show as "Edge effect".
        app.execQuery("INSERT INTO localised_strings VALUES ('fx_edge', 'en', 'Edge effect')");
        ExpandableListView techs = open(TechnologyListActivity.class, "faction", WRE, "factionName", "")
                .findViewById(R.id.tech_list);

        String shown = rows(techs);
        assertTrue(shown, shown.contains("[Civil technologies (tiers 1-3)]\n  +5% research rate\n  Edge effect\n  Tax Census\n"));
        // With contains already passed, equal first and last indexes mean the row appears exactly
        // once.
        assertEquals(shown, shown.indexOf("Edge effect"), shown.lastIndexOf("Edge effect"));
    }
}
