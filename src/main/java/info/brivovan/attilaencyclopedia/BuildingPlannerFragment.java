/*
 * Plans the buildings of one saved preset for a settlement or a horde. LoadData stores faction,
 * preset, fertility and horde, then builds slot rows tagged by region and order, and showList
 * fills them from DataSource and writes the computed totals. An add button opens a chain-grouped
 * list of candidates for that slot type, and picking one saves it and redraws. Remove and the
 * fertility dialog also save and redraw. Views are looked up through the host activity, so
 * LoadData must run after onAttach, once the activity's layout holds the planner views.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class BuildingPlannerFragment extends Fragment {

    /**
     * Must be implemented by the host activity, because onShowBuildingDetails casts mActivity to
     * it without a check.
     */
    public interface BuildingViewListener {
        public void onBuildingShow(String faction, String building, String factionName);
    }

    private String faction = "";
    /**
     * Preset id passed to every DataSource read and write, so all slot edits and the fertility
     * level belong to this plan.
     */
    private int preset = 0;
    /**
     * Zero selects the settled layout (one city group and two town groups); any other value
     * selects the ten-slot horde layout and the horde slot types.
     */
    private int horde = 0;
    /**
     * Index 0 to 5 of the level picked in selectFertility's dialog.
     */
    private int fertility = 0;
    /**
     * Keys of the placed buildings, replaced as a whole on each showList.
     */
    private ArrayList<String> buildings = new ArrayList<String>();

    private Activity mActivity;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Builds the selector once per call: it appends rows and does not clear earlier ones.
     */
    public void LoadData(String faction, int preset, int fertility, int horde) {
        this.faction = faction;
        this.preset = preset;
        this.fertility = fertility;
        this.horde = horde;
        // Settled plans show order and sanitation but not integrity, and hordes show the reverse,
        // so only the stats that apply stay visible.
        if (horde == 0) {
            mActivity.findViewById(R.id.integrity_text).setVisibility(View.GONE);
        }
        else {
            mActivity.findViewById(R.id.order_text).setVisibility(View.GONE);
            mActivity.findViewById(R.id.sanitation1_text).setVisibility(View.GONE);
            mActivity.findViewById(R.id.sanitation2_text).setVisibility(View.GONE);
            mActivity.findViewById(R.id.sanitation3_text).setVisibility(View.GONE);
        }

        LinearLayout layout = (LinearLayout) mActivity.findViewById(R.id.building_selector_layout);

        Button btnFertility = (Button) mActivity.findViewById(R.id.fertility_btn);
        // The dialog's choice goes through setFertility, which saves it and recomputes the totals.
        btnFertility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFertility();
            }
        });

        // Settled layout: six rows in region 1 and four rows each in regions 2 and 3, 14 slots in
        // all, each under a bold header.
        if (horde == 0) {
            TextView txBuilding = new TextView(mActivity);
            SpannableString spanString = new SpannableString(mActivity.getResources().getString(R.string.planner_group_city));
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
            txBuilding.setText(spanString);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            txBuilding.setLayoutParams(params);
            layout.addView(txBuilding);
            
            for (int i = 1; i <= 6; i++) {
                layout.addView(generateLine(1, i));
            }

            TextView txBuilding1 = new TextView(mActivity);
            SpannableString spanString1 = new SpannableString(mActivity.getResources().getString(R.string.planner_group_town));
            spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString1.length(), 0);
            txBuilding1.setText(spanString1);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER_VERTICAL;
            txBuilding1.setLayoutParams(params1);
            layout.addView(txBuilding1);              
            
            for (int i = 1; i<=4; i++) {
                layout.addView(generateLine(2, i));
            }

            TextView txBuilding2 = new TextView(mActivity);
            SpannableString spanString2 = new SpannableString(mActivity.getResources().getString(R.string.planner_group_town));
            spanString2.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString2.length(), 0);
            txBuilding2.setText(spanString2);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.CENTER_VERTICAL;
            txBuilding2.setLayoutParams(params2);
            layout.addView(txBuilding2);
            
            for (int i = 1; i<=4; i++) {
                layout.addView(generateLine(3, i));
            }
        }
        else {
            // Horde layout: ten rows, all in region 1, so only "1|1" maps to the primary slot in
            // onBuildingSelect.
            for (int i = 1; i <= 10; i++) {
                layout.addView(generateLine(1, i));
            }
        }
        // Fills the new empty rows with any buildings already saved for this preset.
        showList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_building_planner, container, false);
    }

    /**
     * Returns a row of icon, label and add button. The three tags "image|r|o", "text|r|o" and
     * "r|o" (for region 2, order 3: "image|2|3", "text|2|3", "2|3") are how showList and
     * onBuildingRemove find this slot's views again.
     */
    private LinearLayout generateLine(int region, int order) {
        LinearLayout row = new LinearLayout(mActivity);
        ImageView imgBuilding = new ImageView(mActivity);
        imgBuilding.setTag("image|" + String.valueOf(region) + "|" + String.valueOf(order));
        imgBuilding.setLayoutParams(Util.getLayoutParams(mActivity, 108, 76));
        row.addView(imgBuilding);
        TextView txBuilding = new TextView(mActivity);
        txBuilding.setText(mActivity.getResources().getString(R.string.planner_empty));
        txBuilding.setTag("text|" + String.valueOf(region) + "|" + String.valueOf(order));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 lets the label take the free width, which pushes the button to the row's end.
        params.weight = 1;
        txBuilding.setLayoutParams(params);
        row.addView(txBuilding);
        Button btnAdd = new Button(mActivity);
        btnAdd.setText(mActivity.getResources().getString(R.string.planner_add));
        // The bare "region|order" tag is parsed by onBuildingSelect to pick the slot type and by
        // onBuildingRemove to find the slot.
        btnAdd.setTag(String.valueOf(region) + "|" + String.valueOf(order));
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBuildingSelect(view);
            }
        });
        LinearLayout.LayoutParams paramsBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsBtn.gravity = Gravity.CENTER_VERTICAL;
        btnAdd.setLayoutParams(paramsBtn);
        row.addView(btnAdd);

        return row;
    }

    /**
     * Redraws from stored data and is the one refresh path after every change. It writes only the
     * slots DataSource returns, so a slot that has been emptied must already have been reset by
     * onBuildingRemove.
     */
    private void showList() {
        mActivity.findViewById(R.id.building_list_part).setVisibility(View.GONE);
        // Each row carries "building", "region", "order", "icon" and "name"; region and order must
        // match a row made by generateLine, or the findViewWithTag lookups return null.
        ArrayList<HashMap<String, String>> buildings = DataSource.getInstance(mActivity).getPlannerBuildings(preset);
        ArrayList<String> buildingKeys = new ArrayList<String>();
        for (HashMap<String, String> building : buildings) {
            buildingKeys.add(building.get("building"));
            
            LinearLayout lay = (LinearLayout) mActivity.findViewById(R.id.settled_layout);
            // The slot's row is tagged "building|faction", parsed by onShowBuildingDetails, so a
            // tap opens the building in that slot.
            ImageView image = (ImageView) lay.findViewWithTag("image|" + building.get("region") + "|" + building.get("order"));
            View slotRow = (View) image.getParent();
            slotRow.setTag(building.get("building") + "|" + faction);
            slotRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShowBuildingDetails(view);
                }
            });

            // The icon is read from the app's assets and the stream is closed by
            // try-with-resources. If it fails, the error is logged and the slot keeps its name
            // without an image.
            try (InputStream icon = mActivity.getAssets().open(building.get("icon"))) {
                image.setImageDrawable(Drawable.createFromStream(icon, null));
            }
            catch(Exception e) {
                Log.e("ERROR Open Icon: ", building.get("icon") + " " + e.toString());
            }
            TextView textBuilding = (TextView) lay.findViewWithTag("text|" + building.get("region") + "|" + building.get("order"));
            textBuilding.setText(building.get("name"));

            // An occupied slot's button turns into remove, so a second press clears the slot
            // instead of opening the picker.
            Button btnAdd = (Button) lay.findViewWithTag(building.get("region") + "|" + building.get("order"));
            btnAdd.setText(mActivity.getResources().getString(R.string.planner_remove));
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBuildingRemove(view);
                }
            });
        }
        this.buildings = buildingKeys;

        // Totals are computed from the preset and the current fertility. A key missing from the
        // map prints as "null" through String.valueOf.
        HashMap<String, Float> values = DataSource.getInstance(mActivity).calculatePreset(preset, fertility);

        TextView txtFertility = (TextView) mActivity.findViewById(R.id.fertility_text);
        // The raw index is shown, for example 3 for the fourth level in the dialog.
        txtFertility.setText(mActivity.getResources().getString(R.string.planner_text_fertility) + String.valueOf(fertility));

        TextView txtFood = (TextView) mActivity.findViewById(R.id.food_text);
        txtFood.setText(mActivity.getResources().getString(R.string.planner_text_food) + String.valueOf(values.get("food")));

        TextView txtOrder = (TextView) mActivity.findViewById(R.id.order_text);
        txtOrder.setText(mActivity.getResources().getString(R.string.planner_text_order) + String.valueOf(values.get("order")));

        TextView txtIncome = (TextView) mActivity.findViewById(R.id.income_text);
        txtIncome.setText(mActivity.getResources().getString(R.string.planner_text_income) + String.valueOf(values.get("income")));

        TextView txtGrowth = (TextView) mActivity.findViewById(R.id.growth_text);
        txtGrowth.setText(mActivity.getResources().getString(R.string.planner_text_growth) + String.valueOf(values.get("growth")));

        TextView txtIntegrity = (TextView) mActivity.findViewById(R.id.integrity_text);
        txtIntegrity.setText(mActivity.getResources().getString(R.string.planner_text_integrity) + String.valueOf(values.get("integrity")));

        TextView txtSan1 = (TextView) mActivity.findViewById(R.id.sanitation1_text);
        txtSan1.setText(mActivity.getResources().getString(R.string.planner_text_sanitation_1) + String.valueOf(values.get("sanitation1")));

        TextView txtSan2 = (TextView) mActivity.findViewById(R.id.sanitation2_text);
        txtSan2.setText(mActivity.getResources().getString(R.string.planner_text_sanitation_2) + String.valueOf(values.get("sanitation2")));

        TextView txtSan3 = (TextView) mActivity.findViewById(R.id.sanitation3_text);
        txtSan3.setText(mActivity.getResources().getString(R.string.planner_text_sanitation_3) + String.valueOf(values.get("sanitation3")));
        
        mActivity.findViewById(R.id.settled_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Splits the row tag "building|faction": index 1 is the faction, used to look up its display
     * name, and index 0 is the building key.
     */
    private void onShowBuildingDetails(View v) {
        String building = (String) v.getTag();
        String[] parsed = building.split("\\|");
        BuildingViewListener listener = (BuildingViewListener) mActivity;
        HashMap<String, String> factionData = DataSource.getInstance(mActivity).getFactionData(parsed[1]);
        listener.onBuildingShow(parsed[1], parsed[0], factionData.get("name"));
    }

    /**
     * Maps the slot tag to a DataSource slot type. Settled: "1|1" is city, "2|1" and "3|1" are
     * town, other region 1 slots are major, and the rest are minor (so "1|4" gives major and "3|2"
     * gives minor). Horde: "1|1" is primary and every other slot is secondary.
     */
    private void onBuildingSelect(View v) {
        // The slot layout is hidden while the candidate list is shown; showList restores it after
        // a pick.
        mActivity.findViewById(R.id.settled_layout).setVisibility(View.GONE);
        String tag = (String) v.getTag();
        String[] parsed = tag.split("\\|");
        String slot = "";
        if (horde == 0) {
            if (tag.equals("1|1")) {
                slot = "city";
            }
            else if (tag.equals("2|1") || tag.equals("3|1")) {
                slot = "town";
            }
            else {
                if (parsed[0].equals("1")) {
                    slot = "major";
                }
                else {
                    slot = "minor";
                }
            }
        } else {
            if (tag.equals("1|1")) {
                slot = "horde_primary";
            } else {
                slot = "horde_secondary";
            }
        }
        ArrayList<HashMap<String,String>> buildings = DataSource.getInstance(mActivity).listPlannerBuildings(faction, slot);
        ExpandableListView layout = (ExpandableListView) mActivity.findViewById(R.id.building_list_part);
        
        String chain = "";
        ExpandableListAdapter adapter = new ExpandableListAdapter(mActivity);
        // A group is opened each time the chain differs from the previous row, so rows for chains
        // A, A, B give groups A and B. This relies on DataSource returning rows ordered by chain.
        for (HashMap<String, String> building : buildings) {
            if (!building.get("chain").equals(chain)) {
                chain = building.get("chain");
                adapter.addGroup(building.get("chain"));
            }
            // The fourth argument is "region|order|key", the shape onBuildingAdd splits from the
            // clicked child's tag.
            adapter.addChild(building.get("name"), building.get("icon"), building.get("chain"), tag + "|" + building.get("key"), 2); 
        }
        layout.setAdapter(adapter);
        layout.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                onBuildingAdd(v);
                // False reports the click as not consumed.
                return false;
            }
        });
        mActivity.findViewById(R.id.building_list_part).setVisibility(View.VISIBLE);
    }

    /**
     * Splits "region|order|key" and saves the key into that slot of this preset (the preset id is
     * passed as a string), then redraws so the slot shows it.
     */
    private void onBuildingAdd(View v) {
        String tag = (String) v.getTag();
        String[] parsed = tag.split("\\|");
        DataSource.getInstance(mActivity).setBuilding(parsed[2], parsed[0], parsed[1], String.valueOf(preset));
        showList();
    }

    /**
     * The tag is the bare "region|order".
     */
    private void onBuildingRemove(View v) {
        String tag = (String) v.getTag();
        String[] parsed = tag.split("\\|");
        DataSource.getInstance(mActivity).removeBuilding(preset, parsed[0], parsed[1]);

        // The button, label, icon and row click are reset here because showList only touches
        // occupied slots and would leave the removed building's views in place.
        Button btn = (Button) v;
        btn.setText(mActivity.getResources().getString(R.string.planner_add));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBuildingSelect(view);
            }
        });

        LinearLayout lay = (LinearLayout) mActivity.findViewById(R.id.settled_layout);
        TextView txt = (TextView) lay.findViewWithTag("text|" + tag);
        txt.setText(mActivity.getResources().getString(R.string.planner_empty));

        ImageView image = (ImageView) lay.findViewWithTag("image|" + tag);
        image.setImageDrawable(null);
        ((View) image.getParent()).setOnClickListener(null);

        showList();
    }
    
    private void selectFertility() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Six levels, whose list positions 0 to 5 reach setFertility as the chosen index.
        String[] levels = { mActivity.getResources().getString(R.string.planner_fertility_0),
                            mActivity.getResources().getString(R.string.planner_fertility_1),
                            mActivity.getResources().getString(R.string.planner_fertility_2),
                            mActivity.getResources().getString(R.string.planner_fertility_3),
                            mActivity.getResources().getString(R.string.planner_fertility_4),
                            mActivity.getResources().getString(R.string.planner_fertility_5)
        };
        builder.setTitle(mActivity.getResources().getString(R.string.planner_select_fertility))
                .setItems(levels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setFertility(i);
                    }
                }).setNegativeButton(mActivity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; fertility and totals stay as they were.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // nothing to do
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Keeps the field and the stored preset in step before showList reads the field for
     * calculatePreset.
     */
    private void setFertility(int i) {
        this.fertility = i;
        DataSource.getInstance(mActivity).setFertility(preset, i);
        showList();
    }
}
