/*
 * Hosts a five-tab screen: two dictionary tabs and two list tabs, backed by DictActivity and
 * HisActivity with a TYPE extra of 0 to 3, plus a web tab. On create and on every resume it
 * decrypts the stored purchase marker from the MainActivity preferences through BisObject, and the
 * Const.PAID_FOR_AD flag this sets decides whether interstitial ads are loaded and shown. onPause
 * writes back the current tab, the encrypted marker and the pause time. onResume reads them to
 * restore the tab, replay a pending lookup word and decide whether an interstitial is due.
 * TranslateToLang1 and TranslateToLang2 pass search text to the dictionary tabs through each tab's
 * own preference file.
 */
package alnoria.common.code;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TabHost;

import androidx.work.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.UnsupportedEncodingException;

public class MainActivity extends TabActivity {
	
	private boolean bStartAppInited = false;
	
	//***** Admob ********************************
	private InterstitialAd interstitial;
	/**
	 * Text handed from TranslateToLang1/2 to their UI-thread Runnables; the Runnable reads this
	 * field when it runs, not the argument it was called with.
	 */
	private String msSelection;
	/**
	 * True once an interstitial has loaded and false again after it closes; ShowFullAd only shows
	 * an ad while this is set.
	 */
	private boolean bAdReady;
	/**
	 * Count of consecutive failed load retries; reset to 0 on a successful load and on every
	 * resume.
	 */
	private int iAdcount;
	/**
	 * Set when a load still fails after ten retries in a row, that is on the eleventh failure
	 * counting the first request.
	 */
	public boolean bAdmobFail;
	/**
	 * Set when an ad loads or sends the user out of the app, and before an interstitial is shown;
	 * while it is true onResume skips the ad check, and onStop and onResume clear it.
	 */
	public boolean bStopbyPopup;
	//********************************************
	public boolean bStarAppUing;
	//*********** iap *********
	private iapManager m_iapManager = new iapManager(this);
    //************************

	//volume mute setting.
    public AudioManager audio;
	/**
	 * Created in onCreate and used for the encrypted purchase marker, the item-count check in
	 * onResume and word lookups.
	 */
	public BisObject mBisObject;
	

