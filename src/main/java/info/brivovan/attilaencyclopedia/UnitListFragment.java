/*
 * Shows the units of one faction, or the mercenaries when the faction key is empty, as an
 * expandable list grouped by unit class. LoadData starts a background task that reads rows from
 * DataSource, and onPostExecute builds the adapter on the UI thread. A tap on a child is passed to
 * the hosting activity, which must implement UnitListListener. onAttach and onCreateView must both
 * have run before LoadData, because the task uses mActivity as its context and fills layout.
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

public class UnitListFragment extends Fragment {
    private String faction = "";
    private Activity mActivity;
    private ExpandableListView layout;
    /**
     * Set to true as soon as LoadData is called, not when the task finishes.
     */
    private Boolean loaded = false;

    public UnitListFragment() {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unit_list, container, false);

        layout = (ExpandableListView) rootView.findViewById(R.id.unit_list);

        return rootView;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public static interface UnitListListener {
        public void onUnitSelected(String key);
    }

    /**
     * faction is read again in onPostExecute, so the tags it builds use the key from the latest
     * call.
     */
    public void LoadData(String factionKey) {
        faction = factionKey;
        loaded = true;

        new UnitListTask(mActivity).execute(faction);
    }

    /**
     * The split takes a regex, so the pipe is escaped. With an empty faction the tag is "key|",
     * and data[0] is still the unit key.
     */
    public void setUnit(View v) {
        // Child tags have the form "unitKey|factionKey"
        String[] data = String.valueOf(v.getTag()).split("\\|");

        // Throws ClassCastException if the host activity does not implement UnitListListener.
        UnitListListener activity = (UnitListListener) mActivity;
        activity.onUnitSelected(data[0]);
    }

    private class UnitListTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        private Context mContext;

        public UnitListTask(Context context) {
            mContext = context;
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            // An empty key selects the mercenary list instead of a faction query.
            return (params[0].equals(""))
                    ? DataSource.getInstance(mContext).getMercUnitList()
                    : DataSource.getInstance(mContext).getUnitList(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> units) {
            String unitClass = "";
            ExpandableListAdapter adapter = new ExpandableListAdapter(mContext);

            for (HashMap<String, String> unit: units) {
                // A new group starts whenever the class differs from the previous row. Rows of one
                // class become a single group only if they arrive next to each other: classes A,
                // A, B, A give three groups.
                if (!unit.get("class").equals(unitClass)) {
                    unitClass = unit.get("class");
                    adapter.addGroup(unit.get("class"));
                }

                adapter.addChild(unit.get("name"), unit.get("icon"), unit.get("class"), unit.get("key") + "|" + faction, 1);
            }

            layout.setAdapter(adapter);
            layout.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    setUnit(v);

                    return false;
                }
            });
        }
    }
}
