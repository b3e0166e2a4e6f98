/* The phone's part of a run on Robolectric, for the start and the tests: mounted storage with free
 * space, media that plays, the stand-in servers, the expansion file in place, and a launcher that
 * starts each activity that the app asks for, as the phone would. */
package en.ha.alnoria.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

public class Phone {
    public static final File ZIP = new File("target/data/en_haDB.zip");
    private static boolean serving;

    public static void prepare(int freeBlocks) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        expansionFile().delete();   // a new phone: nothing left from an earlier run
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (!serving)
            StandInServer.start(ZIP);
        serving = true;
    }

    public static File expansionFile() {
        Application app = RuntimeEnvironment.getApplication();
        app.getObbDir().mkdirs();
        return new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb");
    }

    public static void installExpansionFile() throws Exception {
        Files.copy(ZIP.toPath(), expansionFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // starts the intent's activity, then each one that the app starts, until one of class `until`
    public static <T extends Activity> T launch(Intent intent, Class<T> until) throws Exception {
        return follow(start(intent), until);
    }

    public static <T extends Activity> T follow(Activity current, Class<T> until) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !until.isInstance(current); ) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(until.getSimpleName() + " did not start; last: " + current);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                current = start(next);
            else
                idle(100);
        }
        return until.cast(current);
    }

    // the activity last started, to pause, stop and destroy it as the phone does
    public static ActivityController<? extends Activity> last;
    public static String trail = "";

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        trail += (trail.isEmpty() ? "" : " > ") + cls.getSimpleName();
        last = Robolectric.buildActivity(cls, intent).setup();
        return last.get();
    }

    // runs the main looper for ms of phone time, letting background threads catch up
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
