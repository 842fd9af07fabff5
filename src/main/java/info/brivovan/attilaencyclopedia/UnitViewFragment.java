/*
 * Shows one unit's detail page in a table, filled off the UI thread from DataSource. The host
 * activity calls loadData with a faction key and a unit key. loadData stores them, finds the table
 * in the activity's views and starts UnitViewTask, which runs the queries and bundles the rows
 * into a UnitData. onPostExecute then clears the table and rebuilds it from that bundle using
 * makeRow, subLine and unitSubList. Linked lines pass their key back to the host through
 * UnitRequestListener, so onAttach must have run before loadData, and the host must implement that
 * interface or the casts fail.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class UnitViewFragment extends Fragment {

	/**
	 * The table that onPostExecute rebuilds; it is looked up through the activity in loadData, so
	 * it stays null until loadData has run.
	 */
	TableLayout layout;
	/**
	 * Key of the unit on display; addToCompare sends it to DataSource when the compare button is
	 * pressed.
	 */
	private String unit = "";
	/**
	 * Faction of the current page; an empty value selects the mercenary queries, and its value is
	 * appended after "|" in every click tag built in this fragment.
	 */
	private String faction = "";
	/**
	 * Set in onAttach; used as the Context for every view built here and cast to
	 * UnitRequestListener for clicks.
	 */
	private Activity mActivity;

	/**
	 * Contract the host activity must meet: onUnitLoad gets the unit's display name for a title,
	 * and the other three get a bare key taken from a clicked line's tag.
	 */
	public interface UnitRequestListener {
		public void onUnitSelected(String unit);
		public void onUnitLoad(String title);
		public void onBuildingSelected(String building);
		public void onTechSelected(String tech);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(
			    R.layout.fragment_unit_view, container, false); //inflate the view into a root...
		//bind unit comparison listener		
		rootView.findViewById(R.id.add_to_compare).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addToCompare(v);
			}
		});
		return rootView;
	}
	
	
	
	
	/*
	 * PUBLIC FUNCTIONS
	 */
	public void loadData(String faction, String unit) {
		// Both fields must be set before the task starts, since onPostExecute and unitSubList read
		// the outer faction field when building tags, not the task parameters.
		this.faction = faction;
		this.unit = unit;
		// Found through the activity, not the fragment root, so the fragment's view must already
		// be in the activity's hierarchy when this is called.
		this.layout = (TableLayout) mActivity.findViewById(R.id.unit_data);
		mActivity.findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
		
		// Parameter order matters: doInBackground reads params[0] as the unit and params[1] as the
		// faction.
		new UnitViewTask(mActivity).execute(this.unit, this.faction);
	}
	
	
	/*
	 * ASYNCTASKS
	 */
	
	private class UnitData {
		public HashMap<String,String> props;
		public ArrayList<HashMap<String, String>> buildingList;
		public ArrayList<HashMap<String, String>> upgradeFrom;
		public ArrayList<HashMap<String, String>> upgradeTo;
		public ArrayList<HashMap<String, String>> mercFactions;
		public ArrayList<HashMap<String, String>> mercProvinces;
		public ArrayList<HashMap<String, String>> projectiles;
		public ArrayList<HashMap<String, String>> abilities;
	}
	
	/**
	 * Queries run in doInBackground on a worker thread; view building runs in onPostExecute on the
	 * UI thread.
	 */
	private class UnitViewTask extends AsyncTask<String, Void, UnitData> {
		private Context mContext;
		
		public UnitViewTask(Context context) {
			mContext = context;
		}

		@Override
		protected UnitData doInBackground(String[] params) {
			UnitData data = new UnitData();
			String unit = params[0];
			String faction = params[1];
			//get unit data
			data.props = DataSource.getInstance(mContext)
				.getUnitData(unit);
			
			//get abilites and projectiles
			data.abilities = DataSource.getInstance(mContext)
					.getAbilities(unit);
			data.projectiles = DataSource.getInstance(mContext)
					.getProjectiles(unit);
			
			// An empty faction means a mercenary view: building and upgrade lists stay empty and
			// mercenary factions and provinces are queried. Any other faction queries the required
			// buildings and upgrade chains, and the mercenary lists stay empty.
			if (faction.equals("")) {
				data.buildingList = new ArrayList<HashMap<String, String>>();
				data.upgradeFrom = new ArrayList<HashMap<String,String>>();				
				data.upgradeTo = new ArrayList<HashMap<String,String>>();
				//get merc data
				data.mercFactions = DataSource.getInstance(mContext).getMercFactions(unit);
				data.mercProvinces = DataSource.getInstance(mContext).getMercProvinces(unit);
			} else {
				data.buildingList = DataSource.getInstance(mContext)
						.getRequiredBuildings(unit, faction);
				data.upgradeFrom = DataSource.getInstance(mContext)
						.getUnitUpgradesFrom(unit, faction);
				data.upgradeTo = DataSource.getInstance(mContext)
						.getUnitUpgradesTo(unit, faction);
				data.mercFactions = new ArrayList<HashMap<String, String>>();
				data.mercProvinces = new ArrayList<HashMap<String, String>>();
			}
			
			return data;
		}
		
		@Override
		protected void onPostExecute(UnitData result) {
			// mContext is the activity passed from loadData, so the same host receives the title
			// callback.
			UnitRequestListener listener = (UnitRequestListener) mContext;
			// str_text holds the display name shown as the page title.
			listener.onUnitLoad(result.props.get("str_text")); //unit name
			
			// Clearing first makes a second loadData replace the page instead of adding to it.
			layout.removeAllViews();
			if (result.buildingList.size() > 0) {
				TextView txBuildingLine = new TextView(mContext);
				SpannableString spanString = new
						SpannableString(mContext.getResources().getString(R.string.unit_required_buildings));
				// Bold span over the whole heading string; the same pattern is used for every
				// section heading below.
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);	
				txBuildingLine.setText(spanString);
				layout.addView(txBuildingLine);
				
				for (HashMap<String, String> line : result.buildingList)
				{
					String tag = "";
					// Only buildings whose has_link is "1" get a tag such as "b1|f1" for key b1
					// and faction f1; an empty tag makes subLine add no click listener.
					if (line.get("has_link").equals("1")) {
						tag = line.get("building") + "|" + faction;
					}
					layout.addView(subLine(line.get("icon"), line.get("name"), tag, "building"));
				}
			}
			if (result.upgradeFrom.size() > 0) {
				TextView txUpgradeFromLine = new TextView(mContext);
				SpannableString spanString = new
						SpannableString(mContext.getResources().getString(R.string.unit_upgrade_from));
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);	
				txUpgradeFromLine.setText(spanString);
				layout.addView(txUpgradeFromLine);
				
				// Each upgrade entry adds three views: the unit line, the tech line and a cost
				// row.
				unitSubList(result.upgradeFrom, layout);		
			}
			if (result.upgradeTo.size() > 0) {
				TextView txUpgradeToLine = new TextView(mContext);
				SpannableString spanString = new
						SpannableString(mContext.getResources().getString(R.string.unit_upgrade_to));
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);	
				txUpgradeToLine.setText(spanString);
				layout.addView(txUpgradeToLine);
				
				unitSubList(result.upgradeTo, layout);			
			}
			if (result.mercFactions.size() > 0) {
				TextView txMercFactions = new TextView(mContext);
				SpannableString spanString = new
						SpannableString(mContext.getResources().getString(R.string.mercenary_factions));
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);	
				txMercFactions.setText(spanString);
				layout.addView(txMercFactions);
				
				for (HashMap<String, String> line : result.mercFactions)
				{
					// Mercenary faction lines get an empty tag, so they are not clickable; the
					// "faction" type only sets a 64 by 64 icon.
					String tag = "";
					layout.addView(subLine(line.get("icon"), line.get("name"), tag, "faction"));
				}			
			}
			if (result.mercProvinces.size() > 0) {
				TextView txMercProvinces = new TextView(mContext);
				SpannableString spanString = new
						SpannableString(mContext.getResources().getString(R.string.mercenary_provinces));
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);	
				txMercProvinces.setText(spanString);
				layout.addView(txMercProvinces);
				
				for (HashMap<String, String> line : result.mercProvinces)
				{
					// An empty image path makes subLine skip the icon, and the empty tag and type
					// leave the line without a click action.
					layout.addView(subLine("", line.get("name"), "", ""));
				}			
			}
						
			// The stats heading and the cost rows below appear for every unit, whatever its type.
			TextView txStatsLine = new TextView(mContext);
			SpannableString spanString = new
					SpannableString(mContext.getResources().getString(R.string.unit_stats));
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);	
			txStatsLine.setText(spanString);
			layout.addView(txStatsLine);	
			
			//recruit cost, campaign
			layout.addView(makeRow(
					mContext.getResources().getString(R.string.unit_recruit_campaign),
					result.props.get("un_recruit_cost")));
			//recruit cost, battle
			layout.addView(makeRow(
					mContext.getResources().getString(R.string.unit_recruit_battle),
					result.props.get("un_custom_cost")));
			//upkeep
			layout.addView(makeRow(
					mContext.getResources().getString(R.string.unit_upkeep),
					result.props.get("un_upkeep_cost")));
			
			//crew + naval movement (if unit is_naval)
			if (result.props.get("un_is_naval").equals("1"))
			{
				//crew
				layout.addView(makeRow(
						mContext.getResources().getString(R.string.unit_crew),
						result.props.get("un_num_men")));
				//hull strength
				layout.addView(makeRow(
						mContext.getResources().getString(R.string.unit_hull_strength),
						result.props.get("un_hull_strength")));
				//naval movement
				layout.addView(makeRow(
						mContext.getResources().getString(R.string.unit_naval_movement),
						result.props.get("un_naval_move")));
				//projectiles
				if (result.projectiles.size() > 0)
				{
					// The naval projectile block matches the land block further down; naval units
					// get it before the crew heading, land units after land movement.
					TextView txProjectile = new TextView(mContext);
					SpannableString spanString1 = new
							SpannableString(mContext.getResources().getString(R.string.unit_ranged_weapon));
					spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString1.length(), 0);	
					txProjectile.setText(spanString1);
					layout.addView(txProjectile);
					//ammo + reload
					layout.addView(makeRow(
							mContext.getResources().getString(R.string.unit_ammo),
							result.props.get("un_ammo")));
					layout.addView(makeRow(
							mContext.getResources().getString(R.string.unit_reload),
							result.props.get("un_reload")));
					for (HashMap<String, String> projectile : result.projectiles)
					{
						layout.addView(subLine(projectile.get("icon"), projectile.get("name"), "", ""));
						layout.addView(makeRow(mContext.getResources().getString(R.string.unit_range),
								projectile.get("range")));
						layout.addView(makeRow(mContext.getResources().getString(R.string.unit_total_missile_damage),
								projectile.get("damage")));
						layout.addView(makeRow(mContext.getResources().getString(R.string.unit_ap_damage),
								projectile.get("ap_damage")));
						layout.addView(makeRow(mContext.getResources().getString(R.string.unit_base_reload),
								projectile.get("reload")));
						// A bonus row is shown only when the value is not exactly "0"; any other
						// string, including "0.0", is shown.
						if (!projectile.get("bonus_inf").equals("0")) {
							layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_infantry),
									projectile.get("bonus_inf")));
						}
						if (!projectile.get("bonus_cav").equals("0")) {
							layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_cavalry),
									projectile.get("bonus_cav")));
						}
						if (!projectile.get("bonus_ele").equals("0")) {
							layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_elephants),
									projectile.get("bonus_ele")));
						}
					}
					
				}
				
				
				//header
				TextView txCrew = new TextView(mContext);
				// For naval units this crew heading sits above the shared armour, melee and speed
				// rows that follow.
				SpannableString spanString1 = new
						SpannableString(mContext.getResources().getString(R.string.unit_crew));
				spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString1.length(), 0);	
				txCrew.setText(spanString1);
				layout.addView(txCrew);
			} else {
				//number of men
				layout.addView(makeRow(
						mContext.getResources().getString(R.string.unit_number_men),
						result.props.get("un_num_men")));
			}
			
			//armor
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_total_armor),
					result.props.get("un_armor")));
			// The armour, melee and speed rows from here on are added for every unit, naval or
			// not.
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_shield_armor),
					result.props.get("un_armor_shld")));
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_missile_block),
					result.props.get("un_missile_block")));
			
			//melee
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_total_melee_damage),
					result.props.get("un_damage")));
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_ap_damage),
					result.props.get("un_ap_damage")));
			// The melee bonus rows follow the same rule as the projectile bonuses: they are
			// skipped only for the exact string "0".
			if (!result.props.get("un_bonus_inf").equals("0")) {
				layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_infantry),
						result.props.get("un_bonus_inf")));
			}
			if (!result.props.get("un_bonus_cav").equals("0")) {
				layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_cavalry),
						result.props.get("un_bonus_cav")));
			}
			if (!result.props.get("un_bonus_ele").equals("0")) {
				layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_elephants),
						result.props.get("un_bonus_ele")));
			}
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_weapon_length),
					result.props.get("un_length")));
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_melee_attack),
					result.props.get("un_melee_att")));
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_melee_defence),
					result.props.get("un_melee_def")));
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_charge_bonus),
					result.props.get("un_charge_bonus")));
			
			//speed, etc
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_speed),
					result.props.get("un_speed")));
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_health),
					result.props.get("un_health")));
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_morale),
					result.props.get("un_morale")));
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_spotting),
					result.props.get("un_spot")));
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_hiding),
					result.props.get("un_hide")));
			layout.addView(makeRow(mContext.getResources().getString(R.string.unit_capture),
					result.props.get("un_capture")));
			
			//mounted info
			if (result.props.get("un_is_mounted").equals("1"))
			{
				// The dismounted stats are added only when un_is_mounted is "1".
				layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dismounted_attack),
						result.props.get("un_melee_att_dismount")));
				layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dismounted_defence),
						result.props.get("un_melee_def_dismount")));
				layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dismounted_charge),
						result.props.get("un_charge_dismount")));
				layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dismounted_health),
						result.props.get("un_health_dismount")));
				layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dismounted_speed),
						result.props.get("un_speed_dismount")));
			}
			
			//dogs
			if (!result.props.get("un_num_animals").equals("0"))
			{
				// Added only when un_num_animals is not "0".
				layout.addView(makeRow(mContext.getResources().getString(R.string.unit_dogs),
						result.props.get("un_num_animals")));
			}
			
			// Tested as "0" here and as "1" above, so a value other than these two gets neither
			// the naval rows nor the land movement and land projectile rows.
			if (result.props.get("un_is_naval").equals("0")) 
			{
				//land movement
				layout.addView(makeRow(mContext.getResources().getString(R.string.unit_land_movement),
						result.props.get("un_land_move")));
				
				//projectiles
				if (result.projectiles.size() > 0)
				{
					// Ammo and reload come from the unit's own props; the rows for each projectile
					// come from that projectile's map.
					TextView txProjectile = new TextView(mContext);
					SpannableString spanString1 = new
							SpannableString(mContext.getResources().getString(R.string.unit_ranged_weapon));
					spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString1.length(), 0);	
					txProjectile.setText(spanString1);
					layout.addView(txProjectile);
					//ammo + reload
					layout.addView(makeRow(
							mContext.getResources().getString(R.string.unit_ammo),
							result.props.get("un_ammo")));
					layout.addView(makeRow(
							mContext.getResources().getString(R.string.unit_reload),
							result.props.get("un_reload")));
					for (HashMap<String, String> projectile : result.projectiles)
					{
						layout.addView(subLine(projectile.get("icon"), projectile.get("name"), "", ""));
						layout.addView(makeRow(mContext.getResources().getString(R.string.unit_range),
								projectile.get("range")));
						layout.addView(makeRow(mContext.getResources().getString(R.string.unit_total_missile_damage),
								projectile.get("damage")));
						layout.addView(makeRow(mContext.getResources().getString(R.string.unit_ap_damage),
								projectile.get("ap_damage")));
						layout.addView(makeRow(mContext.getResources().getString(R.string.unit_base_reload),
								projectile.get("reload")));
						if (!projectile.get("bonus_inf").equals("0")) {
							layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_infantry),
									projectile.get("bonus_inf")));
						}
						if (!projectile.get("bonus_cav").equals("0")) {
							layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_cavalry),
									projectile.get("bonus_cav")));
						}
						if (!projectile.get("bonus_ele").equals("0")) {
							layout.addView(makeRow(mContext.getResources().getString(R.string.unit_bonus_elephants),
									projectile.get("bonus_ele")));
						}
					}
					
				}
			}			
			
			
			//list abilities, if any
			if (result.abilities.size() > 0) {
				// Each ability adds a plain name line, then an italic description in the small
				// text style.
				TextView txAbility = new TextView(mContext);
				SpannableString spanString1 = new SpannableString(mContext.getResources().getString(R.string.unit_abilities));
				spanString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString1.length(), 0);
				txAbility.setText(spanString1);
				layout.addView(txAbility);
				for (HashMap<String, String> ability : result.abilities) {
					TextView txAbilityName = new TextView(mContext);
					txAbilityName.setText(ability.get("name"));
					layout.addView(txAbilityName);
					TextView txAbilityDesc = new TextView(mContext);
					SpannableString spanString2 = new SpannableString(ability.get("desc"));
					spanString2.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString2.length(), 0);
					txAbilityDesc.setText(spanString2);
					// The italic span is set on the text itself, so changing the text appearance
					// here leaves it in place.
					txAbilityDesc.setTextAppearance(
						mContext, android.R.style.TextAppearance_Small);
					layout.addView(txAbilityDesc);
				}
			}			
		}
	}
	
	
	
	
	
	/*
	 * PRIVATE FUNCTIONS
	 */
	
	//two column table row
	private TableRow makeRow(String col1, String col2) {
		// Two-column row of a label and a value; each TextView is created with the activity as its
		// context.
		TableRow row = new TableRow(mActivity);
		TextView tx1 = new TextView(mActivity);
		tx1.setText(col1);
		TextView tx2 = new TextView(mActivity);
		tx2.setText(col2);
		row.addView(tx1);
		row.addView(tx2);
		return row;
	}
	//image/text cell for adding to tablerow
	//type: icon size and click event to add
	private View subLine(String img, String text, String triggerString, String type) {
		// Horizontal line with an optional icon and a text; its type sets the icon size and which
		// click action is attached.
		LinearLayout line = new LinearLayout(mActivity);
		ImageView image;
		TextView tx;
		// An empty path skips the ImageView entirely, so the line holds only text.
		if (! img.equals("")) {
			image = new ImageView(mActivity);
			// The stream is closed by try-with-resources; if opening or decoding fails, the error
			// is logged and the ImageView is still added without a picture.
			try (InputStream icon = mActivity.getAssets().open(img)) {
				image.setImageDrawable(Drawable.createFromStream(icon, null));
			} catch (Exception e) {
				Log.e("ERROR Open Icon: ", img + " " + e.toString());
			}
			// Default size of 24 by 24; it is kept for an empty or unknown type and replaced for
			// the four known types.
			image.setLayoutParams(Util.getLayoutParams(mActivity, 24, 24)); //default
			switch(type) {
			case "unit":
				image.setLayoutParams(Util.getLayoutParams(mActivity, 64, 152)); //units
				break;
			case "building":
				image.setLayoutParams(Util.getLayoutParams(mActivity, 108, 76)); //buildings
				break;
			case "tech":
				image.setLayoutParams(Util.getLayoutParams(mActivity, 53, 53)); //techs
				break;
			case "faction":
				image.setLayoutParams(Util.getLayoutParams(mActivity, 64, 64)); //factions
				break;
			}
			line.addView(image);
		}
		tx = new TextView(mActivity);
		tx.setText(text);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
		        LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		tx.setLayoutParams(params);
		line.addView(tx);
		// A listener is attached only when the tag is not empty and the type is unit, building or
		// tech; "faction" lines get the tag but no action.
		if (! triggerString.equals("")) {
			line.setTag(triggerString);
			switch(type) {
			case "unit":
				OnClickListener click = new OnClickListener() {
					public void onClick(View v) {
						setUnit(v);
					}
				};
				line.setOnClickListener(click);
				break;
			case "building":
				click = new OnClickListener() {
					public void onClick(View v) {
						setBuilding(v);
					}
				};
				line.setOnClickListener(click);
				break;
			case "tech":
				click = new OnClickListener() {
					public void onClick(View v) {
						setTech(v);
					}
				};
				line.setOnClickListener(click);
				break;
			}
			
		}
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT));
		return line;
	}
	/**
	 * Uses the outer faction field for both tags; for unit u1, tech t1 and faction f1 the tags are
	 * "u1|f1" and "t1|f1".
	 */
	private void unitSubList(ArrayList<HashMap<String, String>> list, TableLayout layout) {
		String tag;
		for (HashMap<String, String> line : list)
		{
			tag = line.get("unit") + "|" + faction;
			layout.addView(subLine(line.get("icon"), line.get("name"), tag, "unit"));
			
			tag = line.get("tech_key") + "|" + faction;
			layout.addView(subLine(line.get("tech_icon"), line.get("tech_name"), tag, "tech"));
			
			// The cost label is a literal string, not a string resource like the other labels.
			layout.addView(makeRow("Cost:", line.get("cost")));
		}
	}
	
	
	/*****************************
	 * onClick listeners
	 *****************************/
	//loads another building into main display
	public void setBuilding(View v) {
		// The tag is split on an escaped "|" because split takes a regex and a bare | would mean
		// alternation; data[0] is the key before the faction.
		if (! String.valueOf(v.getTag()).equals("")) {
			String[] data = String.valueOf(v.getTag()).split("\\|");
			UnitRequestListener activity = (UnitRequestListener) mActivity;
			activity.onBuildingSelected(data[0]); //just building_key
		}
	}
	//loads another unit into main display
	public void setUnit(View v) {
		// Same tag parsing as setBuilding; only the unit key goes to onUnitSelected, and the
		// faction part is dropped.
		if (! String.valueOf(v.getTag()).equals("")) {
			String[] data = String.valueOf(v.getTag()).split("\\|");
			UnitRequestListener activity = (UnitRequestListener) mActivity;
			activity.onUnitSelected(data[0]); //just unit_key
		}
	}
	//loads another tech into main display
	public void setTech(View v) {
		// Same tag parsing; onTechSelected gets only the tech key.
		if (! String.valueOf(v.getTag()).equals("")) {
			String[] data = String.valueOf(v.getTag()).split("\\|");
			UnitRequestListener activity = (UnitRequestListener) mActivity;
			activity.onTechSelected(data[0]); //just tech_key
		}
	}
	
	public void addToCompare(View v) {
		// DataSource decides whether the unit fits in the comparison set; true opens the
		// comparison screen, false shows the short "maximum reached" toast.
		if (DataSource.getInstance(mActivity).addToCompare(this.unit)) {
			Intent intent = new Intent(mActivity, UnitComparisonActivity.class);
			startActivity(intent);
		} else {
			Toast toast = Toast.makeText(mActivity, 
					getActivity().getResources().getString(R.string.unit_comparison_unit_maximum), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	
}
