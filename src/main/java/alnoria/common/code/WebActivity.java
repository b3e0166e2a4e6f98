/*
 * Shows a browser screen inside a parent MainActivity and sends text the user selects in the page
 * to that activity for translation, in one of two directions. onCreate builds the WebView, the go
 * and stop buttons, the progress bar and a WebChromeClient, which both drives those widgets and
 * intercepts JavaScript prompts. When a selection action mode starts, two added menu items call
 * onTranslate1Click or onTranslate2Click. These first try to copy the selection through WebView
 * methods found by reflection and then read the clipboard. If that yields nothing, they inject a
 * prompt() call whose answer comes back through onJsPrompt to IJavascriptHandler. Every widget and
 * resource is looked up by an id passed through Const.GetResource.
 */
package alnoria.common.code;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import en.ha.alnoria.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebActivity    extends Activity
{
    /**
     * Taken from getParent() in onCreate, so it is null when this activity is not embedded in a
     * parent; IJavascriptHandler checks for that before forwarding, but the direct clipboard path
     * in onTranslate1Click and onTranslate2Click does not.
     */
    MainActivity mMainActivity;

    /**
     * Text-only clipboard service, read by GetSelectionText right after a reflective copySelection
     * call has succeeded.
     */
    private ClipboardManager clipboard;

    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity)getParent();

        // Window features must be requested before setContentView, or Android throws, so this call
        // has to stay ahead of the layout being set.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(Const.GetResource(R.layout.webview_activity));

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        Window window = this.getWindow();
        // Turns on the window's own progress indicator, so that activity.setProgress in
        // onProgressChanged is shown alongside the in-layout progress bar.
        window.setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        WebView mWebView = (WebView) findViewById(Const.GetResource(R.id.wv));
        // JavaScript must be on for the javascript: prompt fallback in onTranslate1Click and
        // onTranslate2Click to run at all.
        mWebView.getSettings().setJavaScriptEnabled(true);
        registerForContextMenu(mWebView);

        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        final Activity activity = this;
        // One handler, created here and captured by the chrome client, receives every selection
        // returned by the prompt fallback.
        final IJavascriptHandler jsHandler = new IJavascriptHandler();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The message must equal the marker exactly, and defaultValue carries the selected
                // text; confirm() closes the prompt without showing a dialog, and returning true
                // marks it handled, while any other prompt gets the default behaviour.
                if ("cpjs:TranslateToLang1".equals(message)) {
                    jsHandler.TranslateToLang1(defaultValue);
                    result.confirm();
                    return true;
                }
                if ("cpjs:TranslateToLang2".equals(message)) {
                    jsHandler.TranslateToLang2(defaultValue);
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // Below 100 the page is still loading, so the stop button replaces go, the URL field
            // shows the current address and the bar shows the value; at 100 this is reversed and
            // the bar is hidden (e.g. 40 shows the bar at 40 with stop visible, 100 shows go
            // only).
            public void onProgressChanged(WebView view, int progress) {
                activity.setProgress(progress);
                ProgressBar pb = (ProgressBar)findViewById(Const.GetResource(R.id.progressBar));
                ImageButton goBtn = (ImageButton)findViewById(Const.GetResource(R.id.go_btn));
                ImageButton stopBtn = (ImageButton)findViewById(Const.GetResource(R.id.stop_btn));
                if (progress < 100) {
                    stopBtn.setVisibility(View.VISIBLE);
                    goBtn.setVisibility(View.GONE);

                    String url = view.getUrl();
                    EditText et = (EditText)findViewById(Const.GetResource(R.id.url_field));
                    if (et !=null)
                    {
                        et.setText(url);
                    }
                    if(pb !=null)
                    {
                        pb.setVisibility(View.VISIBLE);
                        pb.setProgress(progress);
                    }
                }
                else
                {
                    goBtn.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.GONE);
                    if(pb !=null)
                    {
                        pb.setVisibility(View.GONE);
                    }
                }
            }

        });
        // Installing a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        mWebView.setWebViewClient(new WebViewClient());
        // The first page's address comes from a string resource rather than from user input.
        mWebView.loadUrl(getResources().getString(Const.GetResource(R.string.history_stamp)));

        /**
         * Set long click event listener
         */
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)) {
            // Only below API level 11 does a long press start the shift emulation; returning true
            // consumes the press, so no other long-click handling follows.
            if (mWebView != null) {
                mWebView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        WebView webView = (WebView)findViewById(Const.GetResource(R.id.wv));
                        emulateShiftHeld(webView);
                        return true;
                    }
                });
            }
        }

        ImageButton goBtn = (ImageButton)findViewById(Const.GetResource(R.id.go_btn));
        if(goBtn!=null)
        {
            goBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText et = (EditText)findViewById(Const.GetResource(R.id.url_field));
                    if (et !=null)
                    {
                        String url =et.getText().toString();
                        if(!url.startsWith("http://") && !url.startsWith("https://"))
                        {
                            url="http://"+url;
                        }
                        WebView webView = (WebView)findViewById(Const.GetResource(R.id.wv));
                        webView.loadUrl(url);
                    }
                }
            });
        }

        ImageButton stopBtn = (ImageButton)findViewById(Const.GetResource(R.id.stop_btn));
        if(stopBtn!=null)
        {
            stopBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebView webView = (WebView)findViewById(Const.GetResource(R.id.wv));
                    webView.stopLoading();
                }
            });
        }
    }

    /**
     * Emulates holding shift so that text can be selected in the web view.
     * @param cachedWebview
     */
    private void emulateShiftHeld(WebView cachedWebview) {
        try {
            // Builds a shift key-down event with zero down time, event time, repeat count and meta
            // state and sends it straight to the WebView; no matching key-up is ever dispatched,
            // and any exception is only logged.
            KeyEvent shiftPressEvent = new KeyEvent(0,0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
            shiftPressEvent.dispatch(cachedWebview);
            registerForContextMenu(cachedWebview);

            Toast.makeText(WebActivity.this,"select text now",Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.e("dd", "Exception in emulateShiftHeld()", e);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always steps back in the WebView history and consumes the key, even when there is
        // no history, so this key never closes the activity from here; other keys get the result
        // of super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            WebView mWebView = (WebView)findViewById(Const.GetResource(R.id.wv));
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs for every action mode this activity starts and adds two items, with group, id and order
     * 1 and 2, that are always shown with their text; super is called only after they are added.
     */
    public void onActionModeStarted (ActionMode actionMode)
    {
        Menu menu = actionMode.getMenu();
        int id=1;
        final MenuItem mnu1 = menu.add(1, id, id, getResources().getString(Const.GetResource(R.string.back_stamp)));
        mnu1.setIcon(Const.GetResource(R.attr.actionModeSplitBackground));
        mnu1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        mnu1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onTranslate1Click();
                return true;
            }
        });
        id=2;
        final MenuItem mnu2 = menu.add(2, id, id, getResources().getString(Const.GetResource(R.string.menu_ecd)));
        mnu2.setIcon(Const.GetResource(R.attr.actionModeStyle));
        mnu2.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        mnu2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onTranslate2Click();
                return true;
            }
        });

        super.onActionModeStarted(actionMode);
    }

    /**
     * Calls a copySelection method by reflection, either on the WebView's runtime class or on the
     * provider object returned by its getWebViewProvider, then reads the clipboard; it returns ""
     * when webView is null or both paths fail, and callers take that as the cue for the JavaScript
     * fallback.
     */
    public String GetSelectionText(WebView webView)
    {
        if((webView != null))
        {
            Class cls = webView.getClass(); //class reflection
            Method iMethod = null;

            boolean bResult = false;
            try {
                // getDeclaredMethod sees only methods declared on the exact runtime class, not
                // inherited ones; a miss throws NoSuchMethodException, which is printed and leaves
                // iMethod null so the provider path below runs.
                iMethod = cls.getDeclaredMethod("copySelection");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            Object object = null;
            if(iMethod !=null)
            {
                try
                {
                    // If the method cannot be accessed or throws, the exception is printed and
                    // bResult stays false, so the clipboard is not read.
                    iMethod.invoke(webView);
                    Log.e("Activity", "Copied selection into clipboard");
                    bResult =true;
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            else //fall back to the web view provider
            {
                try {
                    iMethod = cls.getDeclaredMethod("getWebViewProvider");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                if(iMethod !=null)
                {
                    try
                    {
                        object=iMethod.invoke(webView);
                        // The provider's own class is searched for copySelection, and the method
                        // is invoked on the provider object rather than on the WebView.
                        Class clsProvider = object.getClass();
                        iMethod = clsProvider.getDeclaredMethod("copySelection");
                        if(iMethod !=null)
                        {
                            iMethod.invoke(object);
                            Log.e("Activity", "Copied selection into clipboard");
                            bResult =true;
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }

            if(bResult)
            {
                // Reached only when one reflective call returned without an exception; the
                // clipboard text, or "" when it holds none, is returned as the selection.
                String data = clipboard.hasText() ? clipboard.getText().toString() : "";
                Log.d("selection data", data);
                return data;
            }
        }
        return "";
    }


    /**
     * Tries the synchronous clipboard path first; when it yields nothing, the selected text
     * reaches MainActivity only later, through onJsPrompt and jsHandler.
     */
    public void onTranslate1Click() {

        WebView webView = (WebView)findViewById(Const.GetResource(R.id.wv));
        String result = GetSelectionText(webView);
        if(result!=null && result.length()>0)
            mMainActivity.TranslateToLang1(result);
        else
        {
            // Runs window.getSelection() in the page and passes the text as the prompt's default
            // value under the cpjs:TranslateToLang1 marker, which onJsPrompt matches and routes to
            // jsHandler.TranslateToLang1.
            webView.loadUrl( "javascript:prompt('cpjs:TranslateToLang1', window.getSelection().toString())");
        }

    }

    public void onTranslate2Click() {

        WebView webView = (WebView)findViewById(Const.GetResource(R.id.wv));
        String result = GetSelectionText(webView);
        if(result!=null && result.length()>0)
            mMainActivity.TranslateToLang2(result);
        else
        {
            // The same fallback as onTranslate1Click, under the cpjs:TranslateToLang2 marker, so
            // the answer is routed to jsHandler.TranslateToLang2.
            webView.loadUrl( "javascript:prompt('cpjs:TranslateToLang2', window.getSelection().toString())");
        }

    }
  /* An instance of this class receives the selection passed back from JavaScript via prompt */
    final class IJavascriptHandler
    {
        /**
         * Null or empty text, or a missing parent activity, means nothing is forwarded; otherwise
         * the text goes unchanged to MainActivity.TranslateToLang1.
         */
        public void TranslateToLang1(String wordList)
        {
            Log.d("selection data", wordList);
            if((wordList!=null) && (wordList.length()>0))
            {
                if(mMainActivity != null)
                    mMainActivity.TranslateToLang1(wordList);
            }

        }
        /**
         * The same checks as TranslateToLang1, but the text goes to MainActivity.TranslateToLang2.
         */
        public void TranslateToLang2(String wordList)
        {
            Log.d("selection data", wordList);
            if((wordList!=null) && (wordList.length()>0))
            {
                if(mMainActivity != null)
                    mMainActivity.TranslateToLang2(wordList);
            }
        }
    }
}
