/*
 * Checks the building planner: the preset list screen, the planner screen's slots and lists, and
 * the figures DataSource.calculatePreset returns. Most presets are made straight through
 * DataSource, with buildings placed by region and slot order, then opened in
 * BuildingPlannerActivity by key. Planner slots are found by tag: "region|order" for the Add or
 * Remove button and "text|region|order" for the name. Expected figures are written as arithmetic
 * over building values so each term can be traced. Each test starts with an empty preset table, so
 * the first preset gets key 1.
 */
package info.brivovan.attilaencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

public class PlannerTest extends AppHost {
    /**
     * Faction types used below: WRE is 0, FRANKS 1 and HUNS 2, as the last test asserts.
     */
    private static final String WRE = "att_fac_rome_west", FRANKS = "att_fac_franci", HUNS = "att_fac_hunni";
    /**
     * Slot 1 of region 1 offers CITY, and slot 1 of the other regions offers TOWN. Other slots
     * offer MAJOR in region 1 and MINOR in regions 2 and 3.
     */
    private static final String CITY = "[City Centre]\n  Forum\n  Grand Forum\n  Imperial Palace\n";
    private static final String TOWN = "[Town Centre]\n  Vicus\n  Municipium\n";
    private static final String MAJOR = "[Commerce]\n  Market\n  Emporium\n[Military]\n  Barracks\n  Military Camp\n"
            + "  Legionary Fortress\n[Religion]\n  Chapel\n  Basilica\n[Sanitation]\n  Public Baths\n  Great Thermae\n";
    private static final String MINOR = "[Agriculture]\n  Grain Farm\n  Granary\n  Villa Estate\n[Industry]\n  Workshop\n"
            + "[Ports]\n  Harbour\n[Religion]\n  Chapel\n  Basilica\n[Resources]\n  Iron Mine\n";

    /** A preset of the faction with buildings given as "region|order", key pairs. */
    private int preset(String faction, int horde, String... slots) {
        // addPreset returns the new key, or 0 once 20 presets exist.
        int key = data().addPreset(faction, "p", horde);
        for (int i = 0; i < slots.length; i += 2) {
            // split takes a regex, so the pipe is escaped. "2|3" gives region "2" and order "3".
            String[] at = slots[i].split("\\|");
            data().setBuilding(slots[i + 1], at[0], at[1], String.valueOf(key));
        }
        return key;
    }

    private void figures(int preset, int fertility, float food, float order, float income, float growth,
                         float integrity, float san1, float san2, float san3) {
        // Floats are compared within 0.001, and the message prefix names the preset and fertility
        // that failed.
        HashMap<String, Float> v = data().calculatePreset(preset, fertility);
        String at = "preset " + preset + " fertility " + fertility + " ";
        assertEquals(at + "food", food, v.get("food"), 0.001f);
        assertEquals(at + "order", order, v.get("order"), 0.001f);
        assertEquals(at + "income", income, v.get("income"), 0.001f);
        assertEquals(at + "growth", growth, v.get("growth"), 0.001f);
        assertEquals(at + "integrity", integrity, v.get("integrity"), 0.001f);
        assertEquals(at + "sanitation1", san1, v.get("sanitation1"), 0.001f);
        assertEquals(at + "sanitation2", san2, v.get("sanitation2"), 0.001f);
        assertEquals(at + "sanitation3", san3, v.get("sanitation3"), 0.001f);
    }

    private PlannerPresetActivity presets(String faction, String name) {
        return open(PlannerPresetActivity.class, "faction", faction, "factionName", name);
    }

    private AlertDialog newPresetDialog(PlannerPresetActivity activity) {
        activity.findViewById(R.id.preset_add).performClick();
        settle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        settle();
    }

