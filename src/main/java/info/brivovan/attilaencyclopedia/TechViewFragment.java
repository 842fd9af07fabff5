/*
 * Shows the details of one technology in a table that lives in the host activity's layout.
 * loadData records the faction and technology, finds that table and starts a background task. The
 * task queries DataSource for the technology's properties, its upgrade-from and upgrade-to techs,
 * effects, units and buildings. On the UI thread it reports the name to the host through
 * onTechLoad, clears the table, and adds a bold header plus one row per entry for each non-empty
 * list. Tech, unit and building rows carry a "key|faction" tag, and clicking one hands the key
 * back to the host. The host activity must implement TechRequestListener, and onAttach must have
 * run before loadData.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class TechViewFragment extends Fragment {

	/**
	 * Set in onAttach. It is the context for every created view and asset read, and it is cast to
	 * TechRequestListener by the click handlers.
	 */
	private Activity mActivity;
	private String technology = "";
	/**
	 * Read in onPostExecute to build row tags, so it must hold the faction of the current load
	 * before the task finishes.
	 */
	private String faction = "";
	/**
	 * Found through the activity rather than the fragment's own view, so the activity's current
	 * layout must contain R.id.tech_data.
	 */
	TableLayout layout;
	/**
	 * Contract the host activity fulfils. The selection callbacks receive only the key, without
	 * the faction, and onTechLoad receives the display name.
	 */
	public interface TechRequestListener
	{
	    public void onUnitSelected(String key);
	    public void onBuildingSelected(String key);
	    public void onTechSelected(String key);
		public void onTechLoad(String name);
	}
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    mActivity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tech_view, container, false);
		return view;
	}

	public void loadData(String faction, String technology){
		this.faction = faction;
		this.technology = technology;
		// Assigned before the task starts, because onPostExecute writes into this table.
		layout = (TableLayout) mActivity.findViewById(R.id.tech_data);
		layout.setVisibility(View.VISIBLE);
		// Argument order matters: doInBackground reads the technology from params[0] and the
		// faction from params[1].
		new TechViewTask(mActivity).execute(technology, faction);
	}
	/**
	 * Carries everything the background query returns to onPostExecute. Each list entry is a map
	 * of column names such as "key", "name", "icon" or "text".
	 */
	private class TechData{
		public HashMap<String, String> props;
		public ArrayList<HashMap<String, String>> upgradeFrom;
		public ArrayList<HashMap<String, String>> upgradeTo;
		public ArrayList<HashMap<String, String>> unitList;
		public ArrayList<HashMap<String, String>> buildingList;
        public ArrayList<HashMap<String, String>> effects;
	}

	/**
	 * Builds one row: an icon read from the app assets followed by vertically centred text. If the
	 * icon cannot be opened, the error is logged and the row appears without an image. The type
	 * selects the icon size passed to Util.getLayoutParams: unit 64x152, building 108x76, tech
	 * 53x53, and any other type, such as the "" used for effects, 24x24.
	 */
	private View subLine(String imgPath, String text, String tag, String type){
		LinearLayout line = new LinearLayout(mActivity);
		ImageView image = new ImageView(mActivity);
		try (InputStream icon = mActivity.getAssets().open(imgPath)) {
			image.setImageDrawable(Drawable.createFromStream(icon, null));
		} catch (Exception e) {
			Log.e("ERROR Open Icon: ", imgPath + " " + e.toString());
		}
		switch (type) {
			case "unit":
				image.setLayoutParams(Util.getLayoutParams(mActivity, 64, 152));
				break;
			case "building":
				image.setLayoutParams(Util.getLayoutParams(mActivity, 108, 76));
				break;
			case "tech":
				image.setLayoutParams(Util.getLayoutParams(mActivity, 53, 53));
				break;
			default:
				image.setLayoutParams(Util.getLayoutParams(mActivity, 24, 24));
		}
		TextView tx = new TextView(mActivity);
		tx.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		tx.setLayoutParams(params);

		line.addView(image);
		line.addView(tx);
		// An empty tag leaves the row with no tag and no click handler, which is how effect rows
		// stay inert. A non-empty tag with an unlisted type is set but gets no listener.
		if(!tag.equals("")){
			line.setTag(tag);
			switch (type) {
				case "unit":
					OnClickListener click = new OnClickListener() {
						@Override
						public void onClick(View v) {
							setUnit(v);
						}
					};
					line.setOnClickListener(click);
					break;
				case "building":
					click = new OnClickListener() {
						@Override
						public void onClick(View v) {
							setBuilding(v);
						}
					};
					line.setOnClickListener(click);
					break;
				case "tech":
					click = new OnClickListener() {
						@Override
						public void onClick(View v) {
							setTech(v);
						}
					};
					line.setOnClickListener(click);
					break;
			}
		}
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return line;
	}

	private class TechViewTask extends AsyncTask<String, Void, TechData> {
		private Context mContext;
		public TechViewTask(Context context)
		{
			mContext = context;
		}
		@Override
		protected void onPostExecute(TechData result){
			// mContext is the activity passed in loadData, so this cast relies on the host
			// implementing the listener.
			TechRequestListener activity = (TechRequestListener) mContext;
			activity.onTechLoad(result.props.get("name"));

			// Clearing first lets repeated loadData calls replace the previous technology instead
			// of appending to it.
			layout.removeAllViews();

			// Sections appear in this order: upgrade from, upgrade to, effects, units, buildings.
			// An empty list produces neither a header nor rows.
			if(result.upgradeFrom.size() > 0){
				TextView txUpgradeFromLine = new TextView(mContext);
				SpannableString spanString = new SpannableString(mContext.getResources().getString(R.string.tech_upgrade_from));
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
				txUpgradeFromLine.setText(spanString);
				layout.addView(txUpgradeFromLine);
				for(HashMap<String, String> line: result.upgradeFrom){
					// For example, key "tech_a" and faction "rome" give the tag "tech_a|rome";
					// setTech splits it back to "tech_a".
					String tag = line.get("key") + "|" +faction;
					layout.addView(subLine(line.get("icon"), line.get("name"), tag, "tech"));
				}
			}
			if(result.upgradeTo.size() > 0){
				TextView txUpgradeToLine = new TextView(mContext);
				SpannableString spanString = new SpannableString(mContext.getResources().getString(R.string.tech_upgrade_to));
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
				txUpgradeToLine.setText(spanString);
				layout.addView(txUpgradeToLine);
				for(HashMap<String, String> line: result.upgradeTo){
					String tag = line.get("key") + "|" +faction;
					layout.addView(subLine(line.get("icon"), line.get("name"), tag, "tech"));
				}
			}
            if(result.effects.size() > 0){
                TextView txEffectsLine = new TextView(mContext);
                SpannableString spanString = new SpannableString(mContext.getResources().getString(R.string.tech_effects));
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
                txEffectsLine.setText(spanString);
                layout.addView(txEffectsLine);
                for(HashMap<String, String> line: result.effects){
                    // Effect entries use their "text" column rather than "name". They pass an
                    // empty tag and type, so they are not clickable and get the small icon size.
                    layout.addView(subLine(line.get("icon"), line.get("text"), "", ""));
                }
            }
			if(result.unitList.size() > 0){
				TextView txAllowedUnitLine = new TextView(mContext);
				SpannableString spanString = new SpannableString(mContext.getResources().getString(R.string.tech_units_unlocked));
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
				txAllowedUnitLine.setText(spanString);
				layout.addView(txAllowedUnitLine);
				for(HashMap<String, String> line: result.unitList){
					String tag = line.get("key") + "|" +faction;
					layout.addView(subLine(line.get("icon"), line.get("name"), tag, "unit"));
				}
			}
			if(result.buildingList.size() > 0){
				TextView txBuildingLine = new TextView(mContext);
				SpannableString spanString = new SpannableString(mContext.getResources().getString(R.string.tech_buildings));
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
				txBuildingLine.setText(spanString);
				layout.addView(txBuildingLine);
				for(HashMap<String, String> line: result.buildingList){
					String tag = line.get("key") + "|" +faction;
					layout.addView(subLine(line.get("icon"), line.get("name"), tag, "building"));
				}
			}

		}

		@Override
		protected TechData doInBackground(String... params) {
			TechData data = new TechData();
			String tech = params[0];
			String faction =  params[1];
			data.props = DataSource.getInstance(mContext).getTechData(tech);
			data.upgradeFrom = DataSource.getInstance(mContext).getTechUpgradeFrom(tech, faction);
			data.upgradeTo = DataSource.getInstance(mContext).getTechUpgradeTo(tech, faction);
			data.buildingList = DataSource.getInstance(mContext).getTechBuildings(tech, faction);
			data.unitList = DataSource.getInstance(mContext).getTechUnits(tech, faction);
            data.effects = DataSource.getInstance(mContext).getTechEffects(tech);
			return data;
		}
	}

	public void setBuilding(View v){
		if(String.valueOf(v.getTag()).equals("")) return;
		// The bar is escaped because split takes a regular expression. Only the key part is
		// forwarded, since the host keeps its own faction.
		String[] data = String.valueOf(v.getTag()).split("\\|");
		TechRequestListener activity = (TechRequestListener) mActivity;
		activity.onBuildingSelected(data[0]);
	}
	public void setUnit(View v){
		if(String.valueOf(v.getTag()).equals("")) return;
		String[] data = String.valueOf(v.getTag()).split("\\|");
		TechRequestListener activity = (TechRequestListener) mActivity;
		activity.onUnitSelected(data[0]);
	}
	public void setTech(View v){
		if(String.valueOf(v.getTag()).equals("")) return;
		String[] data = String.valueOf(v.getTag()).split("\\|");
		TechRequestListener activity = (TechRequestListener) mActivity;
		activity.onTechSelected(data[0]);
	}

}
