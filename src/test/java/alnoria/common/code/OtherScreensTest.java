/*
 * Checks the remaining ways in. These are a word shared from another app, and the browser tab with
 * its address bar, progress bar and selection menu. They also cover the two-panel layout on a
 * large screen and voice search. Where the platform would answer, as with a selection action mode,
 * a JavaScript prompt or the recogniser's result, the test calls the app's own callbacks with that
 * answer.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import en.ha.alnoria.R;
import en.ha.alnoria.get_share;
import en.ha.alnoria.phone.Phone;
import en.ha.alnoria.phone.PhoneStart;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OtherScreensTest extends AppTest {

    @Test
    public void aWordSharedFromAnotherAppIsLookedUpInTheDictionaryThatHasIt() throws Exception {
        launch();
        Intent send = PhoneStart.shareIntent("ƙasa");
        // The share first reaches get_share; Phone.launch then follows it on to MainActivity.
        assertEquals(get_share.class.getName(), send.getComponent().getClassName());
        main = Phone.launch(send, MainActivity.class);
        Phone.idle(1000);
        // ƙasa is found in the second dictionary, so tab 1 opens with its detail.
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(detail((DictActivity) main.getCurrentActivity()).contains("land; ground"));
    }

    @Test
    public void theBrowserTabLoadsAddressesAndTranslatesASelection() throws Exception {
        launch();
        WebActivity browser = tab(4);
        WebView web = browser.findViewById(R.id.wv);
        assertEquals("http://www.google.com/", shadowOf(web).getLastLoadedUrl());
        ((EditText) browser.findViewById(R.id.url_field)).setText("example.com/hausa");
        browser.findViewById(R.id.go_btn).performClick();
        assertEquals("http://example.com/hausa", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        ProgressBar bar = browser.findViewById(R.id.progressBar);
        // While a page loads, the go button is hidden and the bar shows the reported progress, 40.
        assertEquals(View.GONE, browser.findViewById(R.id.go_btn).getVisibility());
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.getProgress() == 40);
        browser.findViewById(R.id.stop_btn).performClick();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Progress 100 hides the bar and brings the go button back.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.go_btn).getVisibility());
        // Unlike the dictionary tabs, the browser returns false for the volume keys, leaving them
        // to the system.
        assertFalse(browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

        // An empty callback is enough here, since the menu items checked below come from the app
        // and not from this callback.
        ActionMode selection = web.startActionMode(new ActionMode.Callback() {   // as selecting text does
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        }, ActionMode.TYPE_FLOATING);
        // Item 2 translates to English; item 1, used next, translates into the first dictionary's
        // language.
        assertEquals("To English", selection.getMenu().findItem(2).getTitle().toString());
        selection.getMenu().performIdentifierAction(1, 0);   // no copied selection: the page is asked
        // With nothing copied, item 1 asks the page for its selection by loading a javascript:
        // prompt tagged cpjs:TranslateToLang1.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:prompt('cpjs:TranslateToLang1'"));
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult answered) {
            }
        });
        // Answers that prompt as the page would, with "mouse" as the selected text; the chrome
        // client passes it on to the translate call.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, null, "cpjs:TranslateToLang1", "mouse", result);
        Phone.idle(500);
        // "mouse" is looked up in tab 0, the first dictionary, whose detail contains ɓera.
        assertEquals(0, main.getTabHost().getCurrentTab());
        assertTrue(detail((DictActivity) main.getCurrentActivity()).contains("ɓera"));
    }

    @Test
    public void aLargeScreenShowsListAndDetailSideBySide() throws Exception {
        // With the large qualifier the layout holds the list and the detail together, so there is
        // no pager.
        RuntimeEnvironment.setQualifiers("+large");
        launch();
        DictActivity dict = tab(0);
        assertTrue(dict.bTwoPanel);
        assertEquals(null, dict.mViewPager);
        tap(dict, 15);
        assertTrue(detail(dict).contains("gida"));
        assertTrue(list(dict).isShown() && dict.findViewById(R.id.detail_web).isShown());
    }

    @Test
    public void voiceSearchPutsTheRecognisedWordInTheBox() throws Exception {
        // With an activity registered for the speech intent, the app finds a recogniser and sends
        // its request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), new ResolveInfo());
        launch();
        DictActivity dict = tab(0);
        dict.findViewById(R.id.speak).performClick();
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("water"));
        // -1 is Activity.RESULT_OK; the first heard word goes into the search box.
        dict.mListFragment.onActivityResult(1234, -1, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        Phone.idle(300);
        assertEquals("water", ((EditText) dict.findViewById(R.id.search_box)).getText().toString());
        // "water" selects row 25 of the first dictionary, as typing it would.
        assertEquals(25, list(dict).getSelectedItemPosition());
    }
}