    private String buttons(AlertDialog dialog) {
        StringBuilder all = new StringBuilder();
        // Hidden buttons print as "-", so a settled-only faction gives "Settled;-;".
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button b = dialog.getButton(which);
            all.append(b.getVisibility() == View.VISIBLE ? b.getText() : "-").append(';');
        }
        return all.toString();
    }

    private BuildingPlannerActivity planner(int key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildingPlannerActivity.class);
        return open(BuildingPlannerActivity.class, intent.putExtra("key", key));
    }

    private static String shown(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View slot(BuildingPlannerActivity p, String tag) {
        return p.findViewById(R.id.settled_layout).findViewWithTag(tag);
    }

    private String addList(BuildingPlannerActivity p, String tag) {
        slot(p, tag).performClick();
        settle();
        ExpandableListView list = p.findViewById(R.id.building_list_part);
        assertEquals(View.VISIBLE, list.getVisibility());
        return rows(list);
    }

    private static int emptySlots(BuildingPlannerActivity p) {
        // A limit of -1 keeps trailing empty pieces. Fourteen "Empty slot" texts split into 15
        // pieces, so subtracting one gives the count.
        return text(p.findViewById(R.id.building_selector_layout)).split("Empty slot", -1).length - 1;
    }

    @Test
    public void presetsAddOpenAndDeleteAPreset() {
        PlannerPresetActivity activity = presets(WRE, "Western Roman Empire");
        AlertDialog dialog = newPresetDialog(activity);
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Western Roman Empire", name.getText().toString());
        name.setText("Border towns");
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        ViewGroup rows = activity.findViewById(R.id.preset_layout);
        assertEquals("Border towns\nRemove\n", text(rows));
        BuildingPlannerActivity planner = follow(activity, BuildingPlannerActivity.class);
        assertEquals("Border towns", planner.getTitle().toString());
        // 14 is 6 slots in region 1 plus 4 in each of regions 2 and 3.
        assertEquals(14, emptySlots(planner));
        assertEquals("0", data().getPreset(1).get("horde"));

        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        settle();
        assertEquals("", text(rows));
        assertEquals(0, data().listPlannerPresets().size());
    }

    @Test
    public void plannerPicksRemovesBuildingsAndSetsFertility() {
        int key = preset(WRE, 0, "1|1", "att_bld_rw_city_1");
        BuildingPlannerActivity p = planner(key);
        assertEquals("Forum", ((TextView) slot(p, "text|1|1")).getText().toString());
        assertEquals("Food: -4.0", shown(p, R.id.food_text));
        assertEquals(View.GONE, p.findViewById(R.id.integrity_text).getVisibility());

        assertEquals(MINOR, addList(p, "2|3"));
        assertEquals(View.GONE, p.findViewById(R.id.settled_layout).getVisibility());
        clickRow((ExpandableListView) p.findViewById(R.id.building_list_part), "Grain Farm");
        assertEquals(View.GONE, p.findViewById(R.id.building_list_part).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.settled_layout).getVisibility());
        assertEquals("Grain Farm", ((TextView) slot(p, "text|2|3")).getText().toString());
        assertEquals("Remove", ((Button) slot(p, "2|3")).getText().toString());
        // The Grain Farm adds 3 food at fertility 0, taking the Forum's -4 to -1.
        assertEquals("Food: -1.0", shown(p, R.id.food_text));
        assertEquals("Income: 130.0", shown(p, R.id.income_text));
        assertEquals("Public order: 2.0", shown(p, R.id.order_text));
        assertEquals("Growth: 5.0", shown(p, R.id.growth_text));
        assertEquals("Sanitation (capital): 2.0", shown(p, R.id.sanitation1_text));
        assertEquals("Sanitation (settlement 1): -1.0", shown(p, R.id.sanitation2_text));
        ((View) slot(p, "text|1|1").getParent()).performClick();
        assertEquals("att_bld_rw_city_1", started(p, BuildingViewActivity.class).getStringExtra("key"));

        p.findViewById(R.id.fertility_btn).performClick();
        settle();
        AlertDialog levels = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Six fertility levels, where index 3 is "Average" and is stored as "3".
        assertEquals(6, levels.getListView().getAdapter().getCount());
        assertEquals("Average", levels.getListView().getAdapter().getItem(3).toString());
        shadowOf(levels).clickOnItem(3);
        settle();
        assertEquals("3", data().getPreset(key).get("fertility"));
        assertEquals("Fertility: 3", shown(p, R.id.fertility_text));
        // At fertility 3 the farm gives 9 food, so -4 + 9 = 5.
        assertEquals("Food: 5.0", shown(p, R.id.food_text));
        assertEquals("Income: 205.0", shown(p, R.id.income_text));

        // The button on a filled slot removes its building, turning it back into an empty Add
        // slot.
        slot(p, "2|3").performClick();
        settle();
        assertEquals("Empty slot", ((TextView) slot(p, "text|2|3")).getText().toString());
        assertEquals("Add", ((Button) slot(p, "2|3")).getText().toString());
        assertEquals("Food: -4.0", shown(p, R.id.food_text));
        assertEquals(1, data().getPlannerBuildings(key).size());

        ((View) slot(p, "text|2|3").getParent()).performClick();
        // An empty slot starts nothing. peek does not consume, so follow below reads the intent
        // from the Forum row.
        assertNull(shadowOf(p).peekNextStartedActivity());
        ((View) slot(p, "text|1|1").getParent()).performClick();
        Intent started = shadowOf(p).peekNextStartedActivity();
        assertEquals("att_bld_rw_city_1", started.getStringExtra("key"));
        assertEquals(WRE, started.getStringExtra("faction"));
        assertEquals("Forum", follow(p, BuildingViewActivity.class).getTitle().toString());
    }

    @Test
    public void slotKindsChooseTheListTheAddButtonShowsAndOnlyMajorAndMinorTakeAll() {
        BuildingPlannerActivity settled = planner(preset(WRE, 0));
        assertEquals(14, emptySlots(settled));
        for (int region = 1; region <= 3; region++) {
            // Region 1 has orders 1 to 6, and regions 2 and 3 have 1 to 4, which matches the 14
            // empty slots.
            for (int order = 1; order <= (region == 1 ? 6 : 4); order++) {
                String expected = order == 1 ? (region == 1 ? CITY : TOWN) : region == 1 ? MAJOR : MINOR;
                assertEquals(region + "|" + order, expected, addList(settled, region + "|" + order));
            }
        }
        assertNull(slot(settled, "1|7"));

        BuildingPlannerActivity horde = planner(preset(FRANKS, 1));
        // A horde has 10 slots, all in region 1, and hides the public order and sanitation
        // figures.
        assertEquals(10, emptySlots(horde));
        assertNull(slot(horde, "1|11"));
        assertNull(slot(horde, "2|1"));
        assertEquals(View.GONE, horde.findViewById(R.id.order_text).getVisibility());
        assertEquals(View.GONE, horde.findViewById(R.id.sanitation1_text).getVisibility());
        assertEquals("[Horde Centre]\n  War Camp\n  Great War Camp\n", addList(horde, "1|1"));
        for (int order = 2; order <= 10; order++) {
            assertEquals("[Horde Economy]\n  Cattle Train\n[Horde Military]\n  Travelling Smithy\n", addList(horde, "1|" + order));
        }
        // Franks' Sacred Grove is an 'all' building: in their minor list, not in city or horde lists
        assertEquals("[Agriculture]\n  Cleared Fields\n[Religion]\n  Sacred Grove\n", addList(planner(preset(FRANKS, 0)), "2|2"));
        // Two buildings are listed for the city kind for the Franks.
        assertEquals(2, data().listPlannerBuildings(FRANKS, "city").size());
    }

    @Test
    public void calculatePresetScalesFoodAndLivestockByFertility() {
        int farm2 = preset(WRE, 0, "2|2", "att_bld_rw_farm_2");
        // At fertility 0: food 3, and income 110 * 25 / 100 = 27.5. At fertility 4: food 3*4+3 =
        // 15, and income 110 * 85 / 100 = 93.5.
        figures(farm2, 0, 3, 0, 110 * 25 / 100f, 0, 0, 0, -2, 0);
        figures(farm2, 4, 3 * 4 + 3, 0, 110 * (15 * 4 + 25) / 100f, 0, 0, 0, -2, 0);
    }

    @Test
    public void calculatePresetAppliesEachIncomeModifier() {
        int farms = preset(WRE, 0, "2|2", "att_bld_rw_farm_1", "2|3", "att_bld_rw_farm_2", "2|4", "att_bld_rw_mine_1",
                "3|2", "att_bld_rw_workshop_1", "3|4", "att_bld_rw_granary_1");
        // At fertility 2 these come to 118 * 55 / 100 = 64.9, 113 * 80 / 100 = 90.4 and 108 * 240
        // / 100 = 259.2.
        float animal = (100 + 10 + 5 + 3) * (15 * 2 + 25) / 100f;
        float farm = (100 + 5 + 5 + 3) * (25 * 2 + 30) / 100f;
        float industry = (100 + 3 + 5) * (120 + 120) / 100f;
        // Food is 7 + 9 + 2 - 1 = 17. Only regions 2 and 3 get sanitation changes, and region 1
        // gets none.
        figures(farms, 2, (2 * 2 + 3) + (3 * 2 + 3) + 2 - 1, 0, animal + farm + industry, 0, 0, 0, -1 - 2 - 1, -2);

        int town = preset(WRE, 0, "1|1", "att_bld_rw_palace", "1|2", "att_bld_rw_church_2", "1|3", "att_bld_rw_market_1",
                "1|4", "att_bld_rw_market_2", "1|5", "att_bld_rw_baths_2", "2|1", "att_bld_rw_town_2",
                "3|2", "att_bld_rw_workshop_1", "3|3", "att_bld_rw_farm_2", "3|4", "att_bld_rw_farm_1");
        float culture = (100 + 10 + 5) * (300 + 100) / 100f;
        float local = (100 + 10 + 5 + 5) * (50 + 80) / 100f;
        float sea = (100 + 10 + 5) * 80 / 100f;
        float works = (100 + 5 + 5) * 120 / 100f;
        float fields = (100 + 10 + 5) * 25 / 100f + (100 + 5 + 5) * 30 / 100f;
        figures(town, 0, -6 - 1 + 2 - 2 - 2 - 2 - 1 + 3 + 3, 3 + 2 + 3 + 2, culture + local + sea + works + fields, 2, 0,
                5 + 3, 1 + 3, -2 - 2 - 1 + 3);

        int horde = preset(FRANKS, 1, "1|1", "att_bld_ge_camp_2", "1|2", "att_bld_ge_herds_1", "1|3", "att_bld_ge_smith_1");
        // Income is 110 * 170 / 100 = 187, growth 12 and integrity 6. The sanitation figures are
        // all zero.
        figures(horde, 0, -2 + 3, 0, 110 * (50 + 40 + 80) / 100f, 10 + 2, 3 + 3, 0, 0, 0);
    }

    @Test
    public void calculatePresetAlamanniTraitOnlyBelowFertilityThreeAndIgnoredKeysCountForNothing() {
        int franks = preset(FRANKS, 0, "1|1", "att_bld_ge_hall_1", "1|2", "att_bld_ge_fields_1");
        // At fertility 2 the extra 10 applies: 115 * 50 / 100 + 80 = 137.5. At 3 it does not: 105
        // * 75 / 100 + 80 = 158.75.
        figures(franks, 2, -2 + 2 * 2, 2, (100 + 10 + 5) * 25 * 2 / 100f + 80, 5, 0, 2, 0, 0);
        figures(franks, 3, -2 + 2 * 3, 2, (100 + 5) * 25 * 3 / 100f + 80, 5, 0, 2, 0, 0);

        int ignored = preset(WRE, 0, "1|2", "att_bld_rw_barracks_1", "2|2", "att_bld_rw_port_1");
        figures(ignored, 3, -2 + 3, 0, 80, 0, 1, 0, 0, 0);
    }

    @Test
    public void presetsStopAtTwentyAndDeletingRenumbersTheRest() {
        for (int i = 1; i <= 20; i++) {
            assertEquals(i, data().addPreset(WRE, "p" + i, 0));
        }
        // The 21st preset is refused with key 0.
        assertEquals(0, data().addPreset(WRE, "p21", 0));
        PlannerPresetActivity activity = presets(WRE, "Western Roman Empire");
        // Through the screen, the refusal shows a toast, opens no planner and leaves 20 rows.
        press(newPresetDialog(activity), AlertDialog.BUTTON_POSITIVE);
        assertEquals("You can have at most 20 presets", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(20, ((ViewGroup) activity.findViewById(R.id.preset_layout)).getChildCount());

        data().setBuilding("att_bld_rw_city_1", "1", "1", "2");
        data().setBuilding("att_bld_rw_city_2", "1", "1", "3");
        data().setBuilding("att_bld_rw_farm_1", "2", "2", "3");
        // Deleting key 2 drops its building and shifts later presets down one, so p3 becomes key 2
        // with both of its buildings, and the new key 3 has none.
        data().deletePreset("2");
        ArrayList<HashMap<String, String>> left = data().listPlannerPresets();
        assertEquals(19, left.size());
        assertEquals("1 p1, 2 p3, 19 p20", left.get(0).get("key") + " " + left.get(0).get("name") + ", "
                + left.get(1).get("key") + " " + left.get(1).get("name") + ", "
                + left.get(18).get("key") + " " + left.get(18).get("name"));
        ArrayList<HashMap<String, String>> moved = data().getPlannerBuildings(2);
        assertEquals(2, moved.size());
        assertEquals("att_bld_rw_city_2", moved.get(0).get("building"));
        assertEquals(0, data().getPlannerBuildings(3).size());
        // After a delete there are 19 presets, so the next key is 20.
        assertEquals(20, data().addPreset(WRE, "again", 0));
    }

    @Test
    public void factionTypeDecidesTheNewPresetButtons() {
        assertEquals(0, data().getFactionType(WRE));
        assertEquals(1, data().getFactionType(FRANKS));
        assertEquals(2, data().getFactionType(HUNS));
        assertEquals("Settled;-;", buttons(newPresetDialog(presets(WRE, "W"))));

        PlannerPresetActivity franks = presets(FRANKS, "Franks");
        AlertDialog dialog = newPresetDialog(franks);
        assertEquals("Settled;Horde;", buttons(dialog));
        // For the Franks the neutral button makes a horde preset (key 1) and the positive one a
        // settled preset (key 2). For the Huns the positive button is Horde (key 3).
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        press(newPresetDialog(franks), AlertDialog.BUTTON_POSITIVE);

        PlannerPresetActivity huns = presets(HUNS, "Huns");
        dialog = newPresetDialog(huns);
        assertEquals("Horde;-;", buttons(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("1 0 1", data().getPreset(1).get("horde") + " " + data().getPreset(2).get("horde")
                + " " + data().getPreset(3).get("horde"));
        assertEquals(HUNS, data().getPreset(3).get("faction"));
    }
}
