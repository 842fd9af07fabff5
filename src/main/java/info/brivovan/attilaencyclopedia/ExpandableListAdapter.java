/*
 * Feeds an ExpandableListView from two parallel lists: group titles, and at the same index that
 * group's rows. A caller must add a group with addGroup before addChild can put rows into it,
 * because addChild finds the group by title. Group and row views are built new on every call, and
 * convertView is never reused. A header is bold text. A row is a horizontal layout holding an
 * asset icon, sized by the row's type, and a vertically centred text. Ids are plain positions and
 * are reported as not stable.
 */
package info.brivovan.attilaencyclopedia;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Backs every grouped list: groups keep the order they were added in, and each child row shows an
 * icon from the assets and a text, and carries its tag as the row view's tag.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<String> groups = new ArrayList<>();
    /**
     * Index i holds the rows of groups.get(i). addGroup appends to both lists together, so their
     * lengths always match.
     */
    private ArrayList<ArrayList<Child>> children = new ArrayList<>();

    /**
     * A single row's data. type only picks the icon size in getChildView, and tag is handed back
     * on the row view.
     */
    private class Child {
        public String text, iconPath, tag;
        public int type;
    }

    public ExpandableListAdapter(Context context) {
        mContext = context;
    }

    public void addGroup(String title) {
        groups.add(title);
        children.add(new ArrayList<Child>());
    }

    /**
     * Adds a row to the last group titled groupTitle. The type sets the icon size: 0 faction, 1
     * unit, 2 building, 3 technology, 4 technology module effect.
     */
    public void addChild(String text, String iconPath, String groupTitle, String tag, int type) {
        Child child = new Child();
        child.text = text;
        child.iconPath = iconPath;
        child.tag = tag;
        child.type = type;
        // With duplicate titles the row goes to the newest group of that name. A title that was
        // never added gives index -1, and ArrayList.get(-1) throws IndexOutOfBoundsException.
        children.get(groups.lastIndexOf(groupTitle)).add(child);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only unique within its group, which is one reason hasStableIds reports
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tx = new TextView(mContext);
        tx.setText(groups.get(groupPosition));
        tx.setTypeface(null, Typeface.BOLD);
        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Converts 8dp to pixels for the current screen. At density 2.0 that is 16 px, so the left
        // padding comes to 80 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());
        // The left padding leaves room for the list's expand indicator.
        tx.setPadding(padding * 5, padding, padding, padding);
        return tx;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Child child = children.get(groupPosition).get(childPosition);

        LinearLayout line = new LinearLayout(mContext);
        ImageView image = new ImageView(mContext);
        // try-with-resources closes the asset stream whether or not decoding succeeds.
        try (InputStream icon = mContext.getAssets().open(child.iconPath)) {
            // A missing or unreadable asset is only logged, and the row still shows.
            image.setImageDrawable(Drawable.createFromStream(icon, null));
        } catch (Exception e) {
            Log.e("ERROR Open Icon: ", child.iconPath + " " + e.toString());
        }
        // Type 4, and any value outside 0 to 3, falls to the 24 by 24 default.
        switch (child.type) {
            case 0:
                image.setLayoutParams(Util.getLayoutParams(mContext, 64, 64));
                break;
            case 1:
                image.setLayoutParams(Util.getLayoutParams(mContext, 64, 152));
                break;
            case 2:
                image.setLayoutParams(Util.getLayoutParams(mContext, 108, 76));
                break;
            case 3:
                image.setLayoutParams(Util.getLayoutParams(mContext, 53, 53));
                break;
            default:
                image.setLayoutParams(Util.getLayoutParams(mContext, 24, 24));
        }

        TextView tx = new TextView(mContext);
        tx.setText(child.text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Centring vertically lines the text up with the middle of the taller icons, such as the
        // 64 by 152 unit picture.
        params.gravity = Gravity.CENTER_VERTICAL;
        tx.setLayoutParams(params);

        line.addView(image);
        line.addView(tx);
        // Whoever receives this row view can read the item's tag back with getTag.
        line.setTag(child.tag);

        return line;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets item clicks on rows reach the list's child-click handling.
        return true;
    }
}
