package info.brivovan.attilaencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import org.junit.Test;

public class StartJobTest extends AppHost {

    @Test
    public void launcherBuildsTheDatabaseAndOpensTheFactionList() {
        SplashActivity splash = open(SplashActivity.class);
        FactionsActivity factions = follow(splash, FactionsActivity.class);

        assertEquals("en", data().getLocale());
        String shown = rows((ExpandableListView) factions.findViewById(R.id.faction_list));
        assertTrue(shown, shown.startsWith("[Playable factions]\n  Eastern Roman Empire\n"));
        assertTrue(shown, shown.contains("[Non-playable factions]\n  Burgundians\n"));
    }
}
