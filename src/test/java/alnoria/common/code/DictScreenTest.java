/*
 * Checks the dictionary tabs of a launched app. A tapped row moves the pager to its detail and is
 * recorded. Search selects the nearest row, and the search key shows the exact word. A word's
 * sound is fetched to a file and plays. Entry links and the page's cpjs bridge look words up, and
 * share sends the detail as text. Row numbers such as 13 ("go") in tab 0 and 2 ("ɓera") in tab 1
 * depend on the word data in the expansion file.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import en.ha.alnoria.R;
import en.ha.alnoria.phone.Phone;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;

public class DictScreenTest extends AppTest {

    @Test
    public void tappingAWordShowsItsDetailAndRecordsIt() throws Exception {
        launch();
        DictActivity dict = tab(0);
        assertEquals("go", word(dict, 13));
        assertEquals("ɡəʊ", text(row(dict, 13), R.id.phonetic));
        assertEquals(R.drawable.fav_off, icon(dict, 13));
        tap(dict, 13);
        // Page 1 of the pager is the detail; page 0 is the list.
        assertEquals(1, dict.mViewPager.getCurrentItem());
        String detail = detail(dict);
        assertTrue(detail, detail.contains("go</font>") && detail.contains("<I>ɡəʊ</I>") && detail.contains("tafi; je."));
        assertEquals(1, dict.mBisObject.GetItemCount(2));
    }

    @Test
    public void searchScrollsToTheNearestWordAndTheSearchKeyShowsTheMatch() throws Exception {
        launch();
        DictActivity dict = tab(1);
        EditText box = dict.findViewById(R.id.search_box);
        box.setText("ɓe");
        Phone.idle(500);
        // "ɓe" matches no word exactly, so the closest one, row 2 (ɓera), is selected.
        assertEquals(2, list(dict).getSelectedItemPosition());
        box.setText("gidaje");
        // The search action is what turns the typed text into a shown detail.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.idle(300);
        assertTrue(detail(dict).contains("house; home"));
        dict.findViewById(R.id.removeWord).performClick();
        assertEquals("", box.getText().toString());
    }

    @Test
    public void theSoundOfAShownWordIsFetchedAndPlays() throws Exception {
        launch();
        DictActivity dict = tab(1);
        tap(dict, 2);
        // The sound is cached under Temp/la with a file name that is the hex AES encryption of the
        // word, so the test builds the same name.
        File sound = new File(main.getFilesDir(), "Temp/la/" + dict.mBisObject.AESEncryptHex("ɓera"));
        // Polls for up to 10 s of phone time until the sound button becomes visible.
        for (int i = 0; i < 100 && dict.findViewById(R.id.sound).getVisibility() != View.VISIBLE; i++)
            Phone.idle(100);
        assertTrue(sound.length() > 44);
        dict.findViewById(R.id.sound).performClick();
        assertTrue(dict.mDetailFragment.mSoundPlayer.mp.isPlaying());
        assertEquals(1, dict.mBisObject.miListenCount);
    }

    @Test
    public void aLinkInADetailLooksUpItsWord() throws Exception {
        launch();
        DictActivity dict = tab(0);
        tap(dict, 13);
        WebView web = dict.findViewById(R.id.detail_web);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "entry://come");
        assertTrue(detail(dict).contains("zo. Kishiya"));
    }

    @Test
    public void selectedTextIsTranslatedInTheOtherDictionary() throws Exception {
        launch();
        DictActivity dict = tab(0);
        tap(dict, 13);
        Object cpjs = shadowOf((WebView) dict.findViewById(R.id.detail_web)).getJavascriptInterface("cpjs");
        Method translate = cpjs.getClass().getMethod("TranslateToLang2", String.class);
        assertTrue(translate.isAnnotationPresent(JavascriptInterface.class));   // else pages cannot call it
        translate.invoke(cpjs, "ruwa");
        Phone.idle(500);
        // TranslateToLang2 switches to tab 1, the second dictionary, and shows the word there.
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(detail((DictActivity) main.getCurrentActivity()).contains("water; rain"));
    }

    @Test
    public void shareSendsTheDetailAsPlainText() throws Exception {
        launch();
        DictActivity dict = tab(0);
        tap(dict, 13);
        dict.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(dict).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", send.getType());
        assertEquals("go:", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body opens with the word and a space, then the phonetic, then the word again, then
        // the meaning lines.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("go \nɡəʊ\ngo\ntafi; je. Kishiya: come\n"));
    }
}
