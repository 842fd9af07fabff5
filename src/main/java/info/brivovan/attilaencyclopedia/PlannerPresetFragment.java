/*
 * Shows the saved planner presets as rows, each with the preset name and a remove button, and lets
 * the user add a new one through a naming dialog. Tapping a name, or creating a preset, passes the
 * preset's numeric key to the hosting activity through PlannerPresetListener. The host must
 * implement that interface. LoadData should run before the add button is used, because the faction
 * it stores decides which buttons the dialog offers and which faction the new preset belongs to.
 */
package info.brivovan.attilaencyclopedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class PlannerPresetFragment extends Fragment{
	/**
	 * Set in onAttach, before onCreateView runs; it is the context for every DataSource call and
	 * view, and it is cast to PlannerPresetListener.
	 */
	private Activity mActivity;
	/**
	 * Stays empty until LoadData is called; getFactionType and addPreset receive whatever value is
	 * set at that moment.
	 */
	private String faction = "";
	private String factionName = "";
	/**
	 * Row container that fillPresets empties and rebuilds.
	 */
	private LinearLayout presetList;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_planner_preset, container, false);
		Button btnAdd = (Button)parentView.findViewById(R.id.preset_add);
		presetList = (LinearLayout)parentView.findViewById(R.id.preset_layout);
		// Runs only after presetList is assigned, since fillPresets writes into it.
		fillPresets();
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPreset();
			}
		});
		return parentView;
	}
	/**
	 * Loads data after fragment is attached
	 * @param faction String, key of faction
	 * @param factionName String, name of faction
	 */
	public void LoadData(String faction, String factionName){
		this.faction = faction;
		this.factionName = factionName;
	}
	public void fillPresets(){
		// No faction is passed to listPlannerPresets.
		ArrayList<HashMap<String, String>> presets = DataSource.getInstance(mActivity).listPlannerPresets();
		// Clearing first lets fillPresets be called again after each add or delete without
		// duplicating rows.
		presetList.removeAllViews();
		for( HashMap<String, String>preset: presets){
			LinearLayout line = new LinearLayout(mActivity);
			TextView presetText = new TextView(mActivity);
			presetText.setText(preset.get("name"));
			// The key stays a string in the tag: presetSelected parses it to an int, and
			// deletePreset passes it on unchanged.
			presetText.setTag(preset.get("key"));
			presetText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					presetSelected(v);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
			// The weight lets the name take the row's spare width, with the remove button beside
			// it.
			params.weight = 1.0f;
			presetText.setLayoutParams(params);		
			line.addView(presetText);
			Button btnDel = new Button(mActivity);
			btnDel.setText(mActivity.getResources().getString(R.string.planner_remove) );
			btnDel.setTag(preset.get("key"));
			btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletePreset(v);
				}
			});
			line.addView(btnDel);
			line.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT));
			presetList.addView(line);
		}
	}
	private void addPreset(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    	final EditText input = new EditText(mActivity);
    	// The faction name is the default preset name, which the user can edit.
    	input.setText(factionName);
    	builder.setTitle(mActivity.getResources().getString(R.string.planner_enter_name) )
    	    .setView(input)
    	    .setNegativeButton(mActivity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int id) {
    	        }
    	    });
    	// Which buttons appear depends on the faction type. The horde flag given to createPreset
    	// is only 0 (settled) or 1 (horde), so a nomad faction still passes 1.
    	int factionType = DataSource.getInstance(mActivity).getFactionType(faction);
    	// Civilized: settled only, barbarian: settled or horde, nomad: horde only
    	switch (factionType) {
		case DataSource.FACTION_TYPE_CIVILIZED:
			builder.setPositiveButton(mActivity.getResources().getString(R.string.planner_settled), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String value = input.getText().toString();
					createPreset(value, 0);
				}
			});
			break;
		case DataSource.FACTION_TYPE_NOMAD:
			builder.setPositiveButton(mActivity.getResources().getString(R.string.planner_horde), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String value = input.getText().toString();
					createPreset(value, 1);
				}
			});
			break;
		case DataSource.FACTION_TYPE_BARBARIAN:
			builder.setPositiveButton(mActivity.getResources().getString(R.string.planner_settled), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String value = input.getText().toString();
					createPreset(value, 0);
				}
			}).setNeutralButton(mActivity.getResources().getString(R.string.planner_horde), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String value = input.getText().toString();
					createPreset(value, 1);
				}
			});
			break;

		// Any other faction type gets only the cancel button, so no preset can be created from the
		// dialog.
		default:
			break;
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	private void createPreset(String name, int horde){
		// A key above zero means the preset was stored; anything else shows the maximum-presets
		// toast. For example, key 7 refills the list and calls onPresetSelected(7).
		int key = DataSource.getInstance(mActivity).addPreset(faction, name, horde);
		if (key > 0) {
			// The list is refilled before the host is notified, so the new row already shows.
			fillPresets();
			// Throws ClassCastException if the host activity does not implement
			// PlannerPresetListener.
			PlannerPresetListener listener = (PlannerPresetListener)mActivity;
			listener.onPresetSelected(key);
		} else {
			Toast toast = Toast.makeText( mActivity, mActivity.getResources().getString(R.string.planner_maximum_presets), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	private void deletePreset(View v) {
		// The list is rebuilt afterwards so the removed row disappears.
		DataSource.getInstance(mActivity).deletePreset((String)v.getTag());
		fillPresets();
	}
	private void presetSelected(View v){
		// Throws NumberFormatException if the stored key is not an integer string.
		int key = Integer.parseInt((String)v.getTag());
		
		PlannerPresetListener listener = (PlannerPresetListener)mActivity;
		listener.onPresetSelected(key);
	}
	public interface PlannerPresetListener {
		void onPresetSelected(int key);
	}
}