	/**
	 * Mutes or unmutes the music stream; ShowFullAd mutes it before showing an interstitial and
	 * onAdClosed unmutes it.
	 */
	private void _muteSound(boolean onOff) {
	    Context context = getApplicationContext();
	    AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    mgr.setStreamMute(AudioManager.STREAM_MUSIC,onOff);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before anything else because the purchase marker read below is decrypted through
		// it.
		mBisObject = new BisObject(this);
		mBisObject.AnalyseDB();
		
        audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		bStopbyPopup = false;
		bAdReady = false;
		iAdcount = 0;
		bStarAppUing = false;
		setContentView(Const.GetResource(R.bool.enable_system_job_service_default));
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});
		
		//********* iap **************************
		m_iapManager.Init();
		//****************************************

		final SharedPreferences prefs1 = getSharedPreferences("MainActivity", MODE_PRIVATE);
		String enc_text = prefs1.getString("IAP","");
		// Buffer is one byte longer than the encrypted text; an absent key gives an empty string
		// and a one-byte buffer. trim strips trailing characters at or below space, including
		// unused zero bytes, before the comparison.
		byte[] mtext = new byte[enc_text.length()+1];
		mBisObject.AESDecrypt(enc_text, mtext);
		String s_t = "";
		try {
			s_t = new String(mtext,"UTF-8");
			s_t = s_t.trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only a match sets the flag; an absent or unreadable marker leaves PAID_FOR_AD as it was,
		// so a purchase made earlier in the process is kept.
		if(s_t.equalsIgnoreCase("enlapaid"))
		{
			Const.PAID_FOR_AD = true;
		}

		// Ads are set up only when enabled and not paid for; otherwise interstitial stays null and
		// no listener is attached.
		if(Const.SHOW_AD && Const.PAID_FOR_AD == false)
		{
			bAdmobFail = false;

			MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
			interstitial = new InterstitialAd(this);
		
			// Insert the Ad Unit ID
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
			// Request for Ads
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			// Set Ad Listener to use the callbacks below

			interstitial.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
			    Log.d("Full Ad receive", "Received Full ad data");
				// A successful load ends the retry run, so later failures get a fresh budget of
				// ten retries.
				iAdcount = 0;
				bAdReady = true;
				bStopbyPopup = true;
	            }

	            @Override
	            public void onAdClosed() {
			        // Undoes the mute applied in ShowFullAd.
			        _muteSound(false);
	            	if(Const.SHOW_AD)
	        		{
	                    // Requests the next ad right away so one can be ready for the next
	                    // ShowFullAd call.
	                    bAdReady = false;
	    				AdRequest adRequest = new AdRequest.Builder().build();
	    				interstitial.loadAd(adRequest);
	        		}
	            }

	            @Override
	            public void onAdFailedToLoad(int errorCode) {
				// Each failure retries immediately: with iAdcount at 9 one more request is sent
				// and the count becomes 10, and the next failure sets bAdmobFail instead of
				// retrying.
				if(iAdcount < 10)
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitial.loadAd(adRequest);			
					iAdcount++;
				}
				else
					bAdmobFail = true;
	            }

	            @Override
	            public void onAdLeftApplication() {
	                	bStopbyPopup = true;
	            }
			});
		}
		//**************************************
		
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

		/** TabSpec used to create a new tab. 
		By using TabSpec only we can able to setContent to the tab.
		By using TabSpec setIndicator() we can set name to tab. */ 

		TabHost.TabSpec dict1 = tabHost.newTabSpec("dict1");
		TabHost.TabSpec dict2 = tabHost.newTabSpec("dict2");
		TabHost.TabSpec his = tabHost.newTabSpec("his");
		TabHost.TabSpec favorit = tabHost.newTabSpec("favorit");
		TabHost.TabSpec web = tabHost.newTabSpec("web");
		
		/**
		* TabSpec setIndicator() is used to set a name to tab.
		* which will be displayed in tab.
		* TabSpec setContent() is used to set content i.e to which activity
		* to displayed when a tab is clicked.
		*/

		dict1.setIndicator(getResources().getString(Const.GetResource(en.ha.alnoria.R.color.abc_primary_text_disable_only_material_light)), getResources().getDrawable(Const.GetResource(en.ha.alnoria.R.attr.actionModeSplitBackground)));
		dict2.setIndicator(getResources().getString(Const.GetResource(en.ha.alnoria.R.color.abc_primary_text_material_dark)), getResources().getDrawable(Const.GetResource(en.ha.alnoria.R.attr.actionModeStyle)));
		his.setIndicator(getResources().getString(Const.GetResource(en.ha.alnoria.R.color.abc_primary_text_material_light)), getResources().getDrawable(Const.GetResource(en.ha.alnoria.R.attr.actionModePasteDrawable)));
		favorit.setIndicator(getResources().getString(Const.GetResource(en.ha.alnoria.R.color.abc_search_url_text)), getResources().getDrawable(Const.GetResource(en.ha.alnoria.R.attr.actionModeCutDrawable)));
		web.setIndicator(getResources().getString(Const.GetResource(en.ha.alnoria.R.string.tab_web)), getResources().getDrawable(Const.GetResource(en.ha.alnoria.R.drawable.web)));
		
		// Tabs 0 and 1 share DictActivity and tabs 2 and 3 share HisActivity; the TYPE extra tells
		// each instance which one it is. The order of addTab below fixes the indexes used by
		// TranslateToLang1/2 and the saved Current_Tab.
		Intent dict1Intent = new Intent(this,DictActivity.class);
		dict1.setContent(dict1Intent);
		dict1Intent.putExtra("TYPE", 0);

		Intent dict2Intent = new Intent(this,DictActivity.class);
		dict2.setContent(dict2Intent);
		dict2Intent.putExtra("TYPE", 1);

		Intent hisIntent = new Intent(this,HisActivity.class);
		his.setContent(hisIntent);
		hisIntent.putExtra("TYPE", 2);

		Intent favoritIntent = new Intent(this,HisActivity.class);
		favorit.setContent(favoritIntent);
		favoritIntent.putExtra("TYPE", 3);

		Intent webIntent = new Intent(this,WebActivity.class);
		web.setContent(webIntent);

		/** Add the tabs  to the TabHost to display. */
		tabHost.addTab(dict1);
		tabHost.addTab(dict2);
		tabHost.addTab(his);
		tabHost.addTab(favorit);
		tabHost.addTab(web);
	}
	
	/**
	 * Stores the text as Search_Text in the first dictionary tab's preferences and brings tab 0 to
	 * the front, on the UI thread so callers on other threads can use it.
	 */
	public void TranslateToLang1(String msText)
	{
		msSelection = msText;
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	SharedPreferences prefs1 = getSharedPreferences("DictActivitydt1", MODE_PRIVATE);
            	SharedPreferences.Editor ed = prefs1.edit();
            	ed.putString("Search_Text",msSelection);
            	ed.commit();
            	
        		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        		// TabHost ignores setting the tab that is already current, so when tab 0 is
        		// showing it switches to 1 and back to force a real change.
        		if(tabHost.getCurrentTab() != 0)
        			tabHost.setCurrentTab(0);
        		else{
        			tabHost.setCurrentTab(1);
        			tabHost.setCurrentTab(0);
        		}
            }
        });
				
	}

	/**
	 * Same as TranslateToLang1, for the second dictionary's preferences and tab 1.
	 */
	public void TranslateToLang2(String msText)
	{
		msSelection = msText;
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	SharedPreferences prefs1 = getSharedPreferences("DictActivitydt2", MODE_PRIVATE);
            	SharedPreferences.Editor ed = prefs1.edit();
            	ed.putString("Search_Text",msSelection);
            	ed.commit();
            	
        		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        		if(tabHost.getCurrentTab() != 1)
        			tabHost.setCurrentTab(1);
        		else{
        			tabHost.setCurrentTab(0);
        			tabHost.setCurrentTab(1);
        		}
            }
        });
		
	}
	@Override
	public void onPause() {
		super.onPause();
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		if(tabHost != null)
		{
			// 1. Get an instance of Preferences editor.
			SharedPreferences.Editor editor = getSharedPreferences("MainActivity", MODE_PRIVATE).edit();
			// Saves which tab was showing so onResume can restore it.
			editor.putInt("Current_Tab", tabHost.getCurrentTab());
			String s_sz = "enlanot paid";
			if(Const.PAID_FOR_AD)
				s_sz = "enlapaid";
			// The marker is written encrypted on every pause, paid or not, and read back by
			// onCreate and onResume.
			String enc_text = mBisObject.AESEncrypt(s_sz);
			editor.putString("IAP", enc_text);
			long lCurTime = System.currentTimeMillis();
			// Pause time lets onResume tell a short interruption from a longer absence before
			// showing an ad.
			editor.putLong("Pause_time", lCurTime);
			editor.commit();
		}
		if(mBisObject != null)
			mBisObject.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(bStopbyPopup == true)
			bStopbyPopup = false;
	}
	@Override
	protected void onResume()
	{

		// Without dictionary items the screen is closed and the splash screen is started 400 ms
		// later.
		if(mBisObject ==null || mBisObject.GetItemCount(0) <1)
		{
			finish();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(MainActivity.this, SplashScreen.class));
				}
			}, 400);
		}
		SharedPreferences prefs1 = getSharedPreferences("MainActivity", MODE_PRIVATE);
		int curTabIndex = prefs1.getInt("Current_Tab", 0);
		String enc_text = prefs1.getString("IAP","");
		byte[] mtext = new byte[enc_text.length()+1];
		// Same decoding as in onCreate, so a purchase stored by another instance is picked up on
		// resume.
		mBisObject.AESDecrypt(enc_text, mtext);
		String s_t = "";
		try {
			s_t = new String(mtext,"UTF-8");
			s_t = s_t.trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(s_t.equalsIgnoreCase("enlapaid"))
		{
			Const.PAID_FOR_AD = true;
		}
		Log.d("Resume checking", "MainActivity Start");
		super.onResume();		
		Log.d("Resume checking", "MainActivity End");
		// Gives ad loading a fresh retry budget on each resume.
		iAdcount = 0;
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		if(tabHost != null)
			tabHost.setCurrentTab(curTabIndex);
		if(mBisObject != null)
			mBisObject.onResume();
		String word = prefs1.getString("Lookup_word", "");
		if(word != null && word.length() > 0)
		{
			// The word is cleared before the lookup so it is handled once, even if the lookup
			// fails.
			SharedPreferences.Editor ed = prefs1.edit();
			ed.putString("Lookup_word", "");
			ed.commit();
			
			//*************************************************
			boolean bResultFound[] = new boolean[1];
			// Tries dictionary 0 first, then dictionary 1; a word found in neither still goes to
			// the first tab.
			mBisObject.lookUpWord(word, 0, bResultFound);
			if(bResultFound[0])
				TranslateToLang1(word);
			else
			{
				mBisObject.lookUpWord(word, 1, bResultFound);
				if(bResultFound[0])
					TranslateToLang2(word);
				else
					TranslateToLang1(word);
			}
			//*************************************************
		}
		long lPauseTime = prefs1.getLong("Pause_time", 0);
		long lLastFullAdTime = prefs1.getLong("Last_FullAd_Time", 0);
		long lCurTime = System.currentTimeMillis();
		
		// An ad is shown only after more than 10,000 ms away and more than 300,000 ms (5 minutes)
		// since the last one; for example a pause of 8 seconds never triggers one.
		if( bStopbyPopup == false
			&& ((lCurTime - lPauseTime) > 10000)
			&& ((lCurTime - lLastFullAdTime) > 5*60*1000)
		   )
		{
			ShowFullAd();
			
		}
		if(bStopbyPopup == true)
			bStopbyPopup = false;
	}
	
	public void ShowFullAd()
	{
		// ShowFullAd does nothing when ads are off or paid for, so interstitial is only touched
		// when onCreate created it.
		if(Const.SHOW_AD && Const.PAID_FOR_AD == false)
		{
			if(bAdReady)
			{
				long lCurTime = System.currentTimeMillis();
				SharedPreferences.Editor editor = getSharedPreferences("MainActivity", MODE_PRIVATE).edit();
				// The show time is stored first, which holds the next ad back for five minutes.
				editor.putLong("Last_FullAd_Time", lCurTime);
				editor.commit();
				
				// Marks the coming stop as caused by the ad, so the resume after it does not show
				// another.
				bStopbyPopup = true;
	            _muteSound(true);
				interstitial.show();
			}
			else
			{
				// No ad is ready, so a load is requested; this call shows nothing.
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}
		}		
	}

	public void CloseAdClicked(DetailFragment view)
	{
        // Starts the purchase flow from the given fragment; iapCloseAdComplete is the completion
        // callback.
        m_iapManager.Start(view);
	}

	public void iapCloseAdComplete()
	{
		Log.d("billingClient", "set flag to close ad");
		// Only sets the in-memory flag; the next onPause persists it as the encrypted marker.
		Const.PAID_FOR_AD = true;
	}

	@Override
    protected void onDestroy()
    {

        super.onDestroy();
        // Releases the purchase manager after the activity's own teardown.
        m_iapManager.Destroy();
   	} 

}
