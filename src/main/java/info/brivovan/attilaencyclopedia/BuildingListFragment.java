/*
 * Shows a faction's buildings as an expandable list grouped by chain and reports taps to the
 * hosting activity. LoadData marks the fragment loaded and starts a task that queries DataSource
 * off the main thread; onPostExecute then builds the adapter and installs the click handler. Each
 * child row is tagged with its key and faction joined by '|', and setBuilding passes the key part
 * to the activity through BuildingListListener, which the activity must implement.
 */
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
import java.util.Iterator;

public class BuildingListFragment extends Fragment {
    private String faction;
    /**
     * Captured in onAttach; used as context for the task and cast to BuildingListListener in
     * setBuilding.
     */
    private Activity mActivity;
    private ExpandableListView layout;
    private Boolean loaded = false;

    public BuildingListFragment() {
        faction = "";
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
        View rootView = inflater.inflate(R.layout.fragment_building_list, container, false);
        layout = (ExpandableListView) rootView.findViewById(R.id.building_list);

        return rootView;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void LoadData(String key, String campaignPrefix) {
        faction = key;
        // Set before the query finishes, so isLoaded is already true while the task runs and a
        // second onStart will not start another.
        loaded = true;
        new BuildingListTask(mActivity).execute(faction, campaignPrefix);
    }

    public void setBuilding(View v) {
        // A tag of "b1|f1" splits into "b1" and "f1", and only data[0], the building key, is
        // passed on.
        String[] data = String.valueOf(v.getTag()).split("\\|");

        BuildingListListener activity = (BuildingListListener) mActivity;
        activity.onBuildingSelected(data[0]);
    }

    public interface BuildingListListener {
        void onBuildingSelected(String id);
    }

    private class BuildingListTask extends AsyncTask<String,Void,ArrayList<HashMap<String,String>>> {
        // Context for the data source and the list adapter (the activity that started this task)
        private Context mContext;

        // Declare a constructor to set the context
        public BuildingListTask(Context context) {
            mContext = context;
        }

        @Override
        protected ArrayList<HashMap<String,String>> doInBackground(String... keys) {

            // Return the array list from the database
            return DataSource.getInstance(mContext).getBuildingList(keys[0], keys[1]);
        }

        /**
         * Build and display the list view of buildings
         */
        @Override
        protected void onPostExecute(ArrayList<HashMap<String,String>> result) {
            String chain = "";
            ExpandableListAdapter adapter = new ExpandableListAdapter(mContext);

            HashMap<String, String> building;
            for (Iterator<HashMap<String, String>> iterator = result.iterator(); iterator.hasNext(); ) {
                building = iterator.next();

                // A group starts only when the chain differs from the previous row, so rows must
                // come sorted by chain: chains A, A, B give groups A and B, while A, B, A add A a
                // second time.
                if ( !building.get("chain").equals(chain) ) {
                    chain = building.get("chain");
                    adapter.addGroup(building.get("chain"));
                }

                adapter.addChild(building.get("name"), building.get("icon"), building.get("chain"), building.get("key") + '|' + faction, 2);
            }
            layout.setAdapter(adapter);

            layout.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition,
                                            long id) {
                    setBuilding(v);
                    // Returning false leaves the click unconsumed.
                    return false;
                }
            });
        }
    }

}
