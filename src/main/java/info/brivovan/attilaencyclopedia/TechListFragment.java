package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class TechListFragment extends Fragment{
	private Activity mActivity;
	private String faction = "";
	private ExpandableListView layout;
	private Boolean loaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tech_list, container, false);
		layout = (ExpandableListView)rootView.findViewById(R.id.tech_list);
		return rootView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;		
		
	}
	/**
	 * Check Fragment data state
	 * @return boolean, Returns true if data are loaded 
	 */
	public boolean isLoaded() {
		return loaded;
	}
	/**
	 * Loads data after fragment is attached
	 * @param faction String, key of faction
	 */	
	public void LoadData(String faction){
		this.faction = faction;
		// Set as soon as loading starts, not when the task finishes, so isLoaded is true while the
		// fetch is still running.
		loaded = true;
		// Execute an async task to get the Tech list
		TechListTask techTask = new TechListTask(mActivity);
		techTask.execute(faction);
	}

	/**
	 * When clicking on a technology it passes its key to the listener
	 * @param v View of the item that triggers the event
	 */
	public void setTech(View v) {
		// Tech rows are tagged "key|faction" and module-effect rows have an empty tag, so clicks
		// on effects are ignored. data[0] is the tech key.
		if (!String.valueOf( v.getTag() ).equals("") ) {
			String[] data = String.valueOf( v.getTag() ).split("\\|");
			TechListListener activity = (TechListListener)mActivity;
			activity.onTechSelected(data[0]);
		}
	}
	// Result of the tech list task: the technologies and the module effects they unlock
	private class TechListData {
		public ArrayList<HashMap<String, String>> techs;
		public ArrayList<HashMap<String, String>> moduleEffects;
	}

	private class TechListTask extends AsyncTask<String, Void, TechListData> {
		private Context mContext;
		public TechListTask(Context context) {
			mContext = context;
		}
		@Override
		protected TechListData doInBackground(String... params) {
			TechListData data = new TechListData();
			data.techs = DataSource.getInstance(mContext).getTechList(params[0]);
			data.moduleEffects = DataSource.getInstance(mContext).getTechModuleEffects(params[0]);
			return data;
		}
		@Override
		protected void onPostExecute(TechListData techData) {
			// Techs must arrive ordered by group, because a new group is started whenever the
			// value changes. For example, A,A,B gives two groups, but A,B,A gives three.
			ExpandableListAdapter adapter = new ExpandableListAdapter(mContext);
			String group = "";
			for (HashMap<String, String> tech : techData.techs) {
				if (!tech.get("group").equals(group)) {
					group = tech.get("group");
					adapter.addGroup(tech.get("group"));					

					// Effects are added at the top of each group and matched against that group's
					// first tech only. The tier must lie in [min, max], both ends inclusive, and
					// "civil" must be equal. For example, min 2, max 4 and tier 3 is a match.
					for (HashMap<String, String> effect : techData.moduleEffects) {
						if ( Integer.parseInt(effect.get("min")) <= Integer.parseInt( tech.get("tier") )
								&& Integer.parseInt(effect.get("max")) >= Integer.parseInt( tech.get("tier") )
								&& effect.get("civil").equals(tech.get("civil")) ) {
							// The empty tag makes this row unclickable in setTech. The last
							// argument is 4 here and 3 for tech rows.
							adapter.addChild(effect.get("text"), effect.get("icon"), tech.get("group"), "", 4 );
						}
					}
					
					
				}
				adapter.addChild(tech.get("text"), tech.get("icon"), tech.get("group"), tech.get("key")+"|"+faction, 3 );
			}
			layout.setAdapter(adapter);
			layout.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView listView, View itemView,
						int groupPosition, int childPosition, long id) {
					setTech(itemView);
					// Returning false leaves the click unconsumed.
					return false;
				}
			});			
		}
	}
	public interface TechListListener {
		void onTechSelected(String key);
	}
}
