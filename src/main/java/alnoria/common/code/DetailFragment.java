package alnoria.common.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import en.ha.alnoria.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DetailFragment  extends Fragment {
	
	/**
	 * Taken from DictActivity in SetupDetailFragment; supplies the current word, the favorites
	 * helper and the listen counter.
	 */
	public BisObject mBisObject;
	public View RootView;
    
	/**
	 * Mirrors the favorite icon; onFavoriteClick flips it, and RefreshFavoriteStatus resets it
	 * from the stored favorites.
	 */
	public boolean bIsFavorite;
	public String msDetail;
	public String msCurrentWord;
    /**
     * Chooses the translation direction: 0 calls TranslateToLang1 and 1 calls TranslateToLang2. It
     * is -1 when onResume finds nothing saved.
     */
    public int  miCurrentWordType ;
    public SoundPlayer mSoundPlayer;
    public DictActivity mDictActivity;
    private ClipboardManager clipboard;
    /**
     * Kept in a field so the Runnable posted to the UI thread can read it; it holds the most
     * recent selection passed in from JavaScript.
     */
    private String msSelection;
	 
    /**
     * Does nothing until both a DictActivity and a view exist. It runs from SetupDetailFragment
     * and from onResume, and each run replaces the listeners and WebView client and issues a new
     * ad request.
     */
    public void SettingControl(){
    	if((mDictActivity)!=null&&(getView()!=null))
    	{
    		clipboard = (ClipboardManager) mDictActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			WebView wv = (WebView)this.getView().findViewById(Const.GetResource(R.drawable.abc_btn_colored_material));
 			if (wv!=null) {

 				// Page script can only reach the "cpjs" handler added below if JavaScript is
 				// enabled.
 				wv.getSettings().setJavaScriptEnabled(true);
 				this.registerForContextMenu(wv);

 				wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						String word = "";
						if (url.startsWith("entry://")) {
							word = url.substring(8);
						}
						if (url.startsWith("bword://")) {
							word = url.substring(8);
						}

						try {
							word = URLDecoder.decode(word, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						if (word.length() > 0)
						{
							// Dictionary types 0 and 1 search in this activity; other types go to
							// the parent, and a word type other than 0 or 1 drops the word.
							if ((mDictActivity.mDictType != 0)
									&&(mDictActivity.mDictType != 1))
							{
								MainActivity activity = (MainActivity) mDictActivity.getParent();
								if (activity != null)
								{
									if ( miCurrentWordType == 0 )
	                                    activity.TranslateToLang1(word);
									else  if ( miCurrentWordType == 1 )
	                                    activity.TranslateToLang2(word);
								}

							} else {

									mDictActivity.SearchText(word);

							}
						}

						// Returning true keeps the WebView from navigating to the link itself.
						return true;
					}
				});
 				wv.addJavascriptInterface(new IJavascriptHandler((MainActivity) mDictActivity.getParent()), "cpjs");
 			}
    		mAdView = (AdView)this.getView().findViewById(Const.GetResource(R.drawable.abc_ic_go_search_api_material));

     
    		Button bClose = (Button) this.getView().findViewById(Const.GetResource(R.id.btnCloseAd));
    		// A banner that loads slides in, and one that fails is hidden.
    		mAdView.setAdListener(new AdListener()
    		{
    			@Override
    			public void onAdLoaded()
    			{
    				SlideInAd();
    			}

    			@Override
    			public void onAdFailedToLoad(int errorCode)
    			{
					Log.d("Admob checking","Banner load fail");
    				mAdView.setVisibility(View.GONE);
    			}
    		});

    		AdRequest adRequest = new AdRequest.Builder().build();
    		mAdView.loadAd(adRequest);
    		
    		bClose.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				CloseAdPressed(view);
    			}
    		});
    	
    		// Hides the ad and its close button when ads are off or already paid for.
    		UpdateAfterCloseAd();
        	
			Button bSound = (Button) getView().findViewById(Const.GetResource(R.drawable.abc_btn_default_mtrl_shape));
			if(bSound!=null){
				bSound.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onSoundClick(view);
					}
				});
			}
        	
        	ImageButton bBack =      (ImageButton) this.getView().findViewById(Const.GetResource(R.drawable.abc_btn_borderless_material));
        	ImageButton bFavorite =  (ImageButton) this.getView().findViewById(Const.GetResource(R.drawable.abc_btn_check_material_anim));
        	ImageButton bShare =     (ImageButton) this.getView().findViewById(Const.GetResource(R.drawable.abc_btn_check_to_on_mtrl_015));
        		
        	bFavorite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onFavoriteClick(view);
				}
			});
        	
        	// Dictionary type 3 offers no favorite toggle.
        	if(mDictActivity.mDictType==3)        	
        		bFavorite.setVisibility(View.GONE);

			// The back button appears only in the single-pane layout.
			if((mDictActivity != null) && (false==mDictActivity.bTwoPanel) && bBack != null)
        	{
        		bBack.setVisibility(View.VISIBLE);
        		bBack.setOnClickListener(new View.OnClickListener() {
        			@Override
					public void onClick(View view) {
        				mDictActivity.OnBackClick();
        			}
        		});
        	}
        	
        	bShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					ShareContent();
				}
			});
    	}
    }
    /**
     * If the view does not exist yet, SettingControl returns at once and onResume does the wiring
     * later.
     */
    public void SetupDetailFragment(DictActivity activity){
    	mDictActivity = activity;
    	mBisObject = mDictActivity.mBisObject;
    	SettingControl();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	RootView = inflater.inflate(Const.GetResource(R.bool.abc_action_bar_embed_tabs), container, false);
    	bIsFavorite = false;

 		// Uses mDictActivity as the context, so SetupDetailFragment must have run first. The
 		// completion callback does nothing.
 		MobileAds.initialize(mDictActivity, new OnInitializationCompleteListener() {
 		  @Override
 		  public void onInitializationComplete(InitializationStatus initializationStatus) {
 		  }
 		});

		return RootView;
 
    }
    /**
     * Falls back to the inflated RootView whenever super.getView() returns null, so view lookups
     * still work then.
     */
    @Override
	public View getView() 
	{
		View v = super.getView();
		if(v==null)
		{
			v = RootView;
		}
		return v;
	}
    @Override
	public void onPause()
    {
    	super.onPause();

    	if((mDictActivity!=null)&&(msDetail!=null)){
    		// The file name includes getTypePrefix, so each dictionary type keeps its own last
    		// entry.
    		SharedPreferences settings = mDictActivity.getSharedPreferences("DetailFrag"+this.mDictActivity.getTypePrefix(), Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putString("Detail", msDetail);
    		editor.putString("Word", msCurrentWord);
    		editor.putInt("WordType", miCurrentWordType);
    		editor.commit();
    	}
	 
    }
    @Override
	public void onResume(){
    	Log.d("Resume checking","DetailFragment Start");
    	super.onResume();
    	Log.d("Resume checking","DetailFragment End");
    	// Restores the saved entry after wiring; with nothing saved, ShowDetail gets "", "" and
    	// -1.
    	SettingControl();
    	if(mDictActivity!=null){
    		SharedPreferences settings = mDictActivity.getSharedPreferences("DetailFrag"+this.mDictActivity.getTypePrefix(), Context.MODE_PRIVATE);
    		ShowDetail(settings.getString("Detail", ""),settings.getString("Word", ""),settings.getInt("WordType", -1));
    	}
    }
    protected void ShareContent(){
    	
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_SUBJECT, msCurrentWord + ":");
    	// <br> and <hr> are swapped for tokens before Html.fromHtml strips the markup, then turned
    	// into newlines. For example, "a<br>b<hr>c" becomes "a\nb\nc".
    	Spanned s = Html.fromHtml(msDetail.replace("<br>","@br@").replace("<hr>","@hr@"));
    	String Content = s.toString().replace("@br@", "\n").replace("@hr@", "\n");
    	intent.putExtra(Intent.EXTRA_TEXT, Content);
    	MainActivity MA = (MainActivity) mDictActivity.getParent();
    	// Set before the chooser starts, so it is already set when the chooser pauses the parent.
    	MA.bStopbyPopup = true;
    	startActivity(Intent.createChooser(intent, mDictActivity.getResources().getString(Const.GetResource(R.color.abc_color_highlight_material))));
    }
    /**
     * The icon flips at once; saving the change and refreshing the activity are posted 100 ms
     * later on the main thread.
     */
    public void onFavoriteClick(View v)
	{
		bIsFavorite = ! bIsFavorite;		
		ImageButton bFavorite = (ImageButton) this.getView().findViewById(Const.GetResource(R.drawable.abc_btn_check_material_anim));
		
		if(bIsFavorite == false)
			bFavorite.setBackgroundResource(Const.GetResource(R.attr.actionModeFindDrawable));
		else
			bFavorite.setBackgroundResource(Const.GetResource(R.attr.actionModeCutDrawable));
		
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				SetFavoriteInfo();
				mDictActivity.RefreshFavoriteStatus();
			}
		}, 100);

	}
    /**
     * Plays through the SoundPlayer that ShowDetail creates, and counts each play with
     * UpListenCount.
     */
    public void onSoundClick(View v)
	{
    	mSoundPlayer.playSound();
    	mBisObject.UpListenCount();
	}
    /**
     * Writes bIsFavorite for the current word and its dictionary type; without a current word it
     * does nothing.
     */
    public void SetFavoriteInfo()
	{
    	if((mBisObject != null) && (mBisObject.mCurrentWord != null))
    	{
    		if(bIsFavorite == false)
    			mBisObject.mHisHelper.RemoveFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType);
    		else
    			mBisObject.mHisHelper.AddFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType);
    	}
	}
    /**
     * Reads the stored status and sets both the icon and bIsFavorite, so a local toggle ends up
     * matching the saved data.
     */
    public void RefreshFavoriteStatus()
	{
		if((mBisObject != null)&&(mBisObject.mCurrentWord != null))
		{
			ImageButton bFavorite = (ImageButton) this.getView().findViewById(Const.GetResource(R.drawable.abc_btn_check_material_anim));
			
			if(mBisObject.isFavorite(mBisObject.mCurrentWord.getWord(),mBisObject.mCurrentWord.iDictType)==false)
			{
				bFavorite.setBackgroundResource(Const.GetResource(R.attr.actionModeFindDrawable));
				bIsFavorite = false;
			}
			else
			{
				bFavorite.setBackgroundResource(Const.GetResource(R.attr.actionModeCutDrawable));
				bIsFavorite = true;
			}
		}
	}
    
	public 	void ShowDetail(String detail,String word,int wType)
	{
		msDetail = detail;
		msCurrentWord = word;
		miCurrentWordType = wType;
		// Hides the soft keyboard, for example after a search was typed.
		InputMethodManager imm = (InputMethodManager)mDictActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);

		WebView wv = (WebView) getView().findViewById(Const.GetResource(R.drawable.abc_btn_colored_material));
 
		if(wv!=null)
		{
			// The new entry loads with a null base URL and is scrolled to the top instead of
			// keeping the previous scroll offset.
			wv.loadDataWithBaseURL(null, msDetail, "text/html", "UTF-8", null);
			wv.scrollTo(0, 0);
		}
		// Hidden for each new entry; VisibleSoundButton is the method that shows it again.
		Button bSound =(Button) getView().findViewById(Const.GetResource(R.drawable.abc_btn_default_mtrl_shape));
		if(bSound!=null)
			bSound.setVisibility(View.GONE);
		// After 100 ms, sound loading starts on its own thread, and the favorite refresh runs on
		// the main thread without waiting for it.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				Thread thread = new Thread(){
	    			@Override
	    			public void run() {
	    				// Created once and reused for later entries.
	    				if(mSoundPlayer == null)
	        				mSoundPlayer = new SoundPlayer(DetailFragment.this);		    				
	        			if (mSoundPlayer!=null){    				
	        				mSoundPlayer.startLoadSound(msCurrentWord,miCurrentWordType);
	        			}		    			
	    			}
	    		};
	    		thread.start();
	    		RefreshFavoriteStatus();
			}
		}, 100);

		// ChangeAd hides the banner and requests another; onAdLoaded slides it back in.
		ChangeAd();
	}
	public void VisibleSoundButton(){
		Button bSound =(Button) getView().findViewById(Const.GetResource(R.drawable.abc_btn_default_mtrl_shape));
		if(bSound!=null){    				
			bSound.setVisibility(View.VISIBLE);
		}
	}
	public void UpdateAfterCloseAd()
	{
		Button bClose  = (Button)    this.getView().findViewById(Const.GetResource(R.id.btnCloseAd));

		// Uses the same ad condition as ChangeAd and SlideInAd.
		if(Const.SHOW_AD == false || Const.PAID_FOR_AD == true)
		{
			mAdView.setVisibility(View.GONE);
			bClose.setVisibility(View.GONE);
		}
	}
	
	public void ChangeAd() {

		
			mAdView.setVisibility(View.GONE);
			AdRequest adRequest = new AdRequest.Builder().build();
 
			if (mAdView != null && Const.SHOW_AD == true && Const.PAID_FOR_AD == false) {
			mAdView.loadAd(adRequest);

		}
	}
	public void SlideInAd()
	{
		if(Const.SHOW_AD == false || Const.PAID_FOR_AD == true)
			return;
		// Starts 300 pixels below its final place and slides up over 1000 ms.
		TranslateAnimation slider = new TranslateAnimation(0, 0, 300, 0);
		slider.setDuration(1000);
		AdView adView = (AdView) this.getView().findViewById(Const.GetResource(R.drawable.abc_ic_go_search_api_material));
		adView.setVisibility(View.VISIBLE);
		adView.startAnimation(slider);
	}
	AdView mAdView;
	/**
	 * The parent MainActivity handles closing the ad and receives this fragment.
	 */
	public void CloseAdPressed(View view)
	{
		Log.e("Activity", "Pressed on Close Ad button");
		MainActivity activity = (MainActivity) mDictActivity.getParent();
		activity.CloseAdClicked(this);
	}

	/**
	 * Called from page script as "cpjs". Search calls are posted with runOnUiThread because
	 * WebView runs JavaScript interface methods off the UI thread.
	 */
	final class IJavascriptHandler {

		MainActivity mMainActivity;

		IJavascriptHandler(MainActivity activity)
		{
			mMainActivity = activity;
		}

		@JavascriptInterface
		public void TranslateToLang1(String word) 
		{
			

			// An empty word falls back to the clipboard text, which SettingControl set up; if both
			// are empty, nothing happens.
			if (word == null || word.length() == 0) {
				word = clipboard.hasText() ? clipboard.getText().toString() : "";
			}
			
	  		Log.d("selection data",word);

	  		if ((word != null) && (word.length() > 0)) {
	  			// Searches here only for dictionary type 0; otherwise the word goes to the
	  			// parent's TranslateToLang1.
	  			if ((mDictActivity.mDictType) == 0) {
	  				msSelection = word;
	  				mDictActivity.runOnUiThread(new Runnable() {
	  					public void run() {
	  						mDictActivity.SearchText(msSelection);
	  					}
					});

	  			} else {
	  				if (mMainActivity != null)
	  					mMainActivity.TranslateToLang1(word);

	  			}

	  		}
	  	

			return;
		}

		@JavascriptInterface
		public void TranslateToLang2(String word) 
		{


			// Same clipboard fallback as TranslateToLang1.
			if (word == null || word.length() == 0) {
				word = clipboard.hasText() ? clipboard.getText().toString() : "";
			}
			
	  		Log.d("selection data",word);

	  		if ((word != null) && (word.length() > 0)) {
	  			// Searches here only for dictionary type 1; otherwise the word goes to the
	  			// parent's TranslateToLang2.
	  			if ((mDictActivity.mDictType) == 1) {
	  				msSelection = word;
	  				mDictActivity.runOnUiThread(new Runnable() {
	  					public void run() {
	  						mDictActivity.SearchText(msSelection);
	  					}
					});

	  			} else {
	  				if (mMainActivity != null)
	  					mMainActivity.TranslateToLang2(word);

	  			}

	  		}
			return;
		}
	}
}
