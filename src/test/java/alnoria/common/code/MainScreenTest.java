/*
 * Checks what MainActivity and the lifecycle handle. It covers the back key and the volume keys,
 * and restoring the tab, search text and detail after a destroy and a new launch. It also covers
 * the lookup counter that asks for a rating, the banner ad that stays when no purchase completes,
 * and the full-screen ad and encrypted purchase state around pause and resume. The lifecycle is
 * driven through Phone.last, the controller of the last started activity, and the MainActivity
 * shared preferences are read directly.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import en.ha.alnoria.R;
import en.ha.alnoria.phone.Phone;
import en.ha.alnoria.phone.PhoneStart;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    @Test
    public void backLeavesTheDetailThenTwoQuickPressesLeaveTheAppAndVolumeKeysSetTheVolume() throws Exception {
        launch();
        DictActivity dict = tab(0);
        AudioManager audio = main.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The dictionary tab handles the volume keys itself, moving the music stream one step: 5
        // becomes 4.
        dict.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        tap(dict, 13);
        pressBack();
        assertEquals(0, dict.mViewPager.getCurrentItem());
        pressBack();
        // With the list showing, the first press only warns with a toast and opens a confirmation
        // window.
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        // After 1.1 s of phone time the window has closed, so the next press opens a new one
        // instead of leaving.
        Phone.idle(1100);
        assertFalse(dict.bExitConfirming);
        pressBack();
        assertTrue(dict.bExitConfirming);
        assertFalse(main.isFinishing());
        pressBack();
        // A second press inside the window finishes MainActivity, the parent, not just the tab.
        assertTrue(main.isFinishing());
    }

    /**
     * Sends a full press, down then up, to MainActivity as the system would.
     */
    private void pressBack() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabSearchWordAndDetailComeBackOnReturn() throws Exception {
        launch();
        DictActivity dict = tab(1);
        ((EditText) dict.findViewById(R.id.search_box)).setText("ruwa");
        Phone.idle(300);
        tap(dict, 15);
        // Destroys the activity as leaving the app does, so the next launch must bring back the
        // saved state.
        Phone.last.pause().stop().destroy();
        main = Phone.launch(PhoneStart.launcherIntent(), MainActivity.class);
        Phone.idle(300);
        dict = (DictActivity) main.getCurrentActivity();
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertEquals(1, dict.mViewPager.getCurrentItem());
        assertEquals("ruwa", ((EditText) dict.findViewById(R.id.search_box)).getText().toString());
        assertTrue(detail(dict).contains("water; rain"));
    }

    @Test
    public void everyFifteenthLookupAsksForARatingAndTheCountsPersist() throws Exception {
        // The counter starts at 13. The first tap makes 14 and shows no dialog; the second makes
        // 15, a multiple of fifteen, and asks for a rating.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putInt("TotalLookup", 13).commit();
        launch();
        DictActivity dict = tab(0);
        tap(dict, 13);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tap(dict, 14);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this dictionary", shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(100);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=en.ha.alnoria", store.getDataString());
        // The counter and the Rated flag are read only after a pause, which is when the activity
        // stores them.
        Phone.last.pause();
        assertEquals(15, main.getSharedPreferences("MainActivity", 0).getInt("TotalLookup", 0));
        assertTrue(main.getSharedPreferences("MainActivity", 0).getBoolean("Rated", false));
    }

    @Test
    public void adsShowAndTheUnpaidPurchaseKeepsThem() throws Exception {
        launch();
        DictActivity dict = tab(0);
        tap(dict, 13);
        assertEquals(View.VISIBLE, dict.findViewById(R.id.ad_view).getVisibility());
        // The purchase started by the close button does not complete, so the flag stays unpaid and
        // both the banner and its button remain.
        dict.findViewById(R.id.btnCloseAd).performClick();
        Phone.idle(300);
        assertFalse(Const.PAID_FOR_AD);
        assertEquals(View.VISIBLE, dict.findViewById(R.id.btnCloseAd).getVisibility());
        assertEquals(View.VISIBLE, dict.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void theFullScreenAdShowsOnReturnAndThePaidStateIsStoredEncrypted() throws Exception {
        launch();
        SharedPreferences prefs = main.getSharedPreferences("MainActivity", 0);
        Phone.last.pause().stop();
        String stored = prefs.getString("IAP", "");
        // The buffer is one byte longer than the stored string; trim then drops the unused zero
        // bytes after the decrypted text.
        byte[] plain = new byte[stored.length() + 1];
        main.mBisObject.AESDecrypt(stored, plain);
        assertEquals("enlanot paid", new String(plain, "UTF-8").trim());
        // A pause time of 0 makes the activity look long gone, so the resume shows the full-screen
        // ad and records when it did.
        prefs.edit().putLong("Pause_time", 0).commit();
        Phone.last.restart().start().resume();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing() && prefs.getLong("Last_FullAd_Time", 0) > 0);
        // The ad closes by itself within 3.1 s of phone time.
        Phone.idle(3100);
        assertFalse(ad.isShowing());

        Const.PAID_FOR_AD = true;   // as a purchase would (the billing stand-in never sells)
        Phone.last.pause();
        Const.PAID_FOR_AD = false;
        // The pause stored the paid state and the resume reads it back, so the flag cleared in
        // between returns as true.
        Phone.last.resume();
        assertTrue(Const.PAID_FOR_AD);
    }
}
