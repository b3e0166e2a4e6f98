/*
 * Routes dictionary, history and favorite requests to two DictHelper instances and one HisHelper,
 * picking the target by an integer type or tab index (0 and 1 are the two dictionaries, 2 history,
 * 3 favorites). Word details come through getDetail, which records history, counts lookups and
 * shows a rating prompt on every fifteenth call. checkDB must run first, because it fills the
 * static dictionary counts that GetItemCount returns. onResume and onPause load and save the
 * counters and flags in shared preferences. A static initializer loads the native library before
 * the constructor calls the native showSigner.
 */
package alnoria.common.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;

import en.ha.alnoria.R;

import java.io.File;

public class BisObject 
{
	/**
	 * mDict1Helper serves type 0 (en_ha.db) and mDict2Helper serves type 1 (ha_en.db); mHisHelper
	 * holds both the history and favorite lists.
	 */
	DictHelper  mDict1Helper ;
    DictHelper  mDict2Helper ;
    HisHelper   mHisHelper ;
    
    WordInfo	mCurrentWord ;
    
    Activity    mParent ;
    
    /**
     * Set only by checkDB, so GetItemCount returns 0 for tabs 0 and 1 until checkDB has run.
     */
    static int  DICT1_COUNT ;
    static int  DICT2_COUNT ;
    
    /**
     * Restored in onResume and saved in onPause; each fifteenth increment of either count calls
     * openRateDialog.
     */
    public int 		miLookupCount = 0 ;
    public int 		miListenCount = 0 ;
    public boolean	mbRated = false ;
    public boolean 	mbShared = false ;
    
    public BisObject (Activity parent)
    {
    	mParent = parent ;
    	// With external storage mounted, the helpers get absolute paths under the app's files
    	// directory; otherwise they receive only the bare file names.
    	if ( Environment.getExternalStorageState ().equals (Environment.MEDIA_MOUNTED))
    	{
	    	mDict1Helper = new DictHelper (mParent, mParent.getFilesDir ().getAbsolutePath () + "/en_ha.db", this) ;
	    	mDict2Helper = new DictHelper (mParent, mParent.getFilesDir ().getAbsolutePath () + "/ha_en.db",this) ;
    	}
    	else
    	{
    		mDict1Helper = new DictHelper (mParent, "en_ha.db" , this) ;
	    	mDict2Helper = new DictHelper (mParent, "ha_en.db" ,this) ;
    	}
    	mHisHelper = new HisHelper (mParent) ;
    	
    	showSigner () ;		
    }    

    // iDictType: 0 = dictionary 1, 1 = dictionary 2, 2 = history, 3 = favorite
    public WordInfo getItemFromID (int id, int iDictType) 
    {
    	WordInfo item = null ;
		// Dictionary results get the requested type stamped on them, while history and favorite
		// entries keep the iDictType stored with them; any type outside 0 to 3 returns null.
		switch (iDictType)
		{
		case 0:
			item = mDict1Helper.getWordFromID (id); 
			item.iDictType = iDictType ;			
			break;

		case 1:
			item = mDict2Helper.getWordFromID (id); 
			item.iDictType = iDictType ;
			break;

		case 2:
			item = mHisHelper.getHistoryFromID (id); 
			break;

		case 3:
			item = mHisHelper.getFavoriteFromID (id); 
			break;
		}
		return item ;
    }
    
    public String getDetailOfPosition (int id, int iDictType)
    {
    	WordInfo item = getItemFromID (id, iDictType) ;
    	// mCurrentWord is set before the detail is built, and for dictionary types its iDictType
    	// is restamped afterwards.
    	mCurrentWord = item ;
    	String detail ;
    	switch (iDictType)
		{
		case 0:
		case 1:
			// Dictionary tabs use the two-argument overload, which adds to history. The history
			// tab passes add=false, so viewing an entry does not log it again, while favorites log
			// it under the entry's stored dictionary type.
			detail = getDetail (item.getWord(), iDictType);
			mCurrentWord.iDictType = iDictType ;
			break;

		case 2:
			detail = getDetail (item.getWord(), item.iDictType, false);
			break;

		default:
			detail = getDetail (item.getWord(), item.iDictType, true);
			break;
		}
    	return detail ;
    }
    
