/*
 * Shows one building's details for a faction in a table that lives in the host activity's layout.
 * loadData stores the faction and building, makes the building_data table visible and starts a
 * background task. The task queries DataSource for properties, upgrade links, effects, unlocked
 * units, garrisons and religion edicts, then on the UI thread clears the table and refills it with
 * headed sections built from subLine, subLineStyled and makeRow. Building, unit and tech rows
 * carry a "key|faction" tag, and a click hands the key to the activity through
 * BuildingRequestListener, so the host activity must implement that interface. onAttach must have
 * run before loadData, because every view is created from the stored activity.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class BuildingViewFragment extends Fragment {

    /**
     * Keys from the last loadData call; faction is read again in onPostExecute to build the tags
     * of clickable rows.
     */
    private String building = "";
    private String faction = "";
    /**
     * Set in onAttach and used both as the Context for every view created here and as the
     * BuildingRequestListener for callbacks.
     */
    private Activity mActivity;

    /**
     * The table is found in the activity's view hierarchy, not in this fragment's inflated view;
     * loadData assigns it before starting the task, so onPostExecute always has it to clear and
     * refill.
     */
    TableLayout layout;

    public BuildingViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_building_view, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that loadData and the row builders have a Context after attachment.
        mActivity = activity;
    }

    /**
     * Loads building data by key
     */
    public void loadData(String faction, String building){
        this.faction = faction;
        this.building = building;
        // The building_data table must already be in the activity's layout here; a null lookup
        // would fail on the next line.
        layout = (TableLayout) mActivity.findViewById(R.id.building_data);
        layout.setVisibility(View.VISIBLE);
        // Argument order is building then faction, matching params[0] and params[1] in
        // doInBackground. Earlier tasks are not cancelled, so every task that finishes clears and
        // refills the same table.
        new BuildingViewTask(mActivity).execute(building, faction);
    }

    /**
     * @param type building|tech|unit
     */
    private View subLine(String image, String text, String tag, String type){
        // Same row as subLineStyled with the text not bold.
        return subLineStyled(image, text, tag, type, false);
    }

    /**
     * Builds a horizontal row of icon and text. image is an asset path; if it cannot be opened,
     * the error is logged and the row still appears with an empty image. type sets the icon size
     * and, when tag is non-empty, the click handler; any other type, such as the "" callers pass
     * for plain rows, gives a small icon and no handler.
     */
    private View subLineStyled(String image, String text, String tag, String type, Boolean bold){
        LinearLayout line = new LinearLayout(mActivity);
        ImageView img = new ImageView(mActivity);
        // try-with-resources closes the asset stream even when decoding throws.
        try (InputStream icon = mActivity.getAssets().open(image)) {
            img.setImageDrawable( Drawable.createFromStream(icon, null) );
        }catch(Exception e){
            Log.e("ERROR Open Icon: ", image + " " +e.toString());
        }

        // Size pairs passed to Util.getLayoutParams: unit 64 and 152, building 108 and 76, tech 53
        // and 53, anything else 24 and 24.
        switch (type){
            case "unit":
                img.setLayoutParams(Util.getLayoutParams(mActivity, 64, 152));
                break;
            case "building":
                img.setLayoutParams(Util.getLayoutParams(mActivity, 108, 76));
                break;
            case "tech":
                img.setLayoutParams(Util.getLayoutParams(mActivity, 53, 53));
                break;
            default:
                img.setLayoutParams(Util.getLayoutParams(mActivity, 24, 24));
                break;
        }
        TextView tx = new TextView(mActivity);
        if(bold){
            SpannableString spanText = new SpannableString(text);
            // The span runs from 0 to the text length, so the whole label is bold.
            spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText.length(), 0);
            tx.setText(spanText);
        }else{
            tx.setText(text);
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Centers the text against the icon, which differs in height by type.
        param.gravity = Gravity.CENTER_VERTICAL;
        tx.setLayoutParams(param);

        line.addView(img);
        line.addView(tx);
        // An empty tag leaves the row without a listener; tag must not be null because equals is
        // called on it.
        if(!tag.equals("")){
            line.setTag(tag);
            // The tag is read back by setUnit, setBuilding or setTech, which keep only the part
            // before '|'.
            switch (type){
                case "unit":
                    View.OnClickListener unitClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setUnit(v);
                        }
                    };
                    line.setOnClickListener(unitClick);
                    break;
                case "building":
                    View.OnClickListener buildingClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setBuilding(v);
                        }
                    };
                    line.setOnClickListener(buildingClick);
                    break;
                case "tech":
                    View.OnClickListener techClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setTech(v);
                        }
                    };
                    line.setOnClickListener(techClick);
                    break;
                default:
                    break;
            }
        }

        ViewGroup.LayoutParams lwrap = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // WRAP_CONTENT keeps the row as wide as icon plus text instead of filling the table width.
        line.setLayoutParams(lwrap);

        return line;
    }

    /**
     * Create regular simple line
     */
    private TableRow makeRow(String text1, String text2){

        TableRow tr = new TableRow(mActivity);
        TextView tx1 = new TextView(mActivity);
        tx1.setText(text1);
        TextView tx2 = new TextView(mActivity);
        tx2.setText(text2);
        tr.addView(tx1);
        tr.addView(tx2);
        return tr;
    }

    /**
     * Callbacks the host activity must implement. mActivity and mContext are cast to this type
     * without a check, so any other activity fails with ClassCastException on a click or when a
     * load finishes.
     */
    public interface BuildingRequestListener{
        void onBuildingSelected(String building);
        void onUnitSelected(String unit);
        void onTechSelected(String tech);
        void onBuildingLoad(String building);
    }

    /**
     * The tag has the form "key|faction"; split takes a regex, so the pipe is escaped, and only
     * the key goes on. Example: tag "temple|gauls" splits into ["temple", "gauls"] and
     * onBuildingSelected receives "temple".
     */
    public void setBuilding(View v){
        if (!String.valueOf(v.getTag()).equals("")) {
            String[] data = String.valueOf(v.getTag()).split("\\|");
            BuildingRequestListener activity = (BuildingRequestListener) mActivity;
            activity.onBuildingSelected(data[0]);
        }
    }

    /**
     * Same tag parsing as setBuilding; forwards the key to onUnitSelected.
     */
    public void setUnit(View v){
        if (!String.valueOf(v.getTag()).equals("")) {
            String[] data = String.valueOf(v.getTag()).split("\\|");
            BuildingRequestListener activity = (BuildingRequestListener) mActivity;
            activity.onUnitSelected(data[0]);
        }
    }

    /**
     * Same tag parsing as setBuilding; forwards the key to onTechSelected.
     */
    public void setTech(View v){
        if (!String.valueOf(v.getTag()).equals("")) {
            String[] data = String.valueOf(v.getTag()).split("\\|");
            BuildingRequestListener activity = (BuildingRequestListener) mActivity;
            activity.onTechSelected(data[0]);
        }
    }

    /**
     * The view's tag is the list from doInBackground: edict rows followed by a single row of type
     * "religion". The dialog shows the religion first, whatever its position, then edicts in list
     * order, with a bold header only when the edict name changes. Rows of one edict must therefore
     * be adjacent: names A, A, B give headers A and B, but A, B, A give three headers.
     */
    private void showReligion(View v){
        if(v.getTag() != null) {
            // Unchecked cast; only the religion row built in onPostExecute sets this listener, and
            // it stores this list type as the tag.
            ArrayList<HashMap<String, String>> religion = (ArrayList<HashMap<String, String>>) v.getTag();

            LinearLayout dialogView = new LinearLayout(mActivity);
            dialogView.setOrientation(LinearLayout.VERTICAL);
            // Stays empty, giving an untitled dialog, if the list has no "religion" row.
            String dialogTitle = "";
            for (HashMap<String, String> row : religion) {
                // get("type") is dereferenced, so every row needs a type entry.
                if (row.get("type").equals("religion")) {
                    dialogTitle = row.get("name");
                    dialogView.addView(subLineStyled(row.get("icon"), row.get("name"), "", "", true));
                    dialogView.addView(subLine(row.get("effect_icon"), row.get("effect_name"), "", ""));
                    break;
                }
            }
            String edictName = "";
            for (HashMap<String, String> row : religion) {
                if (row.get("type").equals("edict")) {
                    if(!row.get("name").equals(edictName)) {
                        dialogView.addView(subLineStyled(row.get("icon"), row.get("name"), "", "", true));
                        edictName = row.get("name");
                    }
                    dialogView.addView(subLine(row.get("effect_icon"), row.get("effect_name"), "", ""));
                }
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
            dialogBuilder.setTitle(dialogTitle);
            dialogBuilder.setView(dialogView);
            // The listener is empty; pressing any AlertDialog button dismisses the dialog anyway.
            dialogBuilder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Runs the DataSource queries on a background thread and builds the rows in onPostExecute on
     * the UI thread. As an inner class it reads the fragment's layout and faction fields when it
     * finishes. mContext is the activity, which is also cast to BuildingRequestListener.
     */
    private class BuildingViewTask extends AsyncTask<String, Void, BuildingData> {
        private Context mContext;

        public BuildingViewTask(Context context){
            mContext = context;
        }

        @Override
        protected BuildingData doInBackground(String... params) {
            BuildingData result = new BuildingData();

            String building = params[0];
            String faction = params[1];

            // The props map must hold every key that later has equals called on it (religion_name,
            // upkeep, dev_points, tech_name, resource_name); a missing key throws
            // NullPointerException.
            result.props = DataSource.getInstance(mContext).getBuildingData(building, faction);
            result.unitList = DataSource.getInstance(mContext).getAllowedUnits(building, faction);
            result.upgradeFrom = DataSource.getInstance(mContext).getBuildingUpgradeFrom(building, faction);
            result.upgradeTo = DataSource.getInstance(mContext).getBuildingUpgradeTo(building, faction);
            result.effects = DataSource.getInstance(mContext).getBuildingEffects(building, faction);
            result.garrison = DataSource.getInstance(mContext).getGarrison(building, faction);
            result.foreignGarrison = DataSource.getInstance(mContext).getForeignGarrison(building, faction);
            // The religion row is appended after the edicts, so it comes last; showReligion finds
            // it by type, not by position.
            if(!result.props.get("religion_name").equals("")){
                HashMap<String, String> religion = new HashMap<String, String>();
                String key = result.props.get("religion_key");
                religion.put("type", "religion");
                religion.put("name", result.props.get("religion_name"));
                religion.put("icon", result.props.get("religion_icon"));
                religion.put("effect_name", result.props.get("religion_effect_name"));
                religion.put("effect_icon", result.props.get("religion_effect_icon"));
                // add is called on the list that getReligionEdicts returns, so that list must
                // accept additions.
                result.religion = DataSource.getInstance(mContext).getReligionEdicts(key);
                result.religion.add(religion);
            }else{
                // Keeps the field non-null; onPostExecute checks the same religion_name value and
                // does not show the religion row in this case.
                result.religion = new ArrayList<>();
            }

            return result;
        }

        @Override
        protected void onPostExecute(BuildingData result) {
            // Reports the building's name to the activity before the table is rebuilt.
            BuildingRequestListener activity = (BuildingRequestListener) mContext;
            activity.onBuildingLoad(result.props.get("name"));
            // Clears the previous building's rows. Sections follow in this order: upgrades from,
            // upgrades to, requirements, effects, unlocked units, garrison, foreign garrison. An
            // empty list leaves out its header as well, while the requirements block always
            // appears.
            layout.removeAllViews();
            if(result.upgradeFrom.size() > 0) {
                TextView upgradeFromLine = new TextView(mContext);
                SpannableString spanString = new SpannableString(mContext.getResources().getString(R.string.building_upgrade_from));
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
                upgradeFromLine.setText(spanString);
                layout.addView(upgradeFromLine);
                for (HashMap<String, String> upgradeData : result.upgradeFrom) {
                    // faction is the fragment field as it stands when the task finishes, not a
                    // value passed to the task.
                    String tag = upgradeData.get("key") + '|' + faction;
                    layout.addView(subLine(upgradeData.get("icon"), upgradeData.get("name"), tag, "building"));
                }
            }

            if(result.upgradeTo.size() > 0) {
                TextView upgradeToLine = new TextView(mContext);
                SpannableString spanString = new SpannableString(mContext.getResources().getString(R.string.building_upgrade_to));
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
                upgradeToLine.setText(spanString);
                layout.addView(upgradeToLine);
                for (HashMap<String, String> upgradeData : result.upgradeTo) {
                    String tag = upgradeData.get("key") + '|' + faction;
                    layout.addView(subLine(upgradeData.get("icon"), upgradeData.get("name"), tag, "building"));
                }
            }

            TextView reqLine = new TextView(mContext);
            SpannableString spanString = new SpannableString(mContext.getResources().getString(R.string.building_requires));
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
            reqLine.setText(spanString);
            layout.addView(reqLine);
            layout.addView(makeRow(mContext.getResources().getString(R.string.building_cost), result.props.get("cost")));
            // Compared as text, so only the exact string "0" hides the upkeep row; the same holds
            // for dev_points below.
            if(!result.props.get("upkeep").equals("0"))
                layout.addView(makeRow(mContext.getResources().getString(R.string.building_upkeep), result.props.get("upkeep")));
            layout.addView(makeRow(mContext.getResources().getString(R.string.building_build_time), result.props.get("time")));
            if(!result.props.get("dev_points").equals("0"))
                layout.addView(makeRow(mContext.getResources().getString(R.string.building_development_points), result.props.get("dev_points")));
            // The required tech becomes a clickable tech row when tech_name is not empty.
            if(!result.props.get("tech_name").equals("")){
                String tag = result.props.get("tech_key") + '|' + faction;
                layout.addView(subLine(result.props.get("tech_icon"), result.props.get("tech_name"), tag, "tech"));
            }
            if(!result.props.get("religion_name").equals("")) {
                // Created with an empty tag so subLineStyled adds no listener. Its tag is then
                // replaced by the religion list, and its own listener opens the edict dialog.
                View religion = subLine(result.props.get("religion_icon"), result.props.get("religion_name"), "", "");
                religion.setTag(result.religion);
                religion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showReligion(view);
                    }
                });

                layout.addView(religion);
            }
            // Resource row with no tag, so it does not respond to clicks.
            if(!result.props.get("resource_name").equals(""))
                layout.addView(subLine(result.props.get("resource_icon"), result.props.get("resource_name"), "", ""));

            if(result.effects.size() > 0) {
                TextView effectsLine = new TextView(mContext);
                spanString = new SpannableString(mContext.getResources().getString(R.string.building_effects));
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
                effectsLine.setText(spanString);
                layout.addView(effectsLine);
                for (HashMap<String, String> effect : result.effects) {
                    layout.addView(subLine(effect.get("icon"), effect.get("text"), "", ""));
                }
            }

            if(result.unitList.size() > 0) {
                TextView allowedUnitLine = new TextView(mContext);
                spanString = new SpannableString(mContext.getResources().getString(R.string.building_units_unlocked));
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
                allowedUnitLine.setText(spanString);
                layout.addView(allowedUnitLine);
                for (HashMap<String, String> unit : result.unitList) {
                    String tag = unit.get("key") + '|' + faction;
                    layout.addView(subLine(unit.get("icon"), unit.get("name"), tag, "unit"));
                }
            }

            if(result.garrison.size() > 0) {
                TextView garrisonLine = new TextView(mContext);
                spanString = new SpannableString(mContext.getResources().getString(R.string.building_garrison));
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
                garrisonLine.setText(spanString);
                layout.addView(garrisonLine);

                for (HashMap<String, String> unit : result.garrison) {
                    String tag = unit.get("key") + '|' + faction;
                    // The label is prefixed with the amount: amount "2" and name "Spearmen" give
                    // "(2) Spearmen". These rows open the unit when clicked.
                    layout.addView(subLine(unit.get("icon"), "(" + unit.get("amount") + ") " + unit.get("name"), tag, "unit"));
                }
            }

            if(result.foreignGarrison.size() > 0) {
                TextView garrisonLine = new TextView(mContext);
                spanString = new SpannableString(mContext.getResources().getString(R.string.building_foreign_garrison));
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
                garrisonLine.setText(spanString);
                layout.addView(garrisonLine);

                for (HashMap<String, String> unit : result.foreignGarrison) {
                    // Empty tag, so foreign garrison rows get the unit icon size but no click
                    // handler.
                    layout.addView(subLine(unit.get("icon"), "(" + unit.get("amount") + ") " + unit.get("name"), "", "unit"));
                }
            }
        }
    }

    /**
     * Holder filled by doInBackground and read by onPostExecute; every field is set there, and
     * religion is never null.
     */
    private class BuildingData{
        public HashMap<String, String> props;
        public ArrayList<HashMap<String, String>> unitList;
        public ArrayList<HashMap<String, String>> effects;
        public ArrayList<HashMap<String, String>> religion;
        public ArrayList<HashMap<String, String>> upgradeFrom;
        public ArrayList<HashMap<String, String>> upgradeTo;
        public ArrayList<HashMap<String, String>> garrison;
        public ArrayList<HashMap<String, String>> foreignGarrison;
    }
}
