/*
 * Fetches and plays a pronunciation for a word from one of two dictionaries. It caches the audio
 * as a file under the app's files directory in Temp/en or Temp/la, named by BisObject's hex AES
 * encryption of the lowercased word. startLoadSound builds that path, fetches the file if it is
 * missing, then prepares the MediaPlayer asynchronously. onPrepared reveals the sound button on
 * the DetailFragment, after which playSound may start playback. miDataStatus tracks the fetch
 * stage, and onError deletes the cached file and repeats the fetch and prepare.
 */
package alnoria.common.code;

import android.media.MediaPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

public class SoundPlayer implements MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener {

	MediaPlayer mp;
	DetailFragment mDetailView =null;
	public String msSoundUri;
	final int SPstt_Finished = 0;
	final int SPstt_Data1Loading = 1;
	final int SPstt_Data2Loading = 2;
	final int SPstt_Data3Loading = 3;
	final int SPstt_Data4Loading = 4;
	final int SPstt_Data5Loading = 5;
	final int SPstt_GLoading = 6;
	/**
	 * Fetch stage: SPstt_Data1Loading to SPstt_Data5Loading while sources are tried,
	 * SPstt_GLoading after a failed prepare, SPstt_Finished once prepared or already cached.
	 */
	private int miDataStatus = SPstt_Finished;
	/**
	 * Cache path of the current word, set by startLoadSound and reused by LoadSoundToLocal and
	 * onError.
	 */
	private String msLocalSource = "";
	private String msWord = "";
	private int miDictType = 0;
	
	public SoundPlayer(DetailFragment activity) {
	    mDetailView = activity;
	    mp = new MediaPlayer();
	    if(mp != null)
	    {
	    	mp.setOnPreparedListener(this);
	    	mp.setOnErrorListener(this);
	    	mp.setOnCompletionListener(this);
	    }
	    
	}
	public String GetFileNameFromWord(String msWord)
	{
		// Lowercasing first makes words differing only in case share one cache file.
		String s_temp  = msWord.toLowerCase();
        String s_enc = mDetailView.mDictActivity.mBisObject.AESEncryptHex(s_temp);
        return s_enc;

	}

    public boolean LoadSoundToLocal()
    {
        String msEncodedWord = GetFileNameFromWord(msWord);
        boolean bSoundFileIsOK = false;
    	String msData="";
		String msDataUrl="";
    	// msData stays empty here, so msDataUrl is never set and no download is attempted; each
    	// pass only raises miDataStatus, from 1 until it passes 5.
    	while(((miDataStatus >= SPstt_Data1Loading) && (miDataStatus <= SPstt_Data5Loading)) && !bSoundFileIsOK)
    	{
	    	if(msData.length() > 0 && msDataUrl.length() == 0)
	    		msDataUrl = msEncodedWord + ".mp3";
	    	else
	    		msDataUrl = "";
	    	if(msDataUrl.length() > 0)
	    	{
                bSoundFileIsOK  = DownloadFile(msDataUrl, msLocalSource);
	    	}
	    	if(!bSoundFileIsOK)
	    	{
				miDataStatus++;
	    	}
    	}
    	if(!bSoundFileIsOK) // Get Sound from Google
    	{
    		String msLang = "";
    		// Dictionary type 0 uses language code en and 1 uses la; any other type passes an
    		// empty code.
    		if(miDictType== 0)
    			msLang = "en";
    		else if(miDictType == 1)
    			msLang = "la";
    		// Only spaces are escaped, e.g. "ice cream" becomes "ice%20cream"; the raw word is
    		// passed alongside.
    		String newurl = msWord.replace(" ", "%20");
			int iRetValue = 0;
			try {
				iRetValue = mDetailView.mBisObject.GetSound(msWord,newurl,msLang,
						msLocalSource);
			} catch (Throwable e1) {
				iRetValue = 0;
			}
			// Only a return of 1 counts as success; an exception from GetSound is treated as 0.
			if(iRetValue == 1)
				bSoundFileIsOK = true;
    		
    	}
    	return bSoundFileIsOK;        
    }

    // Percent-escapes every byte outside printable ASCII and the URL-unsafe characters.
    public static String stringByAddingPercentEscapesUsingEncoding(String in, String encoding)
    	    throws UnsupportedEncodingException {
	        byte data[] = in.getBytes(encoding);
	        StringBuilder out = new StringBuilder(data.length);

	        for (int i = 0; i < data.length; i++)
	        {
	            // Maps the signed byte to 0 to 255, e.g. -61 becomes 195.
	            int c = (data[i] < 0) ? (data[i] + 256) : data[i];
	            if ((c > 0x20) && (c < 0x7F))
	            {
	              if ((c != '\"') && (c != '%') && (c != '<') && (c != '>') &&
	            	  (c != ' ') && (c != '[') && (c != '\\') && (c != ']') &&
	                  (c != '^') && (c != '`') && (c != '{') && (c != '|') &&
	                  (c != '}'))
	                out.append((char) c);
	              else
	              {
	                // Excluded characters are escaped as well, e.g. a space becomes %20 and é,
	                // UTF-8 bytes C3 A9, becomes %C3%A9.
	                out.append(String.format("%%%02X", c));
	              }
	            }
	            else
	            {
	              out.append(String.format("%%%02X", c));
	            }
	        }

	        return out.toString();
	      }

