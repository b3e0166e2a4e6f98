package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import en.ha.alnoria.phone.Phone;
import en.ha.alnoria.phone.PhoneStart;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTest {

    @Test
    public void firstStartInstallsTheExpansionFileThenLaterStartsOpenTheMainScreen() throws Exception {
        launch();
        File files = main.getFilesDir();
        assertTrue(new File(files, "en_ha.db").isFile() && new File(files, "ha_en.db").isFile());
        assertEquals(27, list(tab(0)).getAdapter().getCount());
        assertEquals(28, list(tab(1)).getAdapter().getCount());
        assertEquals(5, main.getTabHost().getTabWidget().getTabCount());

        SplashScreen splash = (SplashScreen) Phone.start(PhoneStart.launcherIntent());
        Phone.idle(500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartWithoutDataAndWifiAsksThenDownloadsFromTheFileHost() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        SplashScreen splash = (SplashScreen) Phone.start(PhoneStart.launcherIntent());
        Phone.idle(500);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download the dictionary data", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main = Phone.follow(splash, MainActivity.class);
        assertEquals(28, list(tab(1)).getAdapter().getCount());
        assertFalse(new File(main.getFilesDir(), "en_haDB.zip").exists());
    }

    @Test
    public void tooLittleSpaceShowsTheLowSpaceMessage() throws Exception {
        Phone.prepare(100);
        Phone.installExpansionFile();
        Phone.start(PhoneStart.launcherIntent());
        Phone.idle(500);
        assertEquals("There is not enought free space on SD card to install DB for this dict",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
