/*
 * Shows a splash layout, then after a short delay either opens MainActivity when the database
 * check passes or installs the database from a compressed archive. makeDB picks the archive
 * source: the expansion file in the OBB folder, else an earlier finished download in private
 * storage, else a download whose URL RequestDbUrl gets from a license check. DownloadFileAsync
 * downloads when mZipSource is empty, extracts the archive into the files folder with unzip,
 * deletes it, then calls reload so the database check runs again. The shared preference flag
 * "IsDowloading" stays true while a download is written, so a partial archive left by an
 * interrupted run is deleted on the next run. The fields msUrl1 and mZipSource carry the chosen
 * source from makeDB or the license callbacks into the background task.
 */
package alnoria.common.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import en.ha.alnoria.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SplashScreen extends Activity {

	/**
	 * Buffer size shared by zip and unzip: 256 * 1024 = 262144 bytes.
	 */
	static final int BUFFER_SIZE = 256 * 1024;
	
	/**
	 * Set by onCreateDialog when onPreExecute calls showDialog, so progress and message updates
	 * from the task find it already created.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Download URL, set by the fallback in makeDB or by a license callback before
	 * DownloadFileAsync starts.
	 */
	public String msUrl1 = "";
	/**
	 * Path of an archive already on the device; it stays empty when a download is needed, and
	 * doInBackground uses exactly that emptiness to decide whether to download.
	 */
	public String mZipSource = ""; 

    public byte[] getSALT() {
        return Const.SALT;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Const.GetResource(R.layout.flash_screen));

		Handler customHandler = new Handler();

		// The 400 ms delay lets the splash layout appear before the database check runs on the
		// main thread.
		customHandler.postDelayed(new Runnable() {
			public void run() {
				/*
				 * once the delay is complete, follow these steps
				 */
				
				// Create Database if it doesn't exist.
				BisObject bisObject = new BisObject(SplashScreen.this);
				// After a failed check makeDB installs the database, and reload brings the
				// activity back through this check.
				if (!bisObject.checkDB()) {
					makeDB();
				} else {
					startActivity(new Intent(SplashScreen.this, MainActivity.class));
					finish();
				}
			}
		}, 400); // delay in millisec.
	}

    /**
     * Only a connected Wi-Fi network counts; on mobile data this returns false, which makes makeDB
     * ask the user before downloading.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager =
          (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       if (connectivityManager != null) {
           NetworkInfo networkInfo =
             connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
           return networkInfo != null && networkInfo.isConnected();
       }
       return false;
    }

	/**
	 * Restarts this activity with its own intent and no transition animation, so onCreate reruns
	 * the database check after installation.
	 */
	public void reload() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}
	
	/**
	 * Free bytes are available blocks times block size; doing this in double avoids int overflow,
	 * e.g. 100000 blocks × 4096 bytes = 409600000.
	 */
	public double GetSDSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		double blockSize = stat.getBlockSize();
		double availableBlocks = stat.getAvailableBlocks();

		double SDAvailSize = availableBlocks * blockSize;
		return SDAvailSize;
	}

	public void ShowLowSpaceMessage() {

		// The dialog cannot be cancelled; its only button closes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("There is not enought free space on SD card to install DB for this dict");
		builder.setCancelable(false);
		builder.setMessage("Please re-arrange your device!");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		alert.getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * Copies the whole file with one channel transfer from position 0 over the source size,
	 * overwriting the destination.
	 */
	public void copyFile(File sourceFile, File destFile) throws IOException {
	    FileInputStream inStream = new FileInputStream(sourceFile);
	    FileOutputStream outStream = new FileOutputStream(destFile);
	    FileChannel inChannel = inStream.getChannel();
	    FileChannel outChannel = outStream.getChannel();

	    inChannel.transferTo(0, inChannel.size(), outChannel);

	    inStream.close();
	    outStream.close();
	}

	private void makeDB() {
		boolean NeedToDownload = false;

		// Main expansion file name for version 1, looked up in the OBB folder.
		String mainFileName = Helpers.getExpansionAPKFileName(this, true, 1);
		String obbZipSourcePath = getObbDir().getAbsolutePath() + "/" + mainFileName;
		String privateZipSourcePath = getFilesDir().getAbsolutePath() + "/en_haDB.zip";

		File obbZipSource = new File(obbZipSourcePath);
		File privateZipSource = new File(privateZipSourcePath);
		NeedToDownload = !obbZipSource.exists();
		boolean isPrivateZipSourceExists = privateZipSource.exists();
		if (!NeedToDownload)
		{
			mZipSource = obbZipSourcePath;
			Log.d("Making data", "compressed data stored in obb file");
		}	
		else {
			
			if (isPrivateZipSourceExists)
			{
				// A true flag means an earlier download stopped before finishing, so the partial
				// archive is deleted and NeedToDownload stays true.
				boolean isDownloading = getSharedPreferences("FlashScreen", MODE_PRIVATE).getBoolean("IsDowloading", false);
				if (!isDownloading)
				{
			        NeedToDownload = false;
			        mZipSource = privateZipSourcePath;
				}	
				else {
					privateZipSource.delete();
				}	
			}
		}
			
		
   		boolean spaceAvailable = false;
    	// Downloading needs the larger free-space threshold, in bytes, than extracting an archive
    	// already on the device.
    	if (NeedToDownload) {
    		spaceAvailable = (GetSDSpace() >= 142137958.60000002);
    	}	
    	else {
    		spaceAvailable = (GetSDSpace() >= 97940480);
    	}	
		
		if (!spaceAvailable) {
			ShowLowSpaceMessage();
		} else {
			if (NeedToDownload) {

				// Without Wi-Fi the user must confirm: OK starts the license check, Cancel closes
				// the activity.
				if (!isWifiConnected())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(Const.GetResource(R.string.title_download_file_dialog)));
					builder.setCancelable(false);
					builder
							.setMessage(getResources().getString(Const.GetResource(R.string.download_file_dialog)));

					builder.setPositiveButton(
							getResources().getString(Const.GetResource(R.string.ok_button)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									dialog.cancel();
									RequestDbUrl();
								}
							});

					builder.setNegativeButton(
							getResources().getString(Const.GetResource(R.string.cancel_button)), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									finish();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
					alert.getWindow().setGravity(Gravity.BOTTOM);
				}
				else {
					// If RequestDbUrl throws, the fixed URL is used and the download starts at
					// once.
					try {
						RequestDbUrl();
					} catch (Exception ex) {
						Log.e("License Checking", "Checking exception", ex);
						String FileName = "en_haDB";

						msUrl1 = "http://www.filefactory.com/file/s7znkqcafcx/" + FileName + ".zip";

						if (msUrl1 != null && msUrl1.length() > 0) {
							new DownloadFileAsync().execute();
						}
					}
				}
		    }
			else {
				// An archive is on the device and mZipSource is set, so the task skips the
				// download and only extracts.
				new DownloadFileAsync().execute();
			}
		}
	}

	private void RequestDbUrl() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d("Expanation", getPackageName());
		final APKExpansionPolicy policy = new APKExpansionPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId));
		policy.resetPolicy();

		LicenseChecker checker = new LicenseChecker(this, policy, getPublicKey());
		checker.checkAccess( new LicenseCheckerCallback(){
			public void allow(int reason) {
				// Uses the first expansion URL the license server returned, falling back to the
				// fixed URL when none came back.
				if (policy.getExpansionURLCount() >= 1)
				{
					msUrl1 = policy.getExpansionURL(0);
				}	
				else {
					String FileName = "en_haDB";
					msUrl1 = "http://www.filefactory.com/file/s7znkqcafcx/" + FileName  + ".zip";

				}
				if (msUrl1 != null && msUrl1.length() > 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							new DownloadFileAsync().execute();
						}
					});
				}
			}
			// A denied license or an application error also falls back to the fixed URL, so the
			// download goes ahead whatever the check returns.
			public void dontAllow(int reason) {
				String FileName = "en_haDB";

				msUrl1 = "http://www.filefactory.com/file/s7znkqcafcx/" + FileName + ".zip";

				if (msUrl1 != null && msUrl1.length() > 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							new DownloadFileAsync().execute();
						}
					});
				}
			}

			public void applicationError(int reason) {
				String FileName = "en_haDB";

				msUrl1 = "http://www.filefactory.com/file/s7znkqcafcx/" + FileName + ".zip";
				
				if (msUrl1 != null && msUrl1.length() > 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							new DownloadFileAsync().execute();
						}
					});
				}
			}
		});		
	}

	/**
	 * Runs download and extraction off the main thread; a null result means success, any other
	 * string is the error text.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				String zipSourceFullName = mZipSource;
				boolean NeedToDownload = zipSourceFullName.isEmpty();
				if (NeedToDownload) {		
					Log.e("Download", "Start download data from link:" + msUrl1);
					zipSourceFullName = getFilesDir().getAbsolutePath() + "/en_haDB.zip";

	        		// An archive already at the private path is used as is, with no download.
	        		if (!(new File(zipSourceFullName)).exists()){
						SharedPreferences pref = getSharedPreferences("FlashScreen", MODE_PRIVATE);
						SharedPreferences.Editor prefEditor = pref.edit();
						// Committed before the first byte is written, so a run that dies
						// mid-download leaves the flag true for makeDB to find.
						prefEditor.putBoolean("IsDowloading", true);
						prefEditor.commit();

						int count;
						int bufferSize = 10 * 1024;
						byte data[] = new byte[bufferSize];
							
						URL url = new URL(msUrl1);
						URLConnection conexion = url.openConnection();
						conexion.connect();
						int lengthOfFile = conexion.getContentLength();

						InputStream input = new BufferedInputStream(
						url.openStream());
						OutputStream output = new FileOutputStream(
							getFilesDir().getAbsolutePath() + "/en_haDB.zip");

						long total = 0;
						long updateTotal = 0;
						while ((count = input.read(data)) != -1) {
							total += count;
							// Progress is published once more than 1% of the length arrived since
							// the last update: with a length of 1000000, after 10240 bytes 1024000
							// > 1000000, so "1" is published.
							if ((total - updateTotal) * 100 > lengthOfFile) {
								updateTotal = total;
								publishProgress(""+(int) (total * 100 / lengthOfFile));
							}	
							output.write(data, 0, count);
						}
							
						output.flush();
						output.close();
						input.close();

						// Cleared only after the whole file was written and closed.
						prefEditor.putBoolean("IsDowloading", false);
						prefEditor.commit();
						
						Log.e("Download", "Cpmplete download data");
						
	        		}
	        	}	

				// Sets the bar to 100 and swaps the dialog message before extraction; the message
				// change must run on the UI thread.
				publishProgress("100");
				runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog.setMessage(getResources().getString(Const.GetResource(R.string.unzip_file_dialog)));
					}
				});
				String destinationPath = getFilesDir().getAbsolutePath() + "/";
				Log.e("Zip", "Start unzip data");
				try {
					unzip(zipSourceFullName, destinationPath, this);
				}
				 catch (IOException ioe2) {
					Log.w("Zip", "file: '" + zipSourceFullName + "' couldn't be uncompress", ioe2);
					// Extraction failed: the archive is kept and the error text makes
					// onPostExecute show the failure toast.
					return ioe2.toString();
				}
					
		        // A failed delete is only logged; the task still reports success.
		        try {	
					new File(zipSourceFullName).delete();
		    	} catch (Exception e2) {
		    		Log.w("LVLDL", "file: '" + zipSourceFullName + "' couldn't be deleted", e2);
		    	}
				
			} catch (Exception e) {
				Log.e("download error", e.toString());
				return e.toString();
			}
			return null;

		}

		/**
		 * Lets unzip report progress, since publishProgress is protected in AsyncTask and not
		 * callable from the outer class.
		 */
		public void UpdateProgress(int value)
		{
            publishProgress(""+value);
		}
		
		/**
		 * values[0] is a whole percentage as text, parsed for the bar.
		 */
		protected void onProgressUpdate(String... values) {
			Log.d("ANDRO_ASYNC", values[0]);
			mProgressDialog.setProgress(Integer.parseInt(values[0]));

		}

		@Override
		protected void onPostExecute(String error) {
			// Success reloads the activity to rerun the database check; any error shows a toast
			// and closes the activity.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			if (error == null) {
				reload();
			} else {
				Toast.makeText(SplashScreen.this, getResources().getString(Const.GetResource(R.string.install_failed)), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

    /**
     * Each path becomes one flat entry named by the text after its last '/', so equal file names
     * in different folders give duplicate names; both streams are closed in finally blocks.
     */
    public static void zip(String[] _files, String zipFileName) throws IOException {
        final int BUFFER = BUFFER_SIZE;

        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
        try {
            byte[] data = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                try {
                    ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    origin.close();
                }
            }
        }
        finally {
            out.close();
        }
    }

    /**
     * Extracts each entry under _targetLocation, which must end with a separator because entry
     * names are appended directly; progress goes through downloadFileAsync when it is not null.
     */
    public void unzip(String _zipFile, String _targetLocation, DownloadFileAsync downloadFileAsync) throws IOException {
        Log.d("Unzip", "source: " + _zipFile + " Dest: " + _targetLocation);

        final int BUFFER = BUFFER_SIZE;
        byte data[] = new byte[BUFFER];

        // Progress is measured against this fixed byte count, not the archive size: at total
        // 1000000, 100000000 > 89036800, so UpdateProgress(1) is sent.
        int base = 89036800;
        long total = 0;
        long updateTotal = 0;
        ZipInputStream zin;

        try {

            //create target location folder if not exist
            File targetFolder = new File(_targetLocation);
            if (!targetFolder.isDirectory())
                targetFolder.mkdirs();

            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(_zipFile), BUFFER));
            try {
                ZipEntry entry;
                int curTotal;
                // any failing entry stops the whole extraction
                try
                {
                    while ((entry = zin.getNextEntry()) != null) {
                        String filePath = _targetLocation + entry.getName();
                        // Every entry must resolve inside the target folder; the added separator
                        // stops a sibling such as "files2" from matching "files". One that
                        // resolves outside throws, and the whole extraction stops with files
                        // written so far kept.
                        File canonicalTargetPath = new File(_targetLocation).getCanonicalFile();
                        File canonicalDestination = new File(filePath).getCanonicalFile();
                        if (!canonicalDestination.getPath().startsWith(canonicalTargetPath.getPath() + File.separator)) {
                            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalDestination));
                        }
                        else if (entry.isDirectory())
                        {
                                //create the directory
                                File unzipFile = new File(filePath);
                                if (!unzipFile.isDirectory())
                                    unzipFile.mkdirs();
                        }
                        else
                        {
                            // Existing files are overwritten, not appended to.
                            FileOutputStream fout = new FileOutputStream(filePath, false);
                            BufferedOutputStream dest = new BufferedOutputStream(fout, BUFFER);
                            try {
                                while ((curTotal = zin.read(data, 0, BUFFER)) != -1) {
                                    dest.write(data, 0, curTotal);
                                    total = total + curTotal;
                                    if (downloadFileAsync != null && (total - updateTotal) * 100 > base) {
                                        updateTotal = total;
                                        downloadFileAsync.UpdateProgress((int) (total * 100 / base));
                                    }
                                }
                                zin.closeEntry();
                            } finally {
                                dest.flush();
                                dest.close();
                            }
                        }
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    // Any failure is rethrown as IOException, the only checked type callers
                    // handle.
                    throw new IOException(ex);
                }
            }
            finally
            {
                zin.close();
            }
        } catch (IOException e) {
            Log.e("Zip", "Unzip exception", e);
            throw e;
        }
    }
    
	/**
	 * Dialog ID shared by showDialog, dismissDialog and onCreateDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getResources().getString(Const.GetResource(R.string.downloading_dailog)));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
			return mProgressDialog;
		default:
			return null;
		}
	}

	/**
	 * Base64 public key LicenseChecker uses to verify license server responses.
	 */
	public String getPublicKey() {
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}
}
