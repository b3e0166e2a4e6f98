/*
 * Hosts one dictionary screen inside a parent MainActivity and pairs a word list fragment with a
 * detail fragment, either side by side or as two ViewPager pages. onCreate picks the layout mode
 * from whether the list fragment is in the inflated layout, then links both fragments back to this
 * activity. SearchText and showDetailForItem look words up through the BisObject shared from the
 * parent and push the results into both fragments. The dictionary type read from the intent
 * selects the lookup set and a per-type preferences file, which holds the current page and a
 * pending search text. Text selected in the detail WebView can be sent to either of two translate
 * actions, which search here or pass the text to the parent.
 */
package alnoria.common.code;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import en.ha.alnoria.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DictActivity extends FragmentActivity {
    
	/**
	 * Dictionary type from the intent extra "TYPE", with 0 as the default; it is passed to every
	 * BisObject lookup and chooses the preferences prefix in getTypePrefix.
	 */
	int mDictType;
	/**
	 * False means single-pane mode: the ViewPager shows the list at page 0 and the detail at page
	 * 1. True means the layout shows both fragments at once.
	 */
	boolean bTwoPanel = true;
	
	ListFragment mListFragment;
	DetailFragment mDetailFragment;
	
	BisObject mBisObject;
	
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    
	AudioManager audio;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
    	mDictType = intent.getIntExtra("TYPE", 0);
        
    	// The activity must run under a MainActivity; its BisObject and AudioManager are shared
    	// with it, not created here.
    	mBisObject = ((MainActivity)getParent()).mBisObject;
    	
    	audio = ((MainActivity)getParent()).audio;

        setContentView(Const.GetResource(2130903048));
        
        // A null result for the statically placed list fragment selects single-pane mode.
        if (getSupportFragmentManager().findFragmentById(Const.GetResource(R.drawable.abc_btn_radio_to_on_mtrl_000)) == null)
		{
			bTwoPanel = false;
		}
		else
		{
			bTwoPanel = true;
		}
        
		// bNew is set only when the detail fragment field was null and gets assigned below, so
		// SetupDetailFragment runs only for a newly obtained instance.
		boolean bNew = false;
        if (bTwoPanel == false)
        {
	        if (mListFragment == null)
	        {
	        	mListFragment = new ListFragment();
	        }
	        
	        if (mDetailFragment == null)
	        {
	        	mDetailFragment = new DetailFragment();
	        	bNew = true;
	        }
	        
	        if (mSectionsPagerAdapter == null)
	        	mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
	        
	        if (mViewPager == null)
	        {
				mViewPager = (ViewPager) findViewById(Const.GetResource(R.drawable.abc_btn_radio_material_anim));
	        }
	        
			// The adapter serves the fragment instances held in the fields, so the pager pages and
			// mListFragment/mDetailFragment are the same objects.
			mViewPager.setAdapter(mSectionsPagerAdapter);
        }
        else
        {
	        if (mListFragment == null)
	        {
	        	// In two-pane mode both fragments come from the layout and are cast to the
	        	// concrete fragment types.
	        	mListFragment = (ListFragment)getSupportFragmentManager().findFragmentById(Const.GetResource(R.drawable.abc_btn_radio_to_on_mtrl_000));
	        }
	        
	        if (mDetailFragment == null)
	        {
	        	mDetailFragment = (DetailFragment)getSupportFragmentManager().findFragmentById(Const.GetResource(R.drawable.abc_btn_radio_to_on_mtrl_015));
	        	bNew = true;
	        }
        }

        if (mListFragment != null)
        	mListFragment.SetupListFragment(this);
        if (mDetailFragment != null && bNew == true)
        	mDetailFragment.SetupDetailFragment(this);
        
		// Below Honeycomb, a long press on the detail WebView sends a synthetic Shift key-down to
		// start text selection; newer versions get translate items from onActionModeStarted
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			WebView webView = (WebView) findViewById(Const.GetResource(R.drawable.abc_btn_colored_material));
			
			if (webView != null)
			{
				webView.setOnLongClickListener(new View.OnLongClickListener() {
					 
					@Override
					public boolean onLongClick(View v){
						
				    	WebView webView = (WebView) findViewById(Const.GetResource(R.drawable.abc_btn_colored_material));
				    	
				    	emulateShiftHeld(webView);
						return true;
					} 
				});
			}
		}
		
		// GetSelectionText reads this clipboard after a copySelection call succeeds.
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }
    
    /**
     * Maps types 0 to 3 to a prefix; for example, type 2 gives "hs", so the preferences file is
     * "DictActivityhs". Any other type gives "", so all such types share the file "DictActivity".
     */
    public String getTypePrefix() {
		String sTypePrefix = "";
		switch (mDictType){
			case 0:
				{
					sTypePrefix = "dt1";
				}
				break;
			case 1:
				{
					sTypePrefix = "dt2";
				}
				break;
			case 2:
				{
					sTypePrefix = "hs";
				}
				break;
			case 3:
				{
					sTypePrefix = "fv";
				}
				break;
		}
		return sTypePrefix;
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    	
		// The page is saved only in single-pane mode, where a current pager item exists.
		if (bTwoPanel == false)
		{
			if (mViewPager != null)
			{
				SharedPreferences settings = getSharedPreferences("DictActivity" + getTypePrefix(), MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Current_Page", mViewPager.getCurrentItem());
				editor.commit();
			}
		}
    }    

    @Override
    protected void onResume() {
    	Log.d("Resume checking", "DictActivity Start");
        super.onResume();
    	Log.d("Resume checking", "DictActivity End");
		if (bTwoPanel == false)
		{

			// Restores the saved page; without a saved value it opens page 0, the list.
			SharedPreferences settings = getSharedPreferences("DictActivity" + getTypePrefix(), MODE_PRIVATE);
			int iCurrentItem = settings.getInt("Current_Page", 0);
			mViewPager.setCurrentItem(iCurrentItem, false);
		}

		// A non-empty Search_Text is consumed once: it is cleared and committed first, then
		// searched 100 ms later on a Handler. Because it is cleared, a later resume does not
		// repeat the search.
		SharedPreferences settings = getSharedPreferences("DictActivity" + getTypePrefix(), MODE_PRIVATE);
		String sText = settings.getString("Search_Text", "");
		if (sText != null && sText.length() > 0) {

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("Search_Text", "");
			editor.commit();
			msSelection = sText;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SearchText(msSelection);
				}
			}, 100);
		}
    }
    
    /**
     * Lowercases the text and asks BisObject for the nearest position. The edit box and ListView
     * selection are updated whether or not the word is found, and the detail is shown only on an
     * exact match. It does nothing if mBisObject is null or the text is empty.
     */
    public void SearchText(String sText)
    {
    	if(mBisObject != null)
    	{
    		String sGo = sText.toLowerCase();
    		if(sGo.length() > 0)
    		{
			    // A one-element array acts as an output parameter that lookUpWord fills with the
			    // found flag.
			    boolean[] bFound = new boolean[1];
			    long iNewPos = mBisObject.lookUpWord(sGo, mDictType, bFound);
			    
			    mListFragment.UpdateEditBox(sGo, true );
			    {
				    ListView listView = (ListView) this.findViewById(Const.GetResource(R.drawable.abc_ic_clear_material));
				    if (listView != null) {
					    // The long position is narrowed to int for setSelection.
					    listView.setSelection((int) iNewPos);
				    }
			    }
			    
			    if (bFound[0]) {
			    	// The word and its type come from mCurrentWord, read right after
			    	// getDetailOfPosition for the same position. That type may differ from
			    	// mDictType.
			    	String sDetailURL = mBisObject.getDetailOfPosition((int) iNewPos, mDictType);
					String sActualWord = mBisObject.mCurrentWord.getWord();
					mDetailFragment.ShowDetail(sDetailURL, sActualWord, mBisObject.mCurrentWord.iDictType);

					if(bTwoPanel == false)
					{
						if (mViewPager != null)
						{
							mViewPager.setCurrentItem(1, true);
						}
					}
			    }
			    else
				{

					// When there is no exact match, the pager returns to the list page so the
					// nearest entry selected above is visible.
					if(bTwoPanel == false)
					{
						if (mViewPager != null)
						{
							mViewPager.setCurrentItem(0, true);
						}
					}
				}
    		}
    	}
    }
    
    /**
     * Always two pages, 0 for the list and 1 for the detail. getCount keeps positions within that
     * range, so the null branch is not reached through the pager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

        	if(position == 0)
        		return mListFragment;
        	else if (position == 1)
        		return mDetailFragment;
        	else
        		return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
    
    /**
     * Switches to the detail page first, then loads the detail for a list position and copies the
     * resolved word into the list's edit box.
     */
    public void showDetailForItem(int iID) {
    	if(bTwoPanel == false)
		{
			if (mViewPager != null)
			{
				mViewPager.setCurrentItem(1, true);
			}
		}

		String sDetailURL = mBisObject.getDetailOfPosition(iID, mDictType);
		String sActualWord = mBisObject.mCurrentWord.getWord();
		mListFragment.UpdateEditBox(sActualWord, true );
		mDetailFragment.ShowDetail(sDetailURL, sActualWord, mBisObject.mCurrentWord.iDictType);
    	
    }
    
    /**
     * Refreshes both fragments after a history or favorite change, with each one null-checked;
     * DictArrayAdapter's delete listener calls this.
     */
    public void RefreshFavoriteStatus() {
    	if (mDetailFragment != null)
    		mDetailFragment.RefreshFavoriteStatus();

    	if (mListFragment != null)
    		mListFragment.RefreshIconsStatus();
    }
    
	/**
	 * Sends a Shift key-down to the WebView, registers it for a context menu and shows a prompt.
	 * Any exception is only logged.
	 */
	private void emulateShiftHeld(WebView view)
	{
		try
		{
			KeyEvent shiftPressEvent = new KeyEvent(0,0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
			shiftPressEvent.dispatch(view);
			
			registerForContextMenu(view);
			Toast m = Toast.makeText(this,"select text now", Toast.LENGTH_SHORT);
			m.show();
		}
		catch (Exception e)
		{
			Log.e("dd", "Exception in emulateShiftHeld()", e);
		}
	}
    
	private ClipboardManager clipboard;
	public String msSelection = "";
		
    /**
     * JavaScript that reads the page selection and passes it to TranslateToLang1 on the "cpjs"
     * object; sJavaTrans2 does the same for TranslateToLang2.
     */
    final String sJavaTrans1 = "function GetTrans1() { \n"+
    							"var text = window.getSelection().toString();\n"		    
   								+ "window.cpjs.TranslateToLang1(text);} \n"
   								+ "GetTrans1();";
   	
   	final String sJavaTrans2 = "function GetTrans2() { \n"+
								"var text = window.getSelection().toString();\n"		    
								+ "window.cpjs.TranslateToLang2(text);} \n"
								+ "GetTrans2();";
    
	/**
	 * Copies the WebView selection by reflection. It tries copySelection on the WebView's own
	 * class; if that is absent, it calls getWebViewProvider and then copySelection on the returned
	 * object. getDeclaredMethod finds only methods declared on that exact class, not inherited
	 * ones. Returns "" if webView is null, no copy succeeds or the clipboard has no text.
	 */
	public String GetSelectionText(WebView webView){

		String sData = "";

		if(webView != null) {
			Class wvcls = webView.getClass();

			Method method = null;
			// Set to 1 only after an invoke returns without an exception; only then is the
			// clipboard read.
			int bCopySelectionOK = 0;
			try {
				method = wvcls.getDeclaredMethod("copySelection");
			} catch (NoSuchMethodException e) {
				method = null;
				e.printStackTrace();
			}
			if (method != null) {
				try {
					method.invoke(webView);
					bCopySelectionOK = 1;
					Log.e("Activity", "Copied selection into clipboard");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} else {
				try {
					method = wvcls.getDeclaredMethod("getWebViewProvider");
				} catch (NoSuchMethodException e) {
					method = null;
					e.printStackTrace();
				}
				if (method != null) {
					try {
						Object wvImpl = method.invoke(webView);
						method = wvImpl.getClass().getDeclaredMethod("copySelection");
						if (method != null) {
							method.invoke(wvImpl);
							bCopySelectionOK = 1;
							Log.e("Activity", "Copied selection into clipboard");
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

			if (bCopySelectionOK == 1) {

				// The copy placed the selection on the clipboard, so its text is taken as the
				// selection.
				sData = clipboard.hasText() ? clipboard.getText().toString() : "";

				Log.d("selection data", sData);

			}
		}

		return sData;
    }

    /**
     * A non-empty selection is searched here when this is type 0; otherwise it goes to the
     * parent's TranslateToLang1. With no selection, it falls back to running JavaScript that
     * passes the page selection to the "cpjs" bridge.
     */
    public void onTranslate1Click() {

		WebView webView = (WebView) findViewById(Const.GetResource(R.drawable.abc_btn_colored_material));
		
		String sText = GetSelectionText(webView);
		
		if(sText != null && sText.length() > 0) {
			
			if (mDictType == 0)
			{
				// The text is kept in a field because the Runnable reads msSelection when it runs,
				// not when it is created.
				msSelection = sText;
				runOnUiThread(new Runnable() {
				    public void run() {
				    	
				    	SearchText(msSelection);
				        
				    }
				});				
			}
			else
			{
				((MainActivity)getParent()).TranslateToLang1(sText);
			}
		}
		else
			webView.loadUrl("javascript:" + "window.cpjs." + "TranslateToLang1(" + "window.getSelection().toString()" + ")");

    }

    /**
     * Same as onTranslate1Click, but searches locally for type 1 and otherwise calls the parent's
     * TranslateToLang2.
     */
    public void onTranslate2Click() {

		WebView webView = (WebView) findViewById(Const.GetResource(R.drawable.abc_btn_colored_material));

		String sText = GetSelectionText(webView);
		
		if(sText != null && sText.length() > 0) {
			
			if (mDictType == 1)
			{
				msSelection = sText;
				runOnUiThread(new Runnable() {
				    public void run() {
				    	
				    	SearchText(msSelection);
				        
				    }
				});				
			}
			else
			{
				((MainActivity)getParent()).TranslateToLang2(sText);
			}
		}
		else
			webView.loadUrl("javascript:" + "window.cpjs." + "TranslateToLang2(" + "window.getSelection().toString()" + ")");

    }

	/**
	 * Only on Honeycomb through Jelly Bean MR2 are two translate items added to the text-selection
	 * action mode. Each item uses group, id and order 1 or 2 and calls the matching click handler.
	 */
	@Override
	public void onActionModeStarted(ActionMode mode) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {

			Menu menu = mode.getMenu();

			MenuItem mMenuItem1 = menu.add(1, 1, 1,
					getResources().getString(Const.GetResource(R.color.abc_decor_view_status_guard)));
			int iResDraw1 = Const.GetResource(R.attr.actionModeSplitBackground);
			mMenuItem1.setIcon(iResDraw1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mMenuItem1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}

			mMenuItem1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					onTranslate1Click();

					return true;
				}
			});

			MenuItem mMenuItem2 = menu.add(2, 2, 2,
					getResources().getString(Const.GetResource(R.color.abc_decor_view_status_guard_light)));
			int iResDraw2 = Const.GetResource(R.attr.actionModeStyle);
			mMenuItem2.setIcon(iResDraw2);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mMenuItem2.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}

			mMenuItem2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					onTranslate2Click();

					return true;
				}
			});

			super.onActionModeStarted(mode);
		}
	}
    
    /**
     * In single-pane mode, goes from the detail page back to the list; on the list page, or in
     * two-pane mode, it does nothing.
     */
    public void OnBackClick() {

		if (bTwoPanel == false) {
			if (mViewPager != null) {
				if (mViewPager.getCurrentItem() == 1) {
					mViewPager.setCurrentItem(0, true);
				} 
			}
		}
    }
    
    /**
     * True for one second after a first Back press on the list, so a second press within that time
     * reaches the default Back handling.
     */
    boolean bExitConfirming = false;
    
    @Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		
		// Back first returns from detail to list. After that, one press shows a toast and arms the
		// flag, and a second press within one second is passed to super. The key is consumed
		// either way.
		if (iKeyCode == KeyEvent.KEYCODE_BACK){

			if (bTwoPanel == false)
			{
				if (mViewPager != null)
				{
					if (mViewPager.getCurrentItem() == 1)
					{
						mViewPager.setCurrentItem(0, true);
						return true;
					}
				}
			}
			
			if (bExitConfirming == true)
			{
				super.onKeyDown(iKeyCode, event);
			}
			else
			{
				Toast.makeText(getApplicationContext(), getResources().getString(Const.GetResource(R.color.abc_hint_foreground_material_dark)),  700).show();
				
				bExitConfirming = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
				
						bExitConfirming = false;
					}
				}, 1000);
			}
			
			return true;
		}
		else if(iKeyCode == KeyEvent.KEYCODE_VOLUME_UP ){
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		else if(iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN ){
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		
		
		else {
			return super.onKeyDown(iKeyCode, event);
		}
	}
}
