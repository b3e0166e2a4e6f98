/*
 * Keeps lookup history and favourites in his.db, two tables of Word, DictType and a millisecond
 * timestamp, each indexed on word and time. Entries are keyed by the pair of word and dictionary
 * type; AddHistory refreshes the timestamp of an existing pair instead of adding a row, while
 * AddFavorite always inserts. The FromID methods treat id as a position in the distinct list
 * sorted newest first.
 */
package alnoria.common.code;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

public class HisHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String HIS_TABLE_NAME = "tbl_His";
    private static final String FAVORITE_TABLE_NAME = "tbl_Fav";
    private static final String DATABASE_NAME = "his.db";
    /**
     * HisTime stores Date.getTime() milliseconds, so ordering by it gives lookup order.
     */
    private static final String HIS_TABLE_CREATE =
                "create table " + HIS_TABLE_NAME + "(" + 
    			"Word text not null, " 
                + "DictType integer, "
                + "HisTime integer);";
    private static final String FAV_TABLE_CREATE =
            "create table " + FAVORITE_TABLE_NAME + "(" + 
			"Word text not null, " 
            + "DictType integer, "
            + "FavTime integer);";

	
	public HisHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
		// Runs when his.db is first created; a failure is logged and the remaining statements in
		// the block are not run.
		try {
	    	db.execSQL(HIS_TABLE_CREATE);
	    	db.execSQL(FAV_TABLE_CREATE);
	        db.execSQL("CREATE INDEX His_Word_Index on " + HIS_TABLE_NAME + " (" + "Word" + ");");
	        db.execSQL("CREATE INDEX His_Time_Index on " + HIS_TABLE_NAME + " (" + "HisTime" + ");");
	        db.execSQL("CREATE INDEX Fav_Word_Index on " + FAVORITE_TABLE_NAME + " (" + "Word" + ");");
	        db.execSQL("CREATE INDEX Fav_Time_Index on " + FAVORITE_TABLE_NAME + " (" + "FavTime" + ");");
	    } catch (Exception e) {
	        Log.e("dbAdapter", e.getMessage().toString());
	    }
    }


	/**
	 * Returns the entry at position id in the history list, newest first, or null when id is past
	 * the end; e.g. id 0 is the most recent lookup.
	 */
	public WordInfo getHistoryFromID(int id){
		SQLiteDatabase db = this.getReadableDatabase();
		WordInfo wi = new WordInfo();
		final String query="select DISTINCT Word, DictType from " + HIS_TABLE_NAME + " ORDER BY HisTime DESC";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		if (c.getCount() > id){
			c.moveToPosition(id);
			wi.sWord = c.getString(0);
			wi.iDictType = c.getInt(1);
		} else {
			wi = null;
		}

		c.close();
		return wi;
	}
	
	/**
	 * Records a lookup: an existing pair only has HisTime moved to now, so it rises to the top
	 * without a second row; otherwise a row is inserted.
	 */
	public void AddHistory(String sWord, int dictType){
		// Doubling single quotes keeps the spliced SQL literals valid, e.g. don't becomes don''t.
		String sEscWord = sWord.replace("'", "''");
		SQLiteDatabase mySQLiteAdapter = this.getWritableDatabase();
		Date dt = new Date();
		long lHisTime = dt.getTime();
		final String query="select Word from " + HIS_TABLE_NAME + " WHERE Word = ? AND DictType = ?";
		// bound parameters take the word unescaped
		Cursor c = mySQLiteAdapter.rawQuery(query, new String[] { sWord, Integer.toString(dictType) });
		c.moveToFirst();
		String sQuery = "";

		if (c.getCount() > 0){
			sQuery = "UPDATE "+ HIS_TABLE_NAME +" SET ";
			sQuery += "HisTime = '" + Long.toString(lHisTime) + "' ";
			sQuery += "WHERE Word = '" + sEscWord + "' AND DictType = '" + Integer.toString(dictType) + "';";
		} else {
			sQuery = "INSERT INTO "+ HIS_TABLE_NAME +" (Word, DictType, HisTime) VALUES ('";
			sQuery += sEscWord +"', '";
			sQuery += Integer.toString(dictType) +"', '";
			sQuery += Long.toString(lHisTime) +"');";
		}
		c.close();
    	// Failures are logged and not rethrown, so the caller gets no signal whether the row was
    	// written.
    	try {
			mySQLiteAdapter.execSQL(sQuery);
    	} catch (Exception e) {
            Log.e("dbAdapter", e.getMessage().toString());
        }
	}
	
	/**
	 * Deletes every row for the pair, with the same quote doubling as AddHistory.
	 */
	public void Removehistory(String sWord, int dictType){
		sWord = sWord.replace("'", "''");
		SQLiteDatabase mySQLiteAdapter = this.getWritableDatabase();
		String sQuery = "DELETE FROM "+ HIS_TABLE_NAME +" WHERE ";
		sQuery += "Word = '" + sWord + "' AND DictType = '" + Integer.toString(dictType) + "';";
    	try {
			mySQLiteAdapter.execSQL(sQuery);
    	} catch (Exception e) {
            Log.e("dbAdapter", e.getMessage().toString());
        }
	}

	/**
	 * Same positional lookup as getHistoryFromID, over favourites ordered by FavTime.
	 */
	public WordInfo getFavoriteFromID(int id){
		SQLiteDatabase db = this.getReadableDatabase();
		WordInfo wi = new WordInfo();
		final String query="select DISTINCT Word, DictType from " + FAVORITE_TABLE_NAME + " ORDER BY FavTime DESC";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		if (c.getCount() > id){
			c.moveToPosition(id);
			wi.sWord = c.getString(0);
			wi.iDictType = c.getInt(1);
		} else {
			wi = null;
		}

		c.close();
		return wi;
	}
	
	/**
	 * Inserts a new row even when the pair is already a favourite; such duplicates collapse in the
	 * DISTINCT list but count separately in getFavCount.
	 */
	public void AddFavorite(String sWord, int dictType){
		sWord = sWord.replace("'", "''");
		SQLiteDatabase mySQLiteAdapter = this.getWritableDatabase();
		Date dt = new Date();
		long lFavTime = dt.getTime();
		String sQuery = "INSERT INTO "+ FAVORITE_TABLE_NAME +" (Word, DictType, FavTime) VALUES ('";
		sQuery += sWord +"', '";
		sQuery += Integer.toString(dictType) +"', '";
		sQuery += Long.toString(lFavTime) +"');";
    	try {
			mySQLiteAdapter.execSQL(sQuery);
    	} catch (Exception e) {
            Log.e("dbAdapter", e.getMessage().toString());
        }
	}
	
	/**
	 * Deletes all rows for the pair, so repeated favourites of one word go together.
	 */
	public void RemoveFavorite(String sWord, int dictType){
		sWord = sWord.replace("'", "''");
		SQLiteDatabase mySQLiteAdapter = this.getWritableDatabase();
		String sQuery = "DELETE FROM "+ FAVORITE_TABLE_NAME +" WHERE ";
		sQuery += "Word = '" + sWord + "' AND DictType = '" + Integer.toString(dictType) + "';";
    	try {
			mySQLiteAdapter.execSQL(sQuery);
    	} catch (Exception e) {
            Log.e("dbAdapter", e.getMessage().toString());
        }
	}

    /**
     * True when at least one favourite row matches both word and type.
     */
    public boolean isFavorite(String sWord, int dictType){
		SQLiteDatabase db = this.getReadableDatabase();
		final String query="select Word from " + FAVORITE_TABLE_NAME + " WHERE Word = ? AND DictType = ?";
		Cursor c = db.rawQuery(query, new String[] { sWord, Integer.toString(dictType) });
		c.moveToFirst();
		boolean bIsFav = false;
		if (c.getCount() > 0){
			bIsFav = true;
		}
		c.close();
		return bIsFav;
    }

    /**
     * Counts history rows; AddHistory keeps one row per pair, so for rows it wrote this equals the
     * number of positions getHistoryFromID accepts.
     */
    public int getHisCount(){
		SQLiteDatabase db = this.getReadableDatabase();
		int iCount = 0;
		final String query="select COUNT(Word) from " + HIS_TABLE_NAME ;
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		if (c.getCount() > 0){
			iCount = c.getInt(0);
		}
		c.close();
		return iCount;
	}
    
    /**
     * Counts favourite rows including repeats of a pair, so it can exceed the positions
     * getFavoriteFromID accepts.
     */
    public int getFavCount(){
		SQLiteDatabase db = this.getReadableDatabase();
		int iCount = 0;
		final String query="select COUNT(Word) from " + FAVORITE_TABLE_NAME ;
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		if (c.getCount() > 0){
			iCount = c.getInt(0);
		}
		c.close();
		return iCount;
	}

 	/**
 	 * Empties the history table only; favourites are untouched.
 	 */
 	public void RemoveAllHistory(){
		SQLiteDatabase mySQLiteAdapter = this.getWritableDatabase();
		try {
			String sQuery = "DELETE FROM "+ HIS_TABLE_NAME +";";
			mySQLiteAdapter.execSQL(sQuery);
    	} catch (Exception e) {
            Log.e("dbAdapter", e.getMessage().toString());
        }
	}
 
	/**
	 * Empties the favourites table only; history is untouched.
	 */
	public void RemoveAllFavorite(){
		SQLiteDatabase mySQLiteAdapter = this.getWritableDatabase();
		try {
			String sQuery = "DELETE FROM "+ FAVORITE_TABLE_NAME +";";
			mySQLiteAdapter.execSQL(sQuery);
    	} catch (Exception e) {
            Log.e("dbAdapter", e.getMessage().toString());
        }
	}

	
}
