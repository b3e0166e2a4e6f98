/*
 * Reads a prebuilt SQLite dictionary: it resolves a typed word to a tbl_Word ID through a cascade
 * of exact, normalized-order, extension, phonetic and nearest-following matches, and renders
 * tbl_Dict entries as HTML with each Desc passed through the BisObject's AESDecrypt. Every query
 * shares the one mDatabase handle, which the constructor opens and each query method reopens if
 * CloseDataBase has closed it. analyseDB must run before lookUpWord for the phonetic branches to
 * be used, since the flags it sets start false. onCreate and onUpgrade are empty, so the tables
 * must already exist in the named file.
 */
package alnoria.common.code;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class DictHelper extends SQLiteOpenHelper  {
	private static final int DATABASE_VERSION = 1;
	/**
	 * Shared handle; it is null after CloseDataBase until the next query method reopens it.
	 */
	SQLiteDatabase mDatabase;
	BisObject mBisObject;
	
	public DictHelper(Context context, String name, BisObject bisObject) {
		super(context, name, null, DATABASE_VERSION);
		mBisObject = bisObject;
		// Opened eagerly; because onCreate is empty, a new file yields a database without
		// tbl_Word, which checkDB reports as -1.
		mDatabase = this.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	public void CloseDataBase(){
		if ((mDatabase != null) && mDatabase.isOpen()){
			mDatabase.close();
			mDatabase = null;
		}
	}

	/**
	 * Returns the four text columns of the row with this ID, or null when no row matches.
	 */
	public WordInfo getWordFromID(int id){
		if ((mDatabase == null) || !mDatabase.isOpen()){
			mDatabase = this.getReadableDatabase();
		}
		SQLiteDatabase db = mDatabase;
		WordInfo wi = new WordInfo();
		final String query="select Word, WordOrder, Phonetic, PhoneticOrder from tbl_Word where ID = ?";
		Cursor c = db.rawQuery(query, new String[] { Integer.toString(id) });
		c.moveToFirst();
		if (c.getCount() > 0){
			wi.sWord = c.getString(0);
			wi.sWordOrder = c.getString(1);
			wi.sPhonetic = c.getString(2);;
			wi.sPhoneticOrder = c.getString(3);;
		} else {
			wi = null;
		}

		c.close();
		return wi;
	}
	
	/**
	 * Returns the row count of tbl_Word, or -1 when the query throws, e.g. because the table is
	 * missing, so a caller can tell an empty table (0) from an unusable file (-1).
	 */
	public int checkDB(){
		if ((mDatabase == null) || !mDatabase.isOpen()){
			mDatabase = this.getReadableDatabase();
		}
		SQLiteDatabase db = mDatabase;
		int ret = -1;
		if (db != null){
			try{
				Cursor c = db.rawQuery("select COUNT(ID) from tbl_Word", null);
				c.moveToFirst();
				ret = c.getInt(0);
				c.close();
			}catch (Exception e){
				Log.d("checkDB","tbl_Word doesn't exist");
			}
		}
		return ret;
	}
	
	/**
	 * Set by analyseDB and read by lookUpWord; both stay false until analyseDB finds enough filled
	 * rows.
	 */
	private boolean bHasPhonetic = false;
	private boolean bHasPhoneticOrder = false;
	public void analyseDB(){
		if ((mDatabase == null) || !mDatabase.isOpen()){
			mDatabase = this.getReadableDatabase();
		}
		SQLiteDatabase db = mDatabase;
		if (db != null){
			try{
				// Samples only IDs below 100: the flag is set when more than 20 of them have a
				// non-empty value, e.g. 21 such rows sets it and 20 do not.
				Cursor c = db.rawQuery("select COUNT(ID) from tbl_Word WHERE Phonetic <> '' AND ID < 100 ", null);
				c.moveToFirst();
				if (c.getInt(0) > 20){
					bHasPhonetic = true;
				}
				c.close();

				c = db.rawQuery("select COUNT(ID) from tbl_Word WHERE PhoneticOrder <> '' AND ID < 100 ", null);
				c.moveToFirst();
				if (c.getInt(0) > 20){
					bHasPhoneticOrder = true;
				}
				c.close();
			}catch (Exception e){
				Log.d("analyseDB","tbl_Word doesn't exist");
			}
		}
	}
	
	/**
	 * Shared encoder behind isPureAscii, which decides whether lookUpWord searches the phonetic
	 * columns.
	 */
	static CharsetEncoder asciiEncoder =
	Charset.forName("US-ASCII").newEncoder();

	/**
	 * True when every character of v can be encoded in US-ASCII.
	 */
	public static boolean isPureAscii(String v) {
	    return asciiEncoder.canEncode(v);
	}
	
	/**
	 * Builds the WordOrder form of a word: each of the first 80 Const.SpecialChar entries is
	 * replaced by the matching Const.NormalizeChar entry, then the result is lower-cased.
	 * replaceAll treats each SpecialChar entry as a regular expression.
	 */
	public String GetOrderOfWord(String sWord){
		for (int i = 0; i < 80; i++){
			sWord = sWord.replaceAll(Const.SpecialChar[i], Const.NormalizeChar[i]);
		}
		return sWord.toLowerCase();
	}
	
	/**
	 * Returns a tbl_Word ID and sets isExactMatch[0], a one-element array used as an out
	 * parameter. Stages run in order, each only while nothing has matched: Word, WordOrder, the
	 * tbl_Extension target by Word then WordOrder, an equality search, then the first row whose
	 * key is not less than the input. Only that last stage leaves the flag false; if nothing
	 * matches the result is 0.
	 */
	public long lookUpWord(String sWord, boolean[] isExactMatch){
		isExactMatch[0] = false;
		long wordId = 0;
		if ((mDatabase == null) || !mDatabase.isOpen()){
			mDatabase = this.getReadableDatabase();
		}
		SQLiteDatabase db = mDatabase;
		
		String query="select ID from tbl_Word where Word = ? LIMIT 1";
		Cursor c = db.rawQuery(query, new String[] { sWord });
		c.moveToFirst();
		if (c.getCount() > 0){
			wordId = c.getLong(0);
			Log.d("Lookup","found Exact word: '" + sWord + "' at ID: " + wordId);
			isExactMatch[0] = true;
		}
		c.close();

		if (!isExactMatch[0]){
		
			query="select ID from tbl_Word where WordOrder = ? LIMIT 1";
			c = db.rawQuery(query, new String[] { sWord });
			c.moveToFirst();
			if (c.getCount() > 0){
				wordId = c.getLong(0);
				Log.d("Lookup","found Order: '" + sWord + "' at ID: " + wordId);
				isExactMatch[0] = true;
			}
			c.close();
		}
		
		if (!isExactMatch[0]){
			// An extension row maps sWord to another word, which is then tried against Word and,
			// failing that, WordOrder.
			query="select Extension from tbl_Extension where Word = ? LIMIT 1";
			c = db.rawQuery(query, new String[] { sWord });
			c.moveToFirst();
			if (c.getCount() > 0){
				String sWordNew = c.getString(0);
				query="select ID from tbl_Word where Word = ? LIMIT 1";
				Cursor ce = db.rawQuery(query, new String[] { sWordNew });
				ce.moveToFirst();
				if (ce.getCount() > 0){
					wordId = ce.getLong(0);
					Log.d("Lookup","found Extention: '" + sWordNew + "' at ID: " + wordId);
					isExactMatch[0] = true;
				} else {
					query="select ID from tbl_Word where WordOrder = ? LIMIT 1";
					Cursor cOrder = db.rawQuery(query, new String[] { sWordNew });
					cOrder.moveToFirst();
					if (cOrder.getCount() > 0){
						wordId = cOrder.getLong(0);
						Log.d("Lookup","found Order: '" + sWord + "' at ID: " + wordId);
						isExactMatch[0] = true;
					}
					cOrder.close();
				}
				ce.close();
			}
			c.close();
		}

		//Check phonetic
		if (!isExactMatch[0]){
			// ASCII input goes to a phonetic column only when analyseDB found phonetics,
			// preferring PhoneticOrder when it is also filled; otherwise the raw word is compared
			// with WordOrder.
			if (bHasPhonetic && isPureAscii(sWord)){
				// Looking up in Phonetic
				if (bHasPhoneticOrder){
					query="select ID from tbl_Word where PhoneticOrder = ?";
					c = db.rawQuery(query, new String[] { sWord });
				} else {
					query="select ID from tbl_Word where Phonetic = ?";
					c = db.rawQuery(query, new String[] { sWord });
				}
			} else {
				query="select ID from tbl_Word where WordOrder = ?";
				c = db.rawQuery(query, new String[] { sWord });
			}
			c.moveToFirst();
			if (c.getCount() > 0){
				wordId = c.getLong(0);
				Log.d("Lookup","found Order: '" + sWord + "' at ID: " + wordId);
				isExactMatch[0] = true;
			}
			c.close();
		}
		// Fallback that takes the first row SQLite returns whose key is not less than the input;
		// only the WordOrder branch normalizes the input through GetOrderOfWord.
		if (!isExactMatch[0]){
			if (bHasPhonetic && isPureAscii(sWord)){
				// Looking up in Phonetic
				if (bHasPhoneticOrder){
					query="select ID from tbl_Word where PhoneticOrder >= ? LIMIT 1";
					c = db.rawQuery(query, new String[] { sWord });
				} else {
					query="select ID from tbl_Word where Phonetic >= ? LIMIT 1";
					c = db.rawQuery(query, new String[] { sWord });
				}
			} else {
				query="select ID from tbl_Word where WordOrder >= ? LIMIT 1";
				c = db.rawQuery(query, new String[] { GetOrderOfWord(sWord) });
			}
			c.moveToFirst();
			if (c.getCount() > 0){
				wordId = c.getLong(0);
				Log.d("Lookup","found Order: '" + sWord + "' at ID: " + wordId);
				// A following row is not an exact hit, so the flag stays false even though an ID
				// is returned.
				isExactMatch[0] = false;
			}
			c.close();
		}
		
		return wordId;
		
	}

	/**
	 * Heading HTML: the word bold at enlarged size, plus an italic phonetic line when non-empty.
	 * The phonetic is taken from mBisObject.mCurrentWord, not looked up for sWord.
	 */
	public String getWordInfo(String sWord){
		String sWordInfo = "<B><font size='+2'>" + sWord + "</font></B> ";
		String sPhonetic = mBisObject.mCurrentWord.sPhonetic;
		if ((sPhonetic != null) && sPhonetic.length() > 0){
			sWordInfo = sWordInfo + "<br>" + "<I>" + sPhonetic + "</I>";
		}
		return sWordInfo;
	}

	/**
	 * Assembles the full entry HTML: heading, the tbl_Dict descriptions for sWord, then those for
	 * its lower-case form, then those of each tbl_Extension word linked to sWord, with blocks
	 * separated by <hr>.
	 */
	public String getDetail(String sWord, boolean bIsRTLWord, boolean bIsRTLDesc){
		String sDetail = getWordInfo(sWord);
		if (bIsRTLWord){
			// RTL wrapping here covers the heading only; getDescription wraps its own parts.
			sDetail = "<p lang='ar' dir='rtl'>" + sDetail + "</p>";
		}
		sDetail = sDetail + "<hr>" + getDescription(sWord, bIsRTLWord, bIsRTLDesc);
		String sLWord = sWord.toLowerCase();
		if (sLWord != sWord){
			if (sDetail.length() == 0){
				sDetail = sDetail + getDescription(sLWord, bIsRTLWord, bIsRTLDesc);
			} else {
				sDetail = sDetail + "<hr>" + getDescription(sLWord, bIsRTLWord, bIsRTLDesc);
			}
		}
		if ((mDatabase == null) || !mDatabase.isOpen()){
			mDatabase = this.getReadableDatabase();
		}
		SQLiteDatabase db = mDatabase;
		String query="select Extension from tbl_Extension where Word = ? ";
		Cursor c = db.rawQuery(query, new String[] { sWord });
		c.moveToFirst();
		String sExtension = "";
		if (c.getCount() > 0){
			// Each extension row adds its own descriptions, so a word with two extension rows
			// gains two more blocks.
			while (!c.isAfterLast()) {
				sExtension = c.getString(0);
				sExtension = getDescription(sExtension, bIsRTLWord, bIsRTLDesc);
				if (sDetail.length() == 0){
					sDetail = sExtension;
				} else {
					sDetail = sDetail + "<hr>" + sExtension;
				}
				c.moveToNext();
			}				
		} 
		c.close();
		return sDetail;
	}
	
	/**
	 * Returns one HTML block per tbl_Dict row for sWord, joined by <hr>, or an empty string when
	 * there is none. Each block shows WordDisplay in bold, falling back to sWord when it is null
	 * or empty, then the decrypted Desc.
	 */
	public String getDescription(String sWord, boolean bIsRTLWord, boolean bIsRTLDesc){
		String sDesc = "";
		if ((mDatabase == null) || !mDatabase.isOpen()){
			mDatabase = this.getReadableDatabase();
		}
		SQLiteDatabase db = mDatabase;
		String query="select Desc, WordDisplay from tbl_Dict where Word = ? ";
		Cursor c = db.rawQuery(query, new String[] { sWord });
		c.moveToFirst();
		if (c.getCount() > 0){
			while (!c.isAfterLast()) {
				String sTemp = c.getString(1);
				if ((sTemp == null) || (sTemp.length() == 0)){
					sTemp = sWord;
				}
				if (bIsRTLWord){
					sTemp = "<p lang='ar' dir='rtl'>" + sTemp + "</p>";
				}
				String sText = c.getString(0);
				// decrypt here
				byte[] arrByte = new byte[sText.length() + 1];
				mBisObject.AESDecrypt(sText, arrByte);
				sText = "";
				try {
					// UTF-8 is always supported, so the catch does not run in practice; had it
					// run, sText would stay empty and the block would show only its heading.
					sText = new String(arrByte,"UTF-8");
					sText = sText.trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (bIsRTLDesc){
					sText = "<p lang='ar' dir='rtl'>" + sText + "</p>";
				}
				if (sDesc.length() == 0){
					sDesc = "<B>" + sTemp + "</B><br>" + sText;
				} else {
					sDesc = sDesc + "<hr>" + "<B>" + sTemp + "</B><br>" + sText;
				}
				c.moveToNext();
			}				
		}
		c.close();
		return sDesc;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	

}
