package info.brivovan.attilaencyclopedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: does the host's part under Robolectric. It launches the activity the manifest marks
 * as launcher, lets its task build the database, follows the intent it starts, then prints that
 * screen's title and faction rows and writes target/start.png. Run it with the README's start
 * command; the plain test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        // The app leaves cursors open; keep the console to what the start prints.
        dalvik.system.CloseGuard.setEnabled(false);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        Activity splash = open(launcher, launch);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);

        System.out.println("Launcher: " + launcher.getSimpleName() + " -> " + screen.getClass().getSimpleName());
        System.out.println("Title: " + screen.getTitle());
        System.out.print(rows((ExpandableListView) screen.findViewById(R.id.faction_list)));

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
