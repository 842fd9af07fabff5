/*
 * Shows one faction's group, party and edict effects as rows of an icon followed by text. It also
 * offers four tiles that open the unit, building, technology and planner screens for that faction.
 * The host supplies the faction key, display name and campaign prefix as a three-element array,
 * either pulled through FactionRequestListener on attach or pushed through setFaction. setFaction
 * also reveals the container and starts FactionViewTask, which runs four DataSource queries in the
 * background and rebuilds the info layout on the main thread.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FactionViewFragment extends Fragment {

    /**
     * This activity serves as the context for the task, for the icon rows built by subLine and for
     * the intents started by the tiles.
     */
    private Activity mActivity;

    /**
     * This layout receives the effect rows and is emptied before each rebuild.
     */
    private LinearLayout layout;

    /**
     * These values feed the tile click handlers. Only the building screen receives campaignPrefix.
     */
    private String faction = "", factionName = "", campaignPrefix = "";

    /**
     * The hosting activity implements this. It returns key, display name and prefix at indexes 0,
     * 1 and 2.
     */
    public interface FactionRequestListener {
        String[] onFactionRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_faction_view, container, false);

        layout = (LinearLayout) rootView.findViewById(R.id.faction_info);

        // Each tile forwards to the matching public click method, which starts the screen with the
        // current faction values.
        rootView.findViewById(R.id.unit_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickUnit(view);
            }
        });

        rootView.findViewById(R.id.building_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickBuilding(view);
            }
        });

        rootView.findViewById(R.id.tech_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickTech(view);
            }
        });

        rootView.findViewById(R.id.planner_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickPlanner(view);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        mActivity = activity;

        // The cast requires the host activity to implement FactionRequestListener. The array must
        // hold at least three elements.
        FactionRequestListener listener = (FactionRequestListener) activity;
        String[] data = listener.onFactionRequest();

        faction = data[0];
        factionName = data[1];
        campaignPrefix = data[2];
    }

    /**
     * This must run after onCreateView, since it reaches the container through getView().
     */
    public void setFaction(String[] data) {

        this.faction = data[0];
        factionName = data[1];
        campaignPrefix = data[2];

        getView().findViewById(R.id.faction_container).setVisibility(View.VISIBLE);

        // Only the key goes to the task. The name and prefix are used just by the tiles.
        new FactionViewTask(mActivity).execute(faction);
    }

    private class FactionViewTask extends AsyncTask<String, Void, FactionData> {

        private Context mContext;

        public FactionViewTask(Context c) {
            mContext = c;
        }

        @Override
        protected FactionData doInBackground(String... params) {

            FactionData data = new FactionData();

            String faction = params[0];

            // All four queries use the same key and run in the background, so the database reads
            // stay off the main thread.
            data.props = DataSource.getInstance(mContext).getFactionData(faction);
            data.groupEffects = DataSource.getInstance(mContext).getFactionGroupEffects(faction);
            data.partyEffects = DataSource.getInstance(mContext).getFactionPartyEffects(faction);
            data.edictEffects = DataSource.getInstance(mContext).getFactionEdicts(faction);

            return data;
        }

        @Override
        protected void onPostExecute(FactionData result) {

            // Old rows are cleared so that a second setFaction call replaces the content rather
            // than appending to it.
            layout.removeAllViews();

            // The group header and its effects appear only when the faction has a non-empty group.
            if (!result.props.get("group").equals("")) {

                TextView txGroup = new TextView(mContext);
                SpannableString spanString = new SpannableString(result.props.get("group"));
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
                txGroup.setText(spanString);
                layout.addView(txGroup);

                if (result.groupEffects.size() > 0) {

                    for (HashMap<String, String> line : result.groupEffects) {

                        layout.addView(subLine(line.get("icon"), line.get("text"), false));
                    }
                }
            }

            // Unlike the group, the party header is always added, even when it is empty.
            TextView txParty = new TextView(mContext);
            SpannableString spanString = new SpannableString(result.props.get("party"));
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
            txParty.setText(spanString);
            layout.addView(txParty);

            if (result.partyEffects.size() > 0) {

                for (HashMap<String, String> line : result.partyEffects) {

                    layout.addView(subLine(line.get("icon"), line.get("text"), false));
                }
            }

            TextView txEdicts = new TextView(mContext);
            SpannableString spanEdicts = new SpannableString(mContext.getResources().getString(R.string.faction_edicts));
            spanEdicts.setSpan(new StyleSpan(Typeface.BOLD), 0, spanEdicts.length(), 0);
            txEdicts.setText(spanEdicts);
            layout.addView(txEdicts);

            // Edict rows are grouped by consecutive key. A bold name row is inserted whenever the
            // key changes, then each effect row follows. For example, keys A,A,B give bold A, two
            // effects, bold B, one effect.
            String curEdict = "";

            if (result.edictEffects.size() > 0) {

                for (HashMap<String, String> line : result.edictEffects) {

                    if (!line.get("key").equals(curEdict)) {
                        curEdict = line.get("key");
                        layout.addView(subLine(line.get("icon"), line.get("name"), true));
                    }

                    layout.addView(subLine(line.get("effect_icon"), line.get("effect_name"), false));
                }
            }
        }
    }

    /**
     * This holder carries the four query results from doInBackground to onPostExecute.
     */
    private class FactionData {

        public HashMap<String, String> props;
        public ArrayList<HashMap<String, String>> groupEffects;
        public ArrayList<HashMap<String, String>> partyEffects;
        public ArrayList<HashMap<String, String>> edictEffects;
    }

    /**
     * Builds a horizontal row of an icon sized by Util.getLayoutParams with 24 by 24, followed by
     * text centered vertically. If the asset can't be opened, the error is logged and the row is
     * still returned with an empty image. The try-with-resources block closes the stream in both
     * cases.
     */
    private View subLine(String imgPath, String txt, Boolean bold) {

        LinearLayout ll = new LinearLayout(mActivity);

        ImageView image = new ImageView(mActivity);
        try (InputStream icon = mActivity.getAssets().open(imgPath)) {
            image.setImageDrawable(Drawable.createFromStream(icon, null));
        } catch (Exception e) {
            Log.e("ERROR Open Icon: ", imgPath + " " + e.toString());
        }
        image.setLayoutParams(Util.getLayoutParams(mActivity, 24, 24));

        TextView tx = new TextView(mActivity);

        // Bold is applied as a StyleSpan over the whole text rather than by changing the
        // TextView's typeface.
        if (bold) {
            SpannableString spanString = new SpannableString(txt);
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
            tx.setText(spanString);
        } else {
            tx.setText(txt);
        }

        LinearLayout.LayoutParams tlp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tlp.gravity = Gravity.CENTER_VERTICAL;
        tx.setLayoutParams(tlp);

        ll.addView(image);
        ll.addView(tx);

        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return ll;
    }

    /**
     * The unit, technology and planner screens receive the key and name. The building screen also
     * receives the prefix.
     */
    public void clickUnit(View v) {

        Intent intent = new Intent(mActivity, UnitListActivity.class);
        intent.putExtra("faction", faction);
        intent.putExtra("factionName", factionName);
        startActivity(intent);
    }

    public void clickBuilding(View v) {

        Intent intent = new Intent(mActivity, BuildingListActivity.class);
        intent.putExtra("faction", faction);
        intent.putExtra("factionName", factionName);
        intent.putExtra("campaignPrefix", campaignPrefix);
        startActivity(intent);
    }

    public void clickTech(View v) {

        Intent intent = new Intent(mActivity, TechnologyListActivity.class);
        intent.putExtra("faction", faction);
        intent.putExtra("factionName", factionName);
        startActivity(intent);
    }

    public void clickPlanner(View v) {

        Intent intent = new Intent(mActivity, PlannerPresetActivity.class);
        intent.putExtra("faction", faction);
        intent.putExtra("factionName", factionName);
        startActivity(intent);
    }
}
