/*
 * Feeds the dictionary ListView row by row from the shared BisObject for the owning DictActivity's
 * current type, and takes the row count from there too. Each row shows the word and an icon, plus
 * a phonetic line for types 0 and 1. In the list fragment's edit mode, the icon is swapped for a
 * delete button whose listener removes the word from history (type 2) or favorites (type 3) and
 * then refreshes the activity.
 */
package alnoria.common.code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import en.ha.alnoria.R;

public class DictArrayAdapter  extends ArrayAdapter {
	  private final Context context;
	  public BisObject mBisObject;
	  public DictActivity mDictActivity;
	  
	  /**
	   * The values array goes only to ArrayAdapter; rows and count come from BisObject.
	   */
	  public DictArrayAdapter(Context context, String[] values, BisObject bisObject, DictActivity activity) {
	    super(context, Const.GetResource(R.bool.workmanager_test_configuration), values);
	    this.context = context;
	    mBisObject = bisObject;
	    mDictActivity = activity;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    View rowView = inflater.inflate(Const.GetResource(R.bool.workmanager_test_configuration), parent, false);
	    TextView textView = (TextView) rowView.findViewById(Const.GetResource(R.drawable.abc_ic_menu_overflow_material));
	    TextView textView1 = (TextView) rowView.findViewById(Const.GetResource(R.drawable.abc_ic_menu_paste_mtrl_am_alpha));
	    ImageView imageView = (ImageView) rowView.findViewById(Const.GetResource(R.drawable.abc_ic_menu_copy_mtrl_am_alpha));
	    ImageView imageDel = (ImageView) rowView.findViewById(Const.GetResource(R.drawable.abc_ic_menu_cut_mtrl_alpha));
	    
		if(mBisObject != null && mDictActivity != null)
		{
			//get the current item details
		    WordInfo item = mBisObject.getItemFromID(position, mDictActivity.mDictType);

		    // A null item leaves the row as inflated, with no text set.
		    if(item != null)
		    {
			    textView.setText(item.getWord());

			    int iResId = mBisObject.getItemIconResource(item, mDictActivity.mDictType);

			    imageView.setImageResource(iResId);
		    	
		    	String sTitle = item.sPhonetic;
			    
		    	// phonetics are shown only for the two dictionary lists
		    	if(mDictActivity.mDictType == 0
		    		|| mDictActivity.mDictType == 1)
		    	{
		    	}
		    	else
		    		sTitle = "";
		    	
		    	// An empty phonetic hides the second line with GONE so the row collapses.
		    	if(sTitle.length() > 0) {
			    	textView1.setText(sTitle);
			    	textView1.setVisibility(View.VISIBLE);
		    	}
		    	else
		    		textView1.setVisibility(View.GONE);

		    	// Edit mode is read from the list fragment's flag while each row is built.
		    	if(mDictActivity.mListFragment != null)
		    	{
			    	if(mDictActivity.mListFragment.mbEditMode == true)
			    	{
			    		imageView.setVisibility(View.GONE);
			    		imageDel.setVisibility(View.VISIBLE);
			    		
			    		// Each row gets its own listener holding its WordInfo, so a click deletes
			    		// that row's word.
			    		DeleteItemClickListener lIt = new DeleteItemClickListener();
			    		lIt.mWordInfo = item;
			    		imageDel.setOnClickListener(lIt);
			    	}
			    	else
			    	{
			    		imageView.setVisibility(View.VISIBLE);
			    		imageDel.setVisibility(View.GONE);
			    	}
		    	}
		    }
		}
	    
	    return rowView;
	  }
	  
	  @Override
	  public int getCount() {
		  // Requires mBisObject and mDictActivity to be non-null; the count is whatever BisObject
		  // reports for the activity's type.
		  return mBisObject.GetItemCount(mDictActivity.mDictType);
	  }
	  
	  class DeleteItemClickListener implements View.OnClickListener {
		  
		  public WordInfo mWordInfo;
		  @Override
		  public void onClick(View v){

			  // Types 0 and 1 remove nothing, but RefreshFavoriteStatus still runs.
			  if(mWordInfo != null) {
			    	if(mDictActivity.mDictType == 2) {
			    		mBisObject.mHisHelper.Removehistory(mWordInfo.getWord(), mWordInfo.iDictType);
			    	}
			    	if(mDictActivity.mDictType == 3) {
			    		mBisObject.mHisHelper.RemoveFavorite(mWordInfo.getWord(), mWordInfo.iDictType);
			    	}

					mDictActivity.RefreshFavoriteStatus();
			  }
		  }
	  }
}
