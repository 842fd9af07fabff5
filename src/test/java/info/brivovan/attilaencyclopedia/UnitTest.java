/*
 * Tests of the unit screens: a faction's grouped unit list, the mercenary list, the unit detail
 * rows and their links, and the comparison table. The detail tests check which rows appear for
 * ships, cavalry, dog handlers and archers, and how required buildings from other factions are
 * labelled without links. The comparison tests add units from the detail screen, the list menu and
 * the data layer. They check a limit of ten with a toast and that remove buttons act on current
 * positions after each removal. Helpers open a unit by faction and key, read the unit_data text,
 * and read the key extra of the next started activity.
 */
package info.brivovan.attilaencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class UnitTest extends AppHost {
    /**
     * Faction key that most unit screens are opened under, which decides whether required
     * buildings link or are labelled.
     */
    private static final String WRE = "att_fac_rome_west";

    /**
     * Opens the detail screen with the two extras it reads, faction and key.
     */
    private UnitViewActivity unit(String faction, String key) {
        return open(UnitViewActivity.class, "faction", faction, "key", key);
    }

    private static String shown(Activity activity) {
        return text(activity.findViewById(R.id.unit_data));
    }

    /**
     * The key extra is how these tests tell which record a link opened, whatever the activity
     * type.
     */
    private <T extends Activity> String followKey(Activity from, Class<T> type) {
        return follow(from, type).getIntent().getStringExtra("key");
    }

    @Test
    public void factionUnitsLinkListsUnitsByGroupAndOpensOne() {
        // The campaignPrefix extra is passed along, though only the unit list is checked here.
        FactionActivity faction = open(FactionActivity.class, "faction", WRE, "factionName", "Western Roman Empire",
                "campaignPrefix", "att_");
        faction.findViewById(R.id.unit_layout).performClick();
        UnitListActivity units = follow(faction, UnitListActivity.class);
        ExpandableListView list = units.findViewById(R.id.unit_list);

        assertEquals("Western Roman Empire", units.getTitle());
        // Faction groups list units alphabetically, while the Mercenaries group keeps infantry,
        // missile, cavalry, ship order, the same order the mercenary list shows on its own.
        assertEquals("[Generals]\n  Roman General\n"
                + "[Infantry]\n  Civic Militia\n  Comitatenses\n  Eastern Foederati\n  Laeti Settlers\n  Limitanei\n  Palatini\n"
                + "[Missile]\n  Hunters with Hounds\n  Sagittarii\n[Cavalry]\n  Cataphracts\n  Equites\n"
                + "[Admirals]\n  Roman Admiral\n[Ships]\n  Dromon\n  Liburnian\n"
                + "[Mercenaries]\n  Saxon Raiders\n  Moorish Javelinmen\n  Alan Horsemen\n  Pirate Galley\n", rows(list));
        clickRow(list, "Comitatenses");
        UnitViewActivity view = follow(units, UnitViewActivity.class);
        assertEquals("att_un_rw_comitatenses", view.getIntent().getStringExtra("key"));
        assertEquals(WRE, view.getIntent().getStringExtra("faction"));
        assertEquals("Comitatenses", view.getTitle());
        assertTrue(shown(view).contains("Statistics\nRecruitment cost\n550\n"));
    }

    @Test
    public void mercenaryListOpensUnitsWithTheirFactionsAndProvinces() {
        // An empty faction with factionName "Mercenaries" gives a list of only mercenary units,
        // grouped by class.
        UnitListActivity mercs = open(UnitListActivity.class, "faction", "", "factionName", "Mercenaries");
        ExpandableListView list = mercs.findViewById(R.id.unit_list);

        assertEquals("[Infantry]\n  Saxon Raiders\n[Missile]\n  Moorish Javelinmen\n[Cavalry]\n  Alan Horsemen\n"
                + "[Ships]\n  Pirate Galley\n", rows(list));
        clickRow(list, "Alan Horsemen");
        String shown = shown(follow(mercs, UnitViewActivity.class));
        // Mercenaries get factions and provinces sections before Statistics, rows a faction unit
        // does not show.
        assertTrue(shown, shown.startsWith("Available to factions\nFranks\nWestern Roman Empire\n"
                + "Recruitable in provinces\nBelgica\nLugdunensis\nStatistics\n"));
    }

    @Test
    public void unitScreenShowsBuildingsUpgradesAndOpensTheirScreens() {
        UnitViewActivity view = unit(WRE, "att_un_rw_comitatenses");

        // Each upgrade row gives the unit, the technology it needs and the cost, e.g. Comitatenses
        // to Palatini via Scholae Palatinae for 300.
        assertTrue(shown(view), shown(view).startsWith("Required buildings\nMilitary Camp\n"
                + "Upgrades from\nLimitanei\nHeavy Infantry\nCost:\n250\n"
                + "Upgrades to\nPalatini\nScholae Palatinae\nCost:\n300\n"
                + "Statistics\nRecruitment cost\n550\nCustom battle cost\n650\nUpkeep\n110\nNumber of men\n160\n"));
        // Each tapped name opens a different screen type, building, technology or unit, and the
        // key extras prove which record.
        tap(view, R.id.unit_data, "Military Camp");
        assertEquals("att_bld_rw_barracks_2", followKey(view, BuildingViewActivity.class));
        tap(view, R.id.unit_data, "Scholae Palatinae");
        assertEquals("att_tnode_rw_scholae", followKey(view, TechViewActivity.class));
        tap(view, R.id.unit_data, "Limitanei");
        assertEquals("att_un_rw_limitanei", followKey(view, UnitViewActivity.class));

        // Adding from the detail screen also opens the comparison screen, and the stored list then
        // holds just this key.
        view.findViewById(R.id.add_to_compare).performClick();
        settle();
        follow(view, UnitComparisonActivity.class);
        assertEquals(Arrays.asList("att_un_rw_comitatenses"), data().getComparisonUnits());
    }

    @Test
    public void comparisonShowsAddedUnitsSideBySideAndRemovesThem() {
        UnitViewActivity view = unit(WRE, "att_un_rw_comitatenses");
        shadowOf(view).clickMenuItem(R.id.action_add_unit);
        follow(view, UnitComparisonActivity.class);
        // A list screen opened with a key extra can add that unit through the menu, like the
        // detail screen.
        UnitListActivity list = open(UnitListActivity.class, "faction", WRE, "factionName", "WRE", "key", "att_un_rw_equites");
        shadowOf(list).clickMenuItem(R.id.action_add_unit);
        UnitComparisonActivity compare = follow(list, UnitComparisonActivity.class);

        String table = shown(compare);
        // The first line is Remove all, then one Remove per unit, then an empty cell; each value
        // row has one column per unit in the order added: 550 for Comitatenses, 700 for Equites.
        assertTrue(table, table.startsWith("Remove all\nRemove\nRemove\n\nRecruitment cost\n550\n700\n"));
        // Infantry shows 0 for dismounted attack while cavalry shows 28, so every unit gets a
        // value in each row.
        assertTrue(table, table.contains("Melee attack (dismounted)\n0\n28\n"));
        tap(compare, R.id.unit_data, "Remove");
        // Only 700 is left, so the first Remove dropped the first unit added, matching the stored
        // list checked next.
        assertTrue(shown(compare), shown(compare).startsWith("Remove all\nRemove\n\nRecruitment cost\n700\n"));
        assertEquals(Arrays.asList("att_un_rw_equites"), data().getComparisonUnits());
        tap(compare, R.id.unit_data, "Remove all");
        // With no units left, row labels follow one another with no values between them.
        assertTrue(shown(compare), shown(compare).startsWith("Remove all\n\nRecruitment cost\nCustom battle cost\n"));
        assertTrue(data().getComparisonUnits().isEmpty());
    }

    @Test
    public void unitScreenRowsFollowNavalMountedDogsAndBonusRules() {
        String ship = shown(unit(WRE, "att_un_rw_liburna"));
        assertTrue(ship, ship.contains("Upkeep\n120\nCrew\n90\nHull strength\n900\nNaval movement\n2500\n"
                + "Ranged weapon\nAmmunition\n20\nReload skill\n15\nScorpion Bolt\nRange\n200\nTotal missile damage\n90\n"
                + "Armour-piercing damage\n60\nBase reload time\n15\nBonus vs. elephants\n8\nCrew\nTotal armour\n30\n"));
        // Ships show crew and naval movement in place of men and land movement.
        assertFalse(ship, ship.contains("Number of men") || ship.contains("Land movement"));

        String horse = shown(unit(WRE, "att_un_rw_equites"));
        assertTrue(horse, horse.contains("Number of men\n80\n"));
        // Bonus rows appear only when set: Equites has a bonus vs. infantry, Sagittarii none in
        // melee.
        assertTrue(horse, horse.contains("Armour-piercing damage\n5\nBonus vs. infantry\n6\nWeapon length\n"));
        assertTrue(horse, horse.contains("Capture power\n1\nMelee attack (dismounted)\n28\nMelee defence (dismounted)\n30\n"
                + "Charge bonus (dismounted)\n8\nHealth (dismounted)\n10\nSpeed (dismounted)\n42\nLand movement\n2100\n"));

        // Dog units add an Animals row after capture power.
        String dogs = shown(unit(WRE, "att_un_rw_venatores"));
        assertTrue(dogs, dogs.contains("Capture power\n1\nAnimals\n24\nLand movement\n2100\n"));

        String archers = shown(unit(WRE, "att_un_rw_sagittarii"));
        assertTrue(archers, archers.contains("Armour-piercing damage\n5\nWeapon length\n"));
        // Each projectile type lists its own range, damage and reload, followed by the bonuses and
        // abilities.
        assertTrue(archers, archers.contains("Capture power\n1\nLand movement\n2100\nRanged weapon\nAmmunition\n30\n"
                + "Reload skill\n10\nArrow\nRange\n150\nTotal missile damage\n30\nArmour-piercing damage\n4\n"
                + "Base reload time\n10\nFire Arrow\nRange\n130\nTotal missile damage\n36\nArmour-piercing damage\n6\n"
                + "Base reload time\n12\nBonus vs. infantry\n5\nBonus vs. elephants\n12\nAbilities\nFire Arrows\n"));
    }

    @Test
    public void requiredBuildingsFallBackToLabelledForeignOnesWithoutLinks() {
        // Each case gives a unit key and then the labels expected under Required buildings; the
        // inner loop starts at 1 to skip the key.
        String[][] cases = {{"att_un_rw_foederati", "Tagma Barracks (Eastern Roman Empire)"},
                {"att_un_rw_militia", "Usurper's Camp (Western Roman Empire)"},
                {"att_un_rw_laeti", "Longhouse (foreign)", "Warband Camp (foreign)"}};
        for (String[] c : cases) {
            UnitViewActivity view = unit(WRE, c[0]);
            String expected = "Required buildings\n";
            for (int i = 1; i < c.length; i++) {
                expected += c[i] + "\n";
                tap(view, R.id.unit_data, c[i]);
                // Foreign buildings are labelled with their faction or "(foreign)" and tapping
                // them must start nothing.
                assertNull(c[i], shadowOf(view).getNextStartedActivity());
            }
            assertTrue(shown(view), shown(view).startsWith(expected + "Statistics\n"));
        }
        // Under the rebel faction the same militia building is its own, so it shows without a
        // label and does link.
        UnitViewActivity rebels = unit("att_fac_rebels_west", "att_un_rw_militia");
        assertTrue(shown(rebels), shown(rebels).startsWith("Required buildings\nUsurper's Camp\nStatistics\n"));
        tap(rebels, R.id.unit_data, "Usurper's Camp");
        assertEquals("att_bld_rw_rebel_camp", followKey(rebels, BuildingViewActivity.class));
    }

    @Test
    public void comparisonRefusesAnEleventhUnitAndRenumbersOnRemoval() {
        // Ten keys fill the comparison to its limit.
        String[] keys = {"att_un_rw_general", "att_un_rw_militia", "att_un_rw_comitatenses", "att_un_rw_foederati",
                "att_un_rw_laeti", "att_un_rw_limitanei", "att_un_rw_palatini", "att_un_rw_venatores",
                "att_un_rw_sagittarii", "att_un_rw_cataphracti"};
        for (String key : keys) {
            assertTrue(data().addToCompare(key));
        }
        UnitViewActivity view = unit(WRE, "att_un_rw_equites");
        view.findViewById(R.id.add_to_compare).performClick();
        settle();
        // The eleventh add is refused with a toast, no comparison screen opens, and the stored
        // list keeps its ten keys.
        assertEquals("You can compare at most 10 units", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(view).getNextStartedActivity());
        assertEquals(Arrays.asList(keys), data().getComparisonUnits());

        UnitComparisonActivity compare = open(UnitComparisonActivity.class);
        // Going by the text order and the resulting list, child 0 of the button row is Remove all
        // and child 2 removes the second unit, here keys[1].
        ViewGroup buttons = (ViewGroup) ((ViewGroup) compare.findViewById(R.id.unit_data)).getChildAt(0);
        buttons.getChildAt(2).performClick();
        settle();
        assertEquals(Arrays.asList(keys[0], keys[2], keys[3], keys[4], keys[5], keys[6], keys[7], keys[8], keys[9]),
                data().getComparisonUnits());
        // Nine recruitment costs remain, one per unit left, in stored order.
        assertTrue(shown(compare), shown(compare).contains("Recruitment cost\n900\n550\n420\n350\n300\n800\n400\n450\n1100\nCustom"));
        // The buttons are looked up again because the table is rebuilt; child 2 now removes
        // keys[2], leaving keys[3] at index 1.
        buttons = (ViewGroup) ((ViewGroup) compare.findViewById(R.id.unit_data)).getChildAt(0);
        buttons.getChildAt(2).performClick();
        settle();
        assertEquals(keys[3], data().getComparisonUnits().get(1));
        // With eight units left the add is accepted, so Equites becomes the ninth entry at index
        // 8.
        view.findViewById(R.id.add_to_compare).performClick();
        settle();
        follow(view, UnitComparisonActivity.class);
        assertEquals(9, data().getComparisonUnits().size());
        assertEquals("att_un_rw_equites", data().getComparisonUnits().get(8));
    }

    @Test
    public void addUnitMenuWithNoUnitShownOnlyToasts() {
        // Opened without a key extra, the list has no unit for the menu to add, so only a toast
        // appears.
        UnitListActivity list = open(UnitListActivity.class, "faction", WRE, "factionName", "WRE");
        shadowOf(list).clickMenuItem(R.id.action_add_unit);

        assertEquals("No unit selected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(data().getComparisonUnits().isEmpty());
    }
}
