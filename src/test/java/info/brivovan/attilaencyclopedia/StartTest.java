/*
 * Robolectric tests of the launch path from SplashActivity to FactionsActivity. The first test
 * checks that the splash finishes, that the stored locale is "en", and that the faction list
 * groups rows under playable and non-playable headers. The second recreates the splash while it
 * loads and checks that FactionsActivity is started exactly once.
 */
package info.brivovan.attilaencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

public class StartTest extends AppHost {

    @Test
    public void launcherBuildsTheDatabaseAndOpensTheFactionList() {
        SplashActivity splash = open(SplashActivity.class);
        FactionsActivity factions = follow(splash, FactionsActivity.class);

        assertTrue(splash.isFinishing());
        assertEquals("en", data().getLocale());
        String shown = rows((ExpandableListView) factions.findViewById(R.id.faction_list));
        assertTrue(shown, shown.startsWith("[Playable factions]\n  Eastern Roman Empire\n"));
        assertTrue(shown, shown.contains("[Non-playable factions]\n  Burgundians\n"));
    }

    @Test
    public void aLauncherRotatedWhileLoadingOpensTheFactionListOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // recreate() puts the splash through a configuration change, such as a rotation, while its
        // loading may still be running; settle() then lets pending work finish before the started
        // intents are read.
        splash.recreate();
        settle();

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(FactionsActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // A second queued start would mean both the destroyed and the recreated splash launched
        // the list, so an empty queue here proves only one did.
        assertNull(app.getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
    }
}
