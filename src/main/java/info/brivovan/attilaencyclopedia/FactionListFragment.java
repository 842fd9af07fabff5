/*
 * Lists the factions of one campaign in an expandable list, grouped under playable and unplayable
 * headers. A campaign spinner maps its position to a table prefix. Both the first view creation
 * and each spinner selection start a FactionListTask, which queries DataSource in the background
 * and rebuilds the adapter on the main thread. Each child row carries a tag of key, name and
 * prefix joined by "|". A tap hands the row to FactionsActivity.selectFaction, so the host must be
 * that activity.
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
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

public class FactionListFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * This is set in onAttach, which runs before onCreateView, so it is available as the context
     * for every task.
     */
    private Activity mActivity;

    private ExpandableListView layout;

    /**
     * The prefix starts as "att_", the value for spinner position 0, so a load started before any
     * selection queries the first campaign.
     */
    private int campaign = 0;
    private String campaignPrefix = "att_";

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

        View rootView = inflater.inflate(R.layout.fragment_faction_list, container, false);

        Spinner spinner = (Spinner) rootView.findViewById(R.id.campaign_spinner);
        spinner.setOnItemSelectedListener(this);

        // The list view is null only the first time a view is created, so the initial load is
        // started just once from here.
        if (layout == null) {

            layout = (ExpandableListView) rootView.findViewById(R.id.faction_list);

            new FactionListTask(mActivity).execute();
        }

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

        campaign = pos;

        // For example, position 1 gives "bel_". A position outside 0 to 2 leaves the previous
        // prefix in place.
        switch (campaign) {

            case 0:
                campaignPrefix = "att_";
                break;
            case 1:
                campaignPrefix = "bel_";
                break;
            case 2:
                campaignPrefix = "cha_";
                break;
        }

        // The list reloads for the new campaign, and the new task captures the prefix that was
        // just set.
        new FactionListTask(mActivity).execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The task keeps the campaignPrefix of when it is created, for both the query and the row tags.
     */
    private class FactionListTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        private Context mContext;
        private String mPrefix = campaignPrefix;

        public FactionListTask(Context c) {
            mContext = c;
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

            // The query runs off the main thread. Each returned map supplies the "playable",
            // "name", "icon" and "key" values used below.
            return DataSource.getInstance(mContext).getFactionList(mPrefix);
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> factions) {

            // A header is added whenever the "playable" value changes from the previous row, so
            // grouping depends on the rows arriving ordered by that value. For example, values
            // 1,1,0 give a playable header with two rows and then an unplayable header. Values
            // 1,0,1 would give three headers.
            String curGroup = "";

            ExpandableListAdapter adapter = new ExpandableListAdapter(mContext);

            for (HashMap<String, String> faction : factions) {

                String headerTitle;

                if (!faction.get("playable").equals(curGroup)) {

                    curGroup = faction.get("playable");

                    // Only "1" counts as playable. Any other value gets the unplayable title.
                    if (curGroup.equals("1"))
                        headerTitle = mContext.getResources().getString(R.string.faction_playable);
                    else
                        headerTitle = mContext.getResources().getString(R.string.faction_unplayable);

                    adapter.addGroup(headerTitle);
                } else {

                    // When the group is unchanged, the title is recomputed so that addChild still
                    // receives the current group's header.
                    if (curGroup.equals("1"))
                        headerTitle = mContext.getResources().getString(R.string.faction_playable);
                    else
                        headerTitle = mContext.getResources().getString(R.string.faction_unplayable);
                }

                // The tag takes the form key|name|prefix, for example "k|Name|bel_", and
                // selectFaction later splits it on "|".
                adapter.addChild(faction.get("name"), faction.get("icon"), headerTitle,
                        faction.get("key") + "|" + faction.get("name") + "|" + mPrefix, 0);
            }

            layout.setAdapter(adapter);
            // Group 0 is whichever header came first in the query order.
            layout.expandGroup(0);

            layout.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    // The cast requires the host to be FactionsActivity. Returning false leaves
                    // the list's default click handling in effect.
                    FactionsActivity factionActivity = (FactionsActivity) mContext;
                    factionActivity.selectFaction(v);

                    return false;
                }
            });
        }
    }
}