    public long lookUpWord (String word, int iDictType, boolean[] bFav)
    {
    	// Any type other than 0 or 1 returns 0 without a lookup; bFav is passed straight to the
    	// chosen helper.
    	long id = 0 ;
    	switch (iDictType)
		{
		case 0:
			id = mDict1Helper.lookUpWord (word, bFav); 
			break;

		case 1:
			id = mDict2Helper.lookUpWord (word, bFav); 
			break;
		}
		return id ;
    }
    
    public String getDetail (String word, int dictType)
    {
    	return getDetail (word, dictType, true) ;
    }
    
    public String getDetail (String word, int dictType, boolean add)
    {
    	// Stays empty for a dictType other than 0 or 1, so nothing is added to history and no
    	// padding is appended.
    	String result = "" ;
    	switch (dictType)
		{
		case 0:
			result = mDict1Helper.getDetail (word, false, false);
			break;

		case 1:
			result = mDict2Helper.getDetail (word, false, false);
			break;
		}
		if ( result.length ()>0 && add)
			mHisHelper.AddHistory (word, dictType);
		if ( result.length ()>0)
			result += "<br><br><br><br><br>" ;
		// The count grows even when nothing was found, so a fifteenth failed lookup still opens
		// the rating dialog.
		miLookupCount++ ;
		if ( miLookupCount % 15 == 0)
			openRateDialog () ;
    	return result ;
    }
    
    public boolean isFavorite (String word, int dictType)
    {
    	return mHisHelper.isFavorite (word, dictType) ;
    }

	public int getItemIconResource (WordInfo cursor, int iTabIndex)
	{
		// Stays 0 for a tab outside 0 to 3, or for a history or favorite entry whose iDictType is
		// neither 0 nor 1. For tabs 0 and 1 the tab index doubles as the dictionary type in the
		// favorite check.
		int iResID = 0 ;
    	switch (iTabIndex)
		{
		case 0:
		case 1:
			if ( isFavorite (cursor.getWord (), iTabIndex))
				iResID = Const.GetResource (R.attr.actionModeCutDrawable) ;
			else
				iResID = Const.GetResource (R.attr.actionModeFindDrawable) ;
			break;
			
		case 2:
		case 3:
			if ( cursor.iDictType == 0)
				iResID = Const.GetResource (R.attr.actionModeSplitBackground) ;
			else if ( cursor.iDictType == 1)
				iResID = Const.GetResource (R.attr.actionModeStyle) ;
			break;
		}
		return iResID ;
	}
    
    public int GetItemCount (int iTabIndex)
    {
    	int iCount = 0 ;
    	switch (iTabIndex)
		{
		case 0:
			iCount = DICT1_COUNT ;
			break;
			
		case 1:
			iCount = DICT2_COUNT ;
			break;
			
		case 2:
			iCount = mHisHelper.getHisCount () ;
			break;

		case 3:
			iCount = mHisHelper.getFavCount () ;
			break;
		}
		return iCount ;
    }

    // ==== Firstly check DB =======================
    public boolean checkDB ()
	{
		// b ends up false if either dictionary reports a count of 0 or less, or if any Temp folder
		// is neither already a directory nor created by mkdirs.
		boolean b = true ;
		DICT1_COUNT = mDict1Helper.checkDB () ;		
		DICT2_COUNT = mDict2Helper.checkDB () ;
		b = DICT1_COUNT > 0 && DICT2_COUNT > 0 ;
		
		String tempFolder = mParent.getFilesDir ().getAbsolutePath () + "/Temp" ;
		
		File f1 = new File (tempFolder) ;
		// && binds tighter than ||, so mkdirs runs only when the path is not already an existing
		// directory.
		if ( !(f1.isDirectory () && f1.exists () || f1.mkdirs ()))
			b = false ;

		// create folder en
		f1 = new File (tempFolder + "/en") ;
		if ( !(f1.isDirectory () && f1.exists () || f1.mkdirs ()))
			b = false ;

		// create folder la
		f1 = new File (tempFolder + "/la") ;
		if ( !(f1.isDirectory () && f1.exists () || f1.mkdirs ()))
			b = false ;

		// The databases are closed on success and on failure alike.
		CloseDB () ;
		return b ;
	}
    
