/*
 * Shows a side-by-side table of the units currently chosen for comparison, one column per unit and
 * one row per stat. Each time the activity starts, processData launches a UnitComparisonTask. The
 * task reads every unit's properties, abilities and projectiles from DataSource off the main
 * thread, then clears and rebuilds the whole TableLayout on the UI thread. The remove buttons
 * change the comparison list in DataSource and call processData again, so the table is rebuilt
 * after each change. The layout field is set in onStart and must be set before any task reaches
 * onPostExecute.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class UnitComparisonActivity extends Activity
{
    /**
     * Table that holds the comparison, emptied and refilled by each finished UnitComparisonTask.
     */
    TableLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The app locale is applied to the default Locale and the resource configuration before
        // setContentView, so the inflated layout and later getString calls use that language.
        String locale = DataSource.getInstance(this).getLocale();
        Locale loc = new Locale(locale);
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_unit_comparison);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Looked up here rather than in onCreate because processData runs on every start, so the
        // table is refreshed when the user returns from another screen.
        layout = (TableLayout) findViewById(R.id.unit_data);
        processData();
    }

    public void processData()
    {
        // Each call starts a new task, so several taps in a row can start overlapping tasks; each
        // one clears the table before it draws.
        new UnitComparisonTask(this).execute();

    }

    /**
     * Builds one table row with a label cell followed by one cell per unit, holding that unit's
     * props value for the given key. Cells follow the order of data, so the columns line up with
     * the icon row and the remove buttons.
     */
    private TableRow makeRow(String title, String name, ArrayList<UnitData> data)
    {
        TableRow row = new TableRow(this);

        TextView titleText = new TextView(this);
        titleText.setText(title);
        row.addView(titleText);
        for (UnitData column : data)
        {
            TextView unitText = new TextView(this);
            unitText.setText(column.props.get(name));
            row.addView(unitText);
        }

        return row;
    }

    /**
     * Like makeRow, but reads the key from each unit's projectile at the given slot. A unit with
     * fewer projectiles still gets a blank cell to keep the columns aligned. For example, with
     * projectile counts 2, 0 and 1 and index 1, the row holds the first unit's value followed by
     * two blank cells.
     */
    private TableRow makeProjectileRow(String title, String name, ArrayList<UnitData> data, int index)
    {
        TableRow row = new TableRow(this);

        TextView titleText = new TextView(this);
        titleText.setText(title);
        row.addView(titleText);
        for (UnitData column : data)
        {
            // A size at or below index means this unit has no projectile in this slot.
            if (column.projectiles.size() <= index)
            {
                TextView unitText = new TextView(this);
                unitText.setText("");
                row.addView(unitText);
            }
            else
            {
                TextView unitText = new TextView(this);
                unitText.setText(column.projectiles.get(index).get(name));
                row.addView(unitText);
            }
        }

        return row;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_unit_comparison, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        boolean ret = true;
        int id = item.getItemId();

        if (id == R.id.action_faction_list)
        {
            Intent intent = new Intent(this, FactionsActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_mercenaries)
        {
            Intent intent = new Intent(this, UnitListActivity.class);
            // An empty faction together with the mercenary title opens the unit list in its
            // mercenary form.
            intent.putExtra("faction", "");
            intent.putExtra("factionName", getResources().getString(R.string.mercenary_title));
            startActivity(intent);
        }
        else if (id == R.id.action_settings)
        {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else
        {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Loads all compared units in doInBackground and builds the table views in onPostExecute,
     * which runs on the UI thread. Being an inner class, it writes to the activity's layout field
     * and calls its makeRow, makeProjectileRow and processData.
     */
    private class UnitComparisonTask extends AsyncTask<Void, Void, ArrayList<UnitData>>
    {
        /**
         * The activity that started the task; used for DataSource, resources, assets and creating
         * views.
         */
        private Context mContext;

        public UnitComparisonTask(Context context)
        {
            mContext = context;
        }

        @Override
        protected ArrayList<UnitData> doInBackground(Void... params)
        {
            ArrayList<UnitData> data = new ArrayList<>();
            // The order of this list sets the column order, and the one-based remove button
            // positions are built from it.
            ArrayList<String> unitList = DataSource.getInstance(mContext).getComparisonUnits();

            for (String unit : unitList)
            {
                // One UnitData is made per unit, so column i of the table always comes from
                // element i of the result.
                UnitData column = new UnitData();
                column.props = DataSource.getInstance(mContext).getUnitData(unit);
                column.abilities = DataSource.getInstance(mContext).getAbilities(unit);
                column.projectiles = DataSource.getInstance(mContext).getProjectiles(unit);

                data.add(column);
            }

            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<UnitData> result)
        {
            // Clearing first lets each reload replace the old table instead of appending a second
            // one below it.
            layout.removeAllViews();

            // The header row holds the remove-all button in the label column, then one remove
            // button above each unit column.
            TableRow row = new TableRow(mContext);

            Button btn = new Button(mContext);
            btn.setText(mContext.getResources().getString(R.string.unit_comparison_remove_all));
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DataSource.getInstance(mContext).removeAllFromCompare();
                    processData();
                }
            });
            row.addView(btn);

            // Tags run from 1 to result.size(), so the button above the first unit carries 1. With
            // three units the tags are 1, 2 and 3, and the value is passed unchanged to
            // removeFromCompare.
            for (int i = 1; i <= result.size(); i++)
            {
                Button btn1 = new Button(mContext);
                btn1.setText(mContext.getResources().getString(R.string.unit_comparison_remove));
                btn1.setTag(i);
                btn1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The tag is read back from the clicked view rather than from the loop
                        // variable i.
                        DataSource.getInstance(mContext).removeFromCompare((Integer) v.getTag());
                        processData();
                    }
                });

                row.addView(btn1);
            }
            layout.addView(row);

            row = new TableRow(mContext);
            // A blank cell fills the label column so the icons sit under their unit columns.
            TextView titleText = new TextView(mContext);
            titleText.setText("");
            row.addView(titleText);
            for (UnitData column : result)
            {
                ImageView image = new ImageView(mContext);
                String imgPath = column.props.get("un_icon");
                // Try-with-resources closes the asset stream whether or not decoding succeeds.
                try (InputStream icon = mContext.getAssets().open(imgPath))
                {
                    image.setImageDrawable(Drawable.createFromStream(icon, null));
                }
                catch(Exception e)
                {
                    // If the icon is missing or unreadable, the error is logged and the empty
                    // ImageView is still added, so the column stays in place.
                    Log.e("ERROR Open Icon: ", imgPath+" "+e.toString());
                }
                image.setLayoutParams(Util.getRowLayoutParams(mContext, 64, 152));

                row.addView(image);
            }
            layout.addView(row);

            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_recruit_campaign), "un_recruit_cost", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_recruit_battle), "un_custom_cost", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_upkeep), "un_upkeep_cost", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_number_men), "un_num_men", result));

            TextView txLandLine = new TextView(mContext);
            // Section headings are added straight to the TableLayout instead of inside a TableRow,
            // so each one takes a full line across all columns. The bold span covers the whole
            // string.
            SpannableString spanString = new SpannableString(mContext.getResources().getString(R.string.unit_land_unit));
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
            txLandLine.setText(spanString);
            layout.addView(txLandLine);

            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_total_armor), "un_armor", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_shield_armor), "un_armor_shld", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_missile_block), "un_missile_block", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_total_melee_damage), "un_damage", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_ap_damage), "un_ap_damage", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_infantry), "un_bonus_inf", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_cavalry), "un_bonus_cav", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_elephants), "un_bonus_ele", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_weapon_length), "un_length", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_melee_attack), "un_melee_att", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_melee_defence), "un_melee_def", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_charge_bonus), "un_charge_bonus", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_speed), "un_speed", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_health), "un_health", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_morale), "un_morale", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_spotting), "un_spot", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_hiding), "un_hide", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_capture), "un_capture", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dismounted_attack), "un_melee_att_dismount", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dismounted_defence), "un_melee_def_dismount", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dismounted_charge), "un_charge_dismount", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dismounted_health), "un_health_dismount", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dismounted_speed), "un_speed_dismount", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dogs), "un_num_animals", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_land_movement), "un_land_move", result));

            row = new TableRow(mContext);
            TextView abilityText = new TextView(mContext);
            abilityText.setText(mContext.getResources().getString(R.string.unit_abilities));
            row.addView(abilityText);
            for (UnitData column : result)
            {
                // Joins the unit's ability names with newlines, for example "A" and "B" become
                // "A\nB". A unit with no abilities gets an empty cell.
                String text = "";
                for (HashMap<String, String> a : column.abilities)
                {
                    if (text.equals(""))
                    {
                        text += a.get("name");
                    }
                    else
                    {
                        text += "\n" + a.get("name");
                    }
                }

                TextView ability = new TextView(mContext);
                ability.setText(text);
                row.addView(ability);
            }
            layout.addView(row);

            TextView txRangedLine = new TextView(mContext);
            SpannableString spanString1 = new SpannableString(mContext.getResources().getString(R.string.unit_ranged_weapon));
            spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString1.length(), 0);
            txRangedLine.setText(spanString1);
            layout.addView(txRangedLine);

            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_ammo), "un_ammo", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_reload), "un_reload", result));

            TextView txProjectilesLine = new TextView(mContext);
            SpannableString spanString2 = new SpannableString(mContext.getResources().getString(R.string.unit_projectiles));
            spanString2.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString2.length(), 0);
            txProjectilesLine.setText(spanString2);
            layout.addView(txProjectilesLine);

            // One block of rows per projectile slot, until no unit has a projectile at that slot
            int curProjectile = 0;
            // Emits one block of rows per projectile slot. The number of blocks equals the largest
            // projectile count among the units. With counts 2, 0 and 1, slots 0 and 1 are drawn
            // and slot 2 stops the loop. With no units, or no projectiles at all, no block is
            // drawn.
            while (true)
            {
                Boolean empty = true;
                for (UnitData column : result)
                {
                    if (column.projectiles.size() > curProjectile)
                    {
                        empty = false;
                    }
                }
                if (empty)
                {
                    break;
                }

                row = new TableRow(mContext);

                // Blank label cell so the projectile icons line up with the unit columns.
                TextView emptyText = new TextView(mContext);
                emptyText.setText("");
                row.addView(emptyText);

                for (UnitData column : result)
                {
                    if (column.projectiles.size() <= curProjectile)
                    {
                        TextView unitText = new TextView(mContext);
                        unitText.setText("");
                        row.addView(unitText);
                    }
                    else
                    {
                        ImageView image = new ImageView(mContext);
                        // Each projectile map supplies an "icon" asset path next to the stat keys
                        // that makeProjectileRow reads below.
                        String imgPath = column.projectiles.get(curProjectile).get("icon");
                        try (InputStream icon = mContext.getAssets().open(imgPath))
                        {
                            image.setImageDrawable(Drawable.createFromStream(icon, null));
                        }
                        catch(Exception e)
                        {
                            // On failure the empty image is kept so this unit's column still holds
                            // a cell.
                            Log.e("ERROR Open Icon: ", imgPath+" "+e.toString());
                        }
                        image.setLayoutParams(Util.getRowLayoutParams(mContext, 24, 24));

                        row.addView(image);
                    }
                }
                layout.addView(row);

                layout.addView(makeProjectileRow(mContext.getResources().getString(R.string.unit_projectile), "name", result, curProjectile));
                layout.addView(makeProjectileRow(mContext.getResources().getString(R.string.unit_range), "range", result, curProjectile));
                layout.addView(makeProjectileRow(mContext.getResources().getString(R.string.unit_total_missile_damage), "damage", result, curProjectile));
                layout.addView(makeProjectileRow(mContext.getResources().getString(R.string.unit_ap_damage), "ap_damage", result, curProjectile));
                layout.addView(makeProjectileRow(mContext.getResources().getString(R.string.unit_base_reload), "reload", result, curProjectile));
                layout.addView(makeProjectileRow(mContext.getResources().getString(R.string.unit_bonus_infantry), "bonus_inf", result, curProjectile));
                layout.addView(makeProjectileRow(mContext.getResources().getString(R.string.unit_bonus_cavalry), "bonus_cav", result, curProjectile));
                layout.addView(makeProjectileRow(mContext.getResources().getString(R.string.unit_bonus_elephants), "bonus_ele", result, curProjectile));

                // Moves to the next slot only after the icon row and all stat rows for this slot
                // have been added.
                curProjectile++;
            }

            TextView txShipLine = new TextView(mContext);
            SpannableString spanString3 = new SpannableString(mContext.getResources().getString(R.string.unit_ship));
            spanString3.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString3.length(), 0);
            txShipLine.setText(spanString3);
            layout.addView(txShipLine);

            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_hull_strength), "un_hull_strength", result));
            layout.addView(makeRow(mContext.getResources().getString(R.string.unit_naval_movement), "un_naval_move", result));

        }
    }

    /**
     * One table column's worth of data. props holds the un_ keys read by makeRow. Each abilities
     * entry supplies "name". Each projectiles entry supplies "icon" and the keys passed to
     * makeProjectileRow.
     */
    private class UnitData
    {
        public HashMap<String, String> props;
        public ArrayList<HashMap<String, String>> abilities;
        public ArrayList<HashMap<String, String>> projectiles;
    }
}
