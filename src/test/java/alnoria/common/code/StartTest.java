/*
 * Robolectric tests of the app's starts: SplashScreen installing the dictionary data from the
 * expansion file or by download, asking first when the phone is off a connected Wi-Fi, ending with
 * a toast on failure, and the low-space alert. Phone helpers start activities and run the looper,
 * wifi sets the shadowed Wi-Fi state, and failsWithAMessage holds the checks shared by both
 * failure cases. Downloads go through the HTTP proxy that http.proxyPort names, which one test
 * points at an unreachable port.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import en.ha.alnoria.phone.Phone;
import en.ha.alnoria.phone.PhoneStart;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void firstStartInstallsTheExpansionFileThenLaterStartsOpenTheMainScreen() throws Exception {
        launch();
        File files = main.getFilesDir();
        // A first start must leave both dictionary databases in the files folder.
        assertTrue(new File(files, "en_ha.db").isFile() && new File(files, "ha_en.db").isFile());
        // The row counts of the first two tabs show that each database was actually loaded, not
        // just copied.
        assertEquals(27, list(tab(0)).getAdapter().getCount());
        assertEquals(28, list(tab(1)).getAdapter().getCount());
        assertEquals(5, main.getTabHost().getTabWidget().getTabCount());

        // Once the data is installed, a new start skips installing: within the idle time the
        // splash starts MainActivity and finishes.
        SplashScreen splash = (SplashScreen) Phone.start(PhoneStart.launcherIntent());
        Phone.idle(500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartWithoutDataOnAnUnconnectedWifiAsksBeforeDownloadingFromTheFileHost() throws Exception {
        wifi(NetworkInfo.State.DISCONNECTED);
        SplashScreen splash = (SplashScreen) Phone.start(PhoneStart.launcherIntent());
        Phone.idle(500);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download the dictionary data", shadowOf(ask).getTitle().toString());
        // No zip yet: nothing is downloaded before the user agrees.
        assertFalse(new File(splash.getFilesDir(), "en_haDB.zip").exists());
        // The download goes over plain HTTP, which Android refuses unless the app allows cleartext
        // traffic.
        assertTrue((splash.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
        // Agreeing starts the download, after which the app moves on to MainActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main = Phone.follow(splash, MainActivity.class);
        assertEquals(28, list(tab(1)).getAdapter().getCount());
        // The downloaded zip is deleted once its data is installed.
        assertFalse(new File(main.getFilesDir(), "en_haDB.zip").exists());
    }

    @Test
    public void firstStartOnAConnectedWifiDownloadsWithoutAsking() throws Exception {
        wifi(NetworkInfo.State.CONNECTED);
        main = Phone.follow(Phone.start(PhoneStart.launcherIntent()), MainActivity.class);
        // Only progress dialogs may appear; any question dialog would fail this loop.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertTrue(shown instanceof ProgressDialog);
        assertEquals(27, list(tab(0)).getAdapter().getCount());
    }

    @Test
    public void firstStartOnAPhoneWithoutWifiAsksBeforeDownloading() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null Wi-Fi entry stands for a phone with no Wi-Fi at all, which must ask like an
        // unconnected one.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Phone.start(PhoneStart.launcherIntent());
        Phone.idle(500);
        assertEquals("Download the dictionary data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aFailedDownloadOrInstallEndsWithAMessageInsteadOfStartingAgain() throws Exception {
        wifi(NetworkInfo.State.CONNECTED);
        // The port is saved so the finally block can restore it and later tests reach the proxy
        // again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");   // the file host can't be reached
        try {
            failsWithAMessage();
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        // The second case has an expansion file, so it fails on the install path instead of the
        // download path.
        Phone.installExpansionFile();
        File obb = Phone.expansionFile();
        try (RandomAccessFile cut = new RandomAccessFile(obb, "rw")) {
            cut.setLength(obb.length() / 2);   // an interrupted copy
        }
        failsWithAMessage();
        // A broken expansion file is kept, not deleted, after the failed install.
        assertTrue(obb.exists());
    }

    private static void failsWithAMessage() throws Exception {
        SplashScreen splash = (SplashScreen) Phone.start(PhoneStart.launcherIntent());
        // Two seconds leave time for the failed connection or install to end and the toast to
        // show.
        Phone.idle(2000);
        assertTrue(splash.isFinishing());
        // No next activity: a failure neither opens MainActivity nor restarts the splash.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("The dictionary data could not be installed. Please try again later.", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps a second call from reading the toast of the first.
        ShadowToast.reset();
    }

    private static void wifi(NetworkInfo.State state) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // DetailedState.valueOf works on the state's name because both enums have CONNECTED and
        // DISCONNECTED; the 0 is the subtype and true marks the network available.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void tooLittleSpaceShowsTheLowSpaceMessage() throws Exception {
        Phone.prepare(100);
        Phone.installExpansionFile();
        Phone.start(PhoneStart.launcherIntent());
        Phone.idle(500);
        // The title is matched letter for letter, spelling included, so it must follow any change
        // to the app's text.
        assertEquals("There is not enought free space on SD card to install DB for this dict",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