    public void CloseDB ()
	{
    	mDict1Helper.CloseDataBase () ;
    	mDict2Helper.CloseDataBase () ;
	}
    
    public void AnalyseDB ()
	{
    	mDict1Helper.analyseDB () ;
    	mDict2Helper.analyseDB () ;
	}

	public void onPause()
	{
		if ( mParent != null)
		{
			// commit writes synchronously before the databases close; onResume reads the same
			// keys, using 0 and false when they are missing.
			SharedPreferences sp = mParent.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
			SharedPreferences.Editor spe = sp.edit();
			spe.putInt("TotalLookup", miLookupCount);
			spe.putInt("TotalListen", miListenCount);
			spe.putBoolean("Rated", mbRated);
			spe.putBoolean("Shared", mbShared);
			spe.commit();
			
			CloseDB () ;
		}
	}

	protected void onResume()
	{
		if ( mParent != null)
		{
			SharedPreferences sp = mParent.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
			miLookupCount = sp.getInt("TotalLookup", 0);
			miListenCount = sp.getInt("TotalListen", 0);
			mbRated = sp.getBoolean("Rated", false);
			mbShared = sp.getBoolean("Shared", false);
		}
	}
	
	public void DeleteAll (int iTabIndex)
	{
		// Only tabs 3 and 2 clear anything; any other index does nothing.
		if ( iTabIndex == 3)
			mHisHelper.RemoveAllFavorite () ;
		else if ( iTabIndex == 2)
			mHisHelper.RemoveAllHistory () ;
	}
	
	public void UpListenCount ()
	{
		miListenCount++ ;
		if ( miListenCount % 15 == 0)
			openRateDialog () ;
	}
	
	private void openRateDialog ()
	{
		// The dialog appears only while mbRated is false and cannot be dismissed without a button.
		// The positive button sets mbRated, which is saved only at the next onPause, and casts
		// mParent to MainActivity, so the parent must be that class.
		if ( ! mbRated)
		{
    		AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
    		builder.setTitle (mParent.getResources ().getString (Const.GetResource (R.color.abc_tint_seek_thumb)));
            builder.setCancelable(false);
            builder.setMessage (mParent.getResources ().getString (Const.GetResource (R.color.abc_tint_spinner)));

            builder.setPositiveButton (mParent.getResources ().getString (Const.GetResource (R.color.abc_tint_switch_track)),
            	new DialogInterface.OnClickListener()
            	{
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        mbRated = true ;
                        
        	        	final String appPackageName = mParent.getPackageName();
        	        	((MainActivity) mParent).bStopbyPopup = true ;
        	        	mParent.startActivity (new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    }
                }
            );

            builder.setNegativeButton (mParent.getResources ().getString (Const.GetResource (R.color.abc_secondary_text_material_light)),
            	new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
            );
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The gravity is set on the window after show.
            alertDialog.getWindow().setGravity(Gravity.CENTER);			
		}
	}

	/**
	 * Implemented in the native library loaded by the static block below.
	 */
	public native void		showSigner () ;
	public native String	AESEncrypt (String in);
	public native String	AESEncryptHex (String in);
	public native void		AESDecrypt (String in, byte[] out);
	public native int		GetSound (String word, String url, String lang, String outFile) ;
	
    /**
     * Runs once when the class loads, before any constructor can call showSigner.
     */
    static 
    {
        System.loadLibrary ("getData") ;
    }
}
