package info.brivovan.attilaencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Locale;

/** Runs the app under Robolectric: background tasks on demand, a fresh database per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected PausedExecutorService background;

    @Before
    public void hostUp() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void hostDown() throws Exception {
        // The application keeps its database in a static field, which outlives one test.
        Field field = EncyclopediaApplication.class.getDeclaredField("db");
        field.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        field.set(null, null);
        Locale.setDefault(Locale.US);
    }

    protected DataSource data() {
        return DataSource.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs background tasks and main-thread messages until both are idle. */
    protected void settle() {
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(type, intent);
    }

    /** The intent from started last, checking the class it starts. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the activity that from started last, checking its class. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }

    /** The outermost view under root whose whole text is rowText, or null. */
    protected static View find(View root, String rowText) {
        if (text(root).equals(rowText + "\n")) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), rowText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view under the activity's view id whose text is rowText; true if it took the click. */
    protected boolean tap(Activity activity, int id, String rowText) {
        View root = activity.findViewById(id);
        View row = find(root, rowText);
        if (row == null) {
            throw new AssertionError("no row " + rowText + " in\n" + text(root));
        }
        boolean clicked = row.performClick();
        settle();
        return clicked;
    }

    /** All texts under a view, one per line. */
    protected static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Groups and rows of an expandable list as "[group]" and "  row" lines. */
    protected static String rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder all = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            all.append('[').append(adapter.getGroup(g)).append("]\n");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                all.append("  ").append(text(adapter.getChildView(g, c, false, null, list)));
            }
        }
        return all.toString();
    }

    /** Clicks the first row whose text is rowText, as a user's tap does. */
    protected void clickRow(ExpandableListView list, String rowText) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (text(row).equals(rowText + "\n")) {
                    list.expandGroup(g);
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(row, flat, c);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + rowText + " in\n" + rows(list));
    }
}
