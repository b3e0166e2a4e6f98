/*
 * Holds a word entry's text fields, an int type and optional history and favourite records, which
 * start null; getWord returns sWord unless it is null or empty, then sWordOrder. HisInfo and
 * FavInfo are inner classes, so creating one needs an enclosing WordInfo.
 */
package alnoria.common.code;

public class WordInfo{
    public HisInfo mHisInfo;
    public FavInfo mFavInfo;

    public String sWord;
    public String sWordOrder;
    public String sPhonetic;
    public String sPhoneticOrder;

    public int iDictType;

    public String getWord()
    {
        if(sWord!=null && sWord.length()>0)
            return sWord;
        else
            return sWordOrder;
    }
    public class HisInfo{
        boolean bInHis;
        long hisTime;
    }

    public class FavInfo{
        boolean bInFavorite;
        long favTime;
    }
    public WordInfo()
    {
        mHisInfo = null;
        mFavInfo = null;
    }

}
