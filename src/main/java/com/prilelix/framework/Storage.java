/*
 * Builds key=value requests, sends them to a game server on background threads, and parses
 * marker-delimited replies into public fields. The server can replace the version number, ad split
 * count, publisher and three URLs. These fields start from shared preferences, and their fallback
 * defaults depend on whether Play services and a browser are available. getVersion, getAdUrls and
 * transmitSolution each fill a fresh pair of name and content arrays and hand them to a
 * StorageThread, which calls connect. Depending on its flags, the thread then loads an ad, shows
 * an update dialog or does nothing more.
 */
package com.prilelix.framework;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.prilelix.skeet.Skeet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class Storage {

	/**
	 * The worker thread uses this for its callbacks: loading the internal ad, reading package info
	 * and posting the update dialog.
	 */
	private Skeet app;
	
	private String[] versionNames;      // String arrays for Version transmission
	private String[] versionContents;
	/**
	 * Counts how many leading slots of the arrays buildString encodes; the remaining slots up to
	 * maxVariables stay null.
	 */
	private int versionCount;
	
	private String[] adNames;           // String arrays for Ads retrieval
	private String[] adContents;
	private int adCount;
	
	private String[] solutionNames;     // String arrays for Solved Level data transmission
	private String[] solutionContents;
	private int solutionCount;

	/**
	 * These values are seeded by retrievePreferences and overwritten by connect on a worker thread
	 * whenever a reply line carries the matching markers.
	 */
	public String publisher;
	public String adUrl;
	public String targetUrl;
	public String downloadUrl;

	private int maxVariables = 30;
	/**
	 * With -1, any non-negative installed versionCode is never less than this, so no update dialog
	 * is shown until the server sends a version.
	 */
	public int version = -1;
	/**
	 * Upper bound for the random ad sequence in getAdUrls; with 0 the sequence is always 0.
	 */
	public int adSplit = 0;

	private static final String HOME_URL = "https://www.gamestudio.example";
    private static final String DEFAULT_PUBLISHER = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
    private static final String DEFAULT_TARGET_URL = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
    private static final String DEFAULT_NO_PLAY_AD_URL = "https://www.gamestudio.example/gameofthedayad/";
    private static final String DEFAULT_DOWNLOAD_URL = "https://www.gamestudio.example/gameofthedayad/game.apk";
    private static final String DEFAULT_AD_URL = "https://www.gamestudio.example/generalad/";
    private static final String DEFAULT_PUBLISHER_TV = "https://play.google.com/store/apps/details?id=APP_ID";
    private static final String DEFAULT_TARGET_URL_TV = "https://play.google.com/store/apps/details?id=APP_ID";

    public boolean playServicesAvailable;
    public boolean browserAvailable;

    /**
     * Three cases: Play services with a browser, Play services without a browser, and no Play
     * services, which falls back to the home URL.
     */
    public String getDefaultPublisher() {
        if (playServicesAvailable) {
            if (browserAvailable) {
                return DEFAULT_PUBLISHER;
            } else {
                return DEFAULT_PUBLISHER_TV;
            }
        }
        return HOME_URL;
    }

    public String getDefaultTargetURL() {
        if (playServicesAvailable) {
            if (browserAvailable) {
                return DEFAULT_TARGET_URL;
            } else {
                return DEFAULT_TARGET_URL_TV;
            }
        }
        // Without Play services the target becomes the direct download URL.
        return DEFAULT_DOWNLOAD_URL;
    }


    public String getDefaultAdURL() {
        if (playServicesAvailable) {
            return DEFAULT_AD_URL;
        }
        return DEFAULT_NO_PLAY_AD_URL;
    }

    /**
     * A null bundle resets both flags to false, discarding the values passed to the constructor.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            playServicesAvailable = savedInstanceState.getBoolean("playServicesAvailable", false);
            browserAvailable = savedInstanceState.getBoolean("browserAvailable", false);
        } else {
            playServicesAvailable = false;
            browserAvailable = false;
        }
    }

    public Bundle saveState() {
        Bundle data = new Bundle();
        data.putBoolean("playServicesAvailable", playServicesAvailable);
        data.putBoolean("browserAvailable", browserAvailable);
        return data;
    }

	public Storage(Skeet skeet, boolean playServicesAvailable, boolean browserAvailable) {
		app = skeet;
        this.playServicesAvailable = playServicesAvailable;
        this.browserAvailable = browserAvailable;

		versionCount = 0;
		adCount = 0;
		solutionCount = 0;
	}

    /**
     * The string defaults come from the availability flags, so those flags must be settled
     * (constructor or restoreState) before this call.
     */
    public void retrievePreferences(SharedPreferences appPrefs) {
        version = appPrefs.getInt("VERSION", -1);
        adSplit = appPrefs.getInt("ADSPLIT", 0);
        publisher = appPrefs.getString("PUBLISHER", getDefaultPublisher());
        adUrl = appPrefs.getString("adUrl", getDefaultAdURL());
        targetUrl = appPrefs.getString("targetUrl", getDefaultTargetURL());
        downloadUrl = appPrefs.getString("downloadUrl", DEFAULT_DOWNLOAD_URL);
    }

    /**
     * Only writes into the editor; the caller has to commit or apply it.
     */
    public void storePreferences(SharedPreferences.Editor appPrefs) {
        appPrefs.putInt("VERSION", version);
        appPrefs.putInt("ADSPLIT", adSplit);
        appPrefs.putString("PUBLISHER", publisher);
        appPrefs.putString("adUrl", adUrl);
        appPrefs.putString("targetUrl", targetUrl);
        appPrefs.putString("downloadUrl", downloadUrl);
    }

	public void getVersion(String game) {
		Log.i("GAMESTUDIO","Checking for version updates");
		versionCount = 4;  // versionCount = number of variables since we have an array of strings where the number of
		                   // strings = number of variables (no entries for arrays!)
		versionNames = new String[maxVariables];  // the new String arrays are large enough that we can define any number of variables up to "maxVariables"
		versionContents = new String[maxVariables];
		versionNames[0] = "f_request";          // The names of the strings have to match those expected by load_save6.php
		versionContents[0] = "get_version";     // We need two sets of values: variable name, variable content
		versionNames[1] = "f_game";             // example: foo=bar => foo is "name" of the variable, bar is "value" of the variable
		versionContents[1] = game;
        versionNames[2] = "f_browseravailable";
        versionContents[2] = String.valueOf(browserAvailable);
        versionNames[3] = "f_playservicesavailable";
        versionContents[3] = String.valueOf(playServicesAvailable);

        // Each call allocates new arrays, so an earlier thread that is still running keeps its own
        // request data.
        StorageThread stt = new StorageThread(versionNames,versionContents,versionCount);  // Start a separate thread for communication so that the game
		stt.setPriority(Thread.NORM_PRIORITY);                              // does not wait for the server
		stt.getVersion = true;
		stt.start();
	}
	
	public void getAdUrls(String game) {
		Log.i("GAMESTUDIO","Get the internal ad url");
		adCount = 3;
	    adNames = new String[maxVariables];
		adContents = new String[maxVariables];
		adNames[0] = "f_request";
		adContents[0] = "get_internal_ad";
		adNames[1] = "f_game";
		adContents[1] = game;
		adNames[2] = "f_sequence"; 
		// For adSplit 3, random()*3 lies in [0,3) and its floor is 0.0, 1.0 or 2.0; String.valueOf
		// of a double sends text such as "2.0".
		adContents[2] = String.valueOf(Math.floor(Math.random() * Math.floor(adSplit)));
		StorageThread stt = new StorageThread(adNames,adContents,adCount);  
		stt.setPriority(Thread.NORM_PRIORITY);                              
		stt.getAdURLs = true;
		stt.start();
	}
	
	/**
	 * All four values are sent as given, after URL-encoding.
	 */
	public void transmitSolution(String game, String level, String playfield, String score) {
		Log.i("GAMESTUDIO","Storing solved level");
		solutionCount = 5;
		solutionNames = new String[maxVariables];
		solutionContents = new String[maxVariables];
		solutionNames[0] = "f_request";
		solutionContents[0] = "store_level";
		solutionNames[1] = "f_game";
		solutionContents[1] = game;
		solutionNames[2] = "f_level";
		solutionContents[2] = level;
		solutionNames[3] = "f_playfield";
		solutionContents[3] = playfield;
		solutionNames[4] = "f_score";
		solutionContents[4] = score;
		
		StorageThread stt = new StorageThread(solutionNames,solutionContents,solutionCount);
		stt.setPriority(Thread.NORM_PRIORITY);                              
		// Neither flag is set, so the thread only sends the request and runs no follow-up.
		stt.start();
	}

	/**
	 * Example: names {"f_request","f_game"} with contents {"get_version","x"} give
	 * "f_request=get_version&f_game=x". If an exception occurs partway, for instance from a null
	 * content, the pairs already appended are returned.
	 */
	private String buildString(String[] names, String[] contents, int count) {
		String data = "";
	    try {
	    	for (int i=0;i<count;i++) { // In this loop we URL-encode the variable names and contents and put them
	    		if (i != 0) {           // into the data string. We use the & sign to separate them.
		    		data += "&";
		        }
	    		data += URLEncoder.encode(names[i], "UTF-8") + "=" + URLEncoder.encode(contents[i], "UTF-8");
	    	}
	    } catch (Exception e) {
	    	Log.i("GAMESTUDIO","***********************");
	    	Log.i("GAMESTUDIO","* URL ENCODING FAILED *");
	    	Log.i("GAMESTUDIO","***********************");
	    	e.printStackTrace();
	    }
	    return data;
	}

	/**
	 * Returns "success" if any reply line contains that word, otherwise "failure". Fields parsed
	 * before an exception keep their new values.
	 */
	private String connect(String[] names, String[] contents, int count) {

		String returnString = "failure";
		try {
			// The whole request travels in the query string; nothing is written to the request
			// body.
			URL dataUrl = new URL("https://www.gamestudio.example/load_save6.php?"+ buildString(names, contents, count));
			HttpsURLConnection connection = (HttpsURLConnection) dataUrl.openConnection(); // open a connection to the website
		    connection.setDoInput(true); 
		    connection.setDoOutput(true); 
		    connection.setUseCaches(false);
		    connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		    String line;
		    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		    // Each line is scanned on its own for every marker, so a value and its end marker must
		    // be on the same line.
		    while ((line = rd.readLine()) != null) { // Check and note the returned data in the fields version, adSplit, publisher and the urls
			    Log.i("GAMESTUDIO","String returns: "+ line);
			    if (line.contains("success")) {
			    	returnString = "success";
			    }
	            // The value sits between the marker and its END OF marker; 7 is the length of
	            // "ADSPLIT". Example: "ADSPLIT3ENDOFADSPLIT" gives i1=0, i2=8 and
	            // substring(7,8)="3". Non-numeric text throws, which ends the reading loop.
	            int i1 = line.indexOf("ADSPLIT");
	            int i2 = line.indexOf("ENDOFADSPLIT");
	            if ((i1 != -1) && (i2 != -1)) {
	            	adSplit = Integer.valueOf(line.substring(i1+7,i2));
	            }
	            i1 = line.indexOf("VERSION");
	            i2 = line.indexOf("ENDOFVERSION");
	            if ((i1 != -1) && (i2 != -1)) {
	            	// The skip of 7 is the length of "VERSION"; a reply of "VERSION31ENDOFVERSION"
	            	// sets version to 31.
	            	version = Integer.valueOf(line.substring(i1+7,i2));
	            }
	            i1 = line.indexOf("PUBLISHER");
	            i2 = line.indexOf("ENDOFPUBLISHER");
	            if ((i1 != -1) && (i2 != -1)) {
	            	// The skip of 9 is the length of "PUBLISHER". The value arrives URL-encoded
	            	// and is decoded as UTF-8.
	            	publisher = URLDecoder.decode(line.substring(i1+9,i2),"UTF-8");
	            }

	            i1 = line.indexOf("ADURL");
	            i2 = line.indexOf("ENDOFADURL");
	            if ((i1 != -1) && (i2 != -1)) {
                    // The skip of 5 is the length of "ADURL".
                    adUrl = URLDecoder.decode(line.substring(i1 + 5, i2), "UTF-8");
                }

	            i1 = line.indexOf("TARGETURL");
	            i2 = line.indexOf("ENDOFTARGETURL");
	            if ((i1 != -1) && (i2 != -1)) {
                    // The skip of 9 is the length of "TARGETURL".
                    targetUrl = URLDecoder.decode(line.substring(i1 + 9, i2), "UTF-8");
                }

                i1 = line.indexOf("DOWNLOADURL");
                i2 = line.indexOf("ENDOFDOWNLOADURL");
                if ((i1 != -1) && (i2 != -1)) {
                    // The skip of 11 is the length of "DOWNLOADURL".
                    downloadUrl = URLDecoder.decode(line.substring(i1 + 11, i2), "UTF-8");
                }
		    }
		} catch (Exception e) {
			Log.i("GAMESTUDIO","***********************************");
	    	Log.i("GAMESTUDIO","* Could not get the response data *");
	    	Log.i("GAMESTUDIO","***********************************");
	    	e.printStackTrace();
		}
		return returnString;
	}

	/**
	 * Runs one request off the UI thread. The flags must be set before start(); with neither flag
	 * the request is only sent.
	 */
	public class StorageThread extends Thread {

		/**
		 * These are the arrays and count from the Storage method that created this thread; connect
		 * reads only the first count entries.
		 */
		private String[] names;
		private String[] contents;
		private int count;
		
		public boolean getVersion = false;
		public boolean getAdURLs = false;
		
		StorageThread(String[] names, String[] contents, int count) {
			this.names = names;
			this.contents = contents;
			this.count = count;
		} 
		
		@Override
		public void run() {
			// The reply updates the Storage fields before any follow-up reads them.
			connect(names,contents,count);
			if (getVersion || getAdURLs) {  // No follow-up for transmitting solved level data
				// If both flags were set, only the ad branch would run.
				if (getAdURLs) {
					// contents[2] holds the f_sequence value for ad requests only; for other
					// requests this index means something else.
					Log.i("GAMESTUDIO","Sequence="+contents[2]);
		            Log.i("GAMESTUDIO","adUrl="+adUrl);
					// Called directly on this worker thread, after connect has stored adUrl.
					app.outerLoadInternalAd();
				} 
				else if (getVersion) {
					try {
					    PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
					    Log.i("GAMESTUDIO","versionCode="+String.valueOf(pInfo.versionCode)+" / StorageVersion="+String.valueOf(version));
					    // Example: installed versionCode 30 and server version 31 show the dialog;
					    // a server version of 30 or -1 does not.
					    if (pInfo.versionCode < version) {
					    	ShowUpdateDialog sud = new ShowUpdateDialog();  // Create a new post class
				    		app.gameView.post(sud);                         // Post the showUpdated runnable on the GameView
					    }
					} 
					catch (Exception e) {
					}
				}
				
			}
		}
	}
		
	class ShowUpdateDialog implements Runnable {  // This is needed to interact with the UI thread (a new update is available)
				
		@Override
		public void run() {  
			// Runs when gameView handles the posted runnable, not on the worker thread.
			app.showUpdateDialog();
		}
	}

}