	public static String stringByAddingPercentEscapesUsingEncoding(String in)
	{
		try
		{
			return stringByAddingPercentEscapesUsingEncoding(in,"UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Java platforms are required to support UTF-8");
			 // unreachable, as UTF-8 is a builtin encoding
		}
	}
    /**
     * Copies the resource at fileURL into the file path given as directory in 10 KB chunks;
     * returns true only if every step completes, and any exception returns false.
     */
    public boolean DownloadFile(String fileURL, String directory) {
    	boolean bresult = false;
        try {
	        URL url = new URL(fileURL);
			URLConnection connection = url.openConnection();
			connection.connect();

			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(directory);
	
			byte data[] = new byte[1024*10];
	
			int count;
			
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush(); 
	
			// closing streams
			output.close();
			input.close();
        	bresult = true;
        } catch (Exception e) {
			e.printStackTrace();
        }
	    return bresult;
	}
    
    
    /**
     * Replaces "/" first, then each capital with its lowercase letter and an underscore, so "Ab/C"
     * becomes "a_b_c_"; the inserted text is never touched by later steps.
     */
    public String RefineFileName(String s)
    {
    	s  = s.replace("/", "_");
    	s  = s.replace("A", "a_");
    	s  = s.replace("B", "b_");
    	s  = s.replace("C", "c_");
    	s  = s.replace("D", "d_");
    	s  = s.replace("E", "e_");
    	s  = s.replace("F", "f_");
    	s  = s.replace("G", "g_");
    	s  = s.replace("H", "h_");
    	s  = s.replace("I", "i_");
    	s  = s.replace("J", "j_");
    	s  = s.replace("K", "k_");
    	s  = s.replace("L", "l_");
    	s  = s.replace("M", "m_");
    	s  = s.replace("N", "n_");
    	s  = s.replace("O", "o_");
    	s  = s.replace("P", "p_");
    	s  = s.replace("Q", "q_");
    	s  = s.replace("R", "r_");
    	s  = s.replace("S", "s_");
    	s  = s.replace("T", "t_");
    	s  = s.replace("U", "u_");
    	s  = s.replace("V", "v_");
    	s  = s.replace("W", "w_");
    	s  = s.replace("X", "x_");
    	s  = s.replace("Y", "y_");
    	s  = s.replace("Z", "z_");
    	
    	return s;
    }

    public void startLoadSound(String msWord, int miDictType)
    {
    	// A null or empty word returns without changing any state.
    	if(msWord == null || msWord.length() < 1)
    		return;
    	String msLocalTempDir = mDetailView.mDictActivity.getFilesDir().getAbsolutePath()+"/Temp/";
		boolean bFileExist = true;
        String msEncodedWord = GetFileNameFromWord(msWord);
		String fname = msLocalTempDir;
		if(miDictType == 0)
			fname += "en/"+msEncodedWord;
		else if(miDictType == 1)
			fname += "la/"+msEncodedWord;
	    File file = new File(fname);
	    msLocalSource = fname;
		this.msWord = msWord;
		this.miDictType = miDictType;
	    // A cached file skips fetching; otherwise fetching starts at the first stage.
	    if (!file.exists()) {
	    	miDataStatus = SPstt_Data1Loading;
	    	bFileExist = LoadSoundToLocal();
	    }
	    else
	    	miDataStatus = SPstt_Finished;
	    
	    if(bFileExist)
	    {
	    	try {
	    		// reset returns the player to the idle state, where setDataSource is accepted even
	    		// after an earlier sound.
	    		mp.reset();
				mp.setDataSource(msLocalSource);
				mp.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
	            // A file that cannot be set as a source is deleted so the next call fetches it
	            // again.
	            if(file.exists())
	                file.delete();
				miDataStatus = SPstt_GLoading;
			}

	    }
    }
    public void playSound()
    {
    	// Playback works only after onPrepared has run for the current source.
    	mp.start();
    	
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		File file = new File(msLocalSource);
		if (file.exists())
			file.delete();
		boolean bFileExist = LoadSoundToLocal();
        if(bFileExist) {
                try {
                    mp.reset();
                    mp.setDataSource(msLocalSource);
                    mp.prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        // Returning false makes MediaPlayer call onCompletion, which does nothing here.
        return false;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The sound button is shown only once the audio is ready to play.
		mDetailView.VisibleSoundButton();
        miDataStatus = SPstt_Finished;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
	}

}
