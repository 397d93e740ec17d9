/*
 * Hosts the snake game view and feeds it input from accelerometer tilt, the Back key and the
 * options menu. It also manages a banner ad's load state, a screen wake lock, the exit and about
 * dialogs, and integer settings saved as strings. onCreate records the screen size, links
 * SnakeView to this activity and its menu view, registers the accelerometer and wires the ad
 * listener. Each accelerometer reading becomes a DPAD key code passed to SnakeView.onSensorMove.
 * SnakeView calls back into the public methods here for ads, wake lock and preferences.
 */
package com.lannozo.android.snake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class SnakeActivity extends Activity implements SensorEventListener, AdListener {
  
  public static final String PREF = "SNAKE_PREF";  	// preference name
  /**
   * Pixel size of the display, set once in onCreate; static so other classes can read it without a
   * reference to the activity.
   */
  public static int nScreenWidth;					  // device LCD screen size
  public static int nScreenHeight;
  
  /**
   * Index into PREF_KEY, used as the nKey argument of readPreference and writePreference.
   */
  public static int KEY_SCORE = 0;   
  public static int KEY_SOUND_EFFECT = 1;
  public static final String[] PREF_KEY = {"SCORE", "SOUND_EFFECT"};  // preference key array
  
  /**
   * fSensorX takes the accelerometer's values[1] and fSensorY its values[0], so the axes are
   * swapped relative to the event array.
   */
  public float fSensorY, fSensorX;          // sensor data
  /**
   * Snapshot of the current tilt, copied by onLockSensorPosition.
   */
  public float fOldSensorY, fOldSensorX;    // for backup previous sensor data
  
  private SensorManager mSensorManager;
	private SnakeView mSnakeView;    
  PowerManager.WakeLock wakeLock;
  /**
   * The wake lock is held only while this flag is true, so repeated enable or disable calls
   * acquire or release it at most once.
   */
  private boolean bBacklightIdleDisabled = false;
  
  private final int MENU_ABOUT =0, MENU_QUIT =1;
  
  //Advertising
  private AdView mAdView = null;
  private AdRequest mAdRequest = null;
  /**
   * Counts of load requests started and of ads received.
   */
  private int m_nLoadAdCount = 0;
  private int m_nAdReadyCount = 0;
  /**
   * While LOADING, loadAdvertising refuses new requests until a callback sets OK or ERROR, or
   * hideAdView resets the state to NONE.
   */
  private int m_nAdState = AdState.NONE;
  public interface AdState{
    int ERROR = -1;
    int NONE = 0;
    int OK = 1;
    int LOADING = 2;
  }
  
  @Override
  public void onDismissScreen(Ad ad) { }

  @Override
  public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) { setAdState(AdState.ERROR); }

  /**
   * Removes the banner from the layout once an ad click takes the user out of the app.
   */
  @Override
  public void onLeaveApplication(Ad ad) { mAdView.setVisibility(View.GONE); }

  @Override
  public void onPresentScreen(Ad ad) { }

  @Override
  public void onReceiveAd(Ad ad) {
    ad.isReady();
    m_nAdReadyCount++; 
    setAdState(AdState.OK);
  }
  
  public void setAdState(int nState){ m_nAdState = nState; }
  /**
   * Returns true only when a new load was started. It returns false while a load is pending or
   * before onCreate has set mAdView.
   */
  public boolean loadAdvertising(){
    boolean bLoading = false;
    if ((m_nAdState != AdState.LOADING)&&(mAdView != null)){
      mAdView.setVisibility(View.VISIBLE);
      setAdState(AdState.LOADING); 
      mAdView.loadAd(mAdRequest);
      m_nLoadAdCount++; 
      bLoading = true;
    }
    return bLoading;
  }
  public void hideAdView(){
    if (mAdView != null){
      // Resetting to NONE lets the next showAdView start a fresh load even if the stopped one
      // never reported back. INVISIBLE keeps the banner's layout space.
      setAdState(AdState.NONE);
      mAdView.stopLoading();
      mAdView.setVisibility(View.INVISIBLE);
    }    
  }
  public void showAdView()
  {
    if (mAdView != null){
      mAdView.setVisibility(View.VISIBLE);
      loadAdvertising();
    }    
  }
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    // Get screen size
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    nScreenWidth = metrics.widthPixels;
    nScreenHeight = metrics.heightPixels;
    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main);
		
		mSnakeView = findViewById(R.id.snake_view);
    mSnakeView.setActivity(this);
    mSnakeView.setMenuView(findViewById(R.id.menu_view));
    
    // Sensor init
    fSensorY = 0; fSensorX = 0;
    fOldSensorY = 0; fOldSensorX = 0;
    
    mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    // onStop unregisters this listener and onResume registers it again, so tilt input stops while
    // the activity is not visible.
    mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
    
    mAdRequest = new AdRequest();
    mAdView = findViewById(R.id.adView);
    mAdView.setAdListener(this);
    
	}
	
	// Disable/Enable the auto sleep mode
  public void disableBacklightIdle(){
    // The guard keeps a second acquire from creating a new lock, which would leave the first one
    // held with no reference to release it.
    if (!bBacklightIdleDisabled){
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"SnakeView");
      wakeLock.acquire();
      bBacklightIdleDisabled = true;
    }
  }
  public void enableBacklightIdle(){
    if (bBacklightIdleDisabled){
      wakeLock.release();
      bBacklightIdleDisabled = false;
    }
  }

	// for backup sensor data
	public void onLockSensorPosition(){
    fOldSensorX = fSensorX;
    fOldSensorY = fSensorY;
	}
	
	// Process when the sensor state changed
	public void onSensorChanged(SensorEvent event) {
    synchronized (this) {
      if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
        fSensorX = event.values[1];
        fSensorY = event.values[0];
        if (Math.abs(fSensorX) > Math.abs(fSensorY)){
          if (Math.abs(fSensorX) > 3){
            if (fSensorX > 0)
              mSnakeView.onSensorMove(KeyEvent.KEYCODE_DPAD_RIGHT);
            else mSnakeView.onSensorMove(KeyEvent.KEYCODE_DPAD_LEFT);
          }
        }
        else{
          if (Math.abs(fSensorY) > 5){
            if (fSensorY > 0)
              mSnakeView.onSensorMove(KeyEvent.KEYCODE_DPAD_DOWN);
            else mSnakeView.onSensorMove(KeyEvent.KEYCODE_DPAD_UP);
          }
        }
      }
    }		
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	// Pause the game
	@Override
	protected void onPause() {		
		super.onPause();
		// Only the game is paused here; the sensor listener stays registered until onStop.
		mSnakeView.onPause();
	}
	
	// Reinitial Sensor Setting
	@Override
	protected void onResume() {
		super.onResume();
    Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	@Override
	protected void onStop() {
    mSensorManager.unregisterListener(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
    // Releases the wake lock if it is held, so the screen is not kept on after the activity is
    // gone.
    enableBacklightIdle();
		super.onDestroy();
	}
	
	// Process on Back Pressed
  @Override
  public void onBackPressed() {
    // Pauses the game before the dialog appears; answering No resumes it through onContinue.
    mSnakeView.onPause();
    onQueryExit();
  }  
	
	// Process on Key Pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  boolean bProcessed = false;
    // Requiring repeat count 0 makes a held Back key open the exit dialog only once.
    if ((keyCode == KeyEvent.KEYCODE_BACK)
        && (event.getRepeatCount() == 0)){
      onBackPressed();
      bProcessed = true;
    }
    else 
	    bProcessed = super.onKeyDown(keyCode, event);
	  	  
	  return bProcessed;
	}
	
	// Show application query exit dialog
  protected void onQueryExit(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(R.drawable.snake_icon);
    builder.setTitle(R.string.app_name);
    // Not cancelable, so the user must pick Yes or No; otherwise the game could stay paused with
    // no onContinue call.
    builder.setMessage(R.string.textExitQuery)
      .setCancelable(false)
      .setPositiveButton(R.string.textYes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            SnakeActivity.this.finish();
          }
      })
      .setNegativeButton(R.string.textNo, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
          mSnakeView.onContinue();
        }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }
  
	// Create Options Menu
	public boolean onCreateOptionsMenu(Menu menu){
  	super.onCreateOptionsMenu(menu);
    MenuInflater mMenuInflater = getMenuInflater();
  	mMenuInflater.inflate(R.menu.snake_menu, menu);  		  	
  	return true;
	}
		
	public boolean onOptionsItemSelected(MenuItem item){
  	super.onOptionsItemSelected(item);
  
  	switch(item.getItemId()){
  		case R.id.MENU_MORE: onMoreApp(); break;
  		case R.id.MENU_ABOUT: onAppAbout(); break;
  		case R.id.MENU_QUIT: finish(); break;			
  	}
  	
  	// Reports every item as handled, whether or not its id matched a case.
  	return true;
  }
	
	// Open the market search for more apps
	protected void onMoreApp(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market scheme needs a store app to handle it; startActivity throws
		// ActivityNotFoundException if none does.
		intent.setData(Uri.parse("market://search?q=Example Games Co."));
		startActivity(intent);
	}
	
	// Show Application About Info
  protected void onAppAbout(){
    String strVersionNumber ="";
    try {
        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
        // If the package lookup fails, the version stays an empty string and the dialog shows
        // "Version : ".
        strVersionNumber = pinfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    
    String strAboutMsg = getResources().getString(R.string.textCopyright);
    String strVersion = getResources().getString(R.string.version); 
    strVersion += " : " + strVersionNumber;
    strAboutMsg += "\n\n"; 
    strAboutMsg += strVersion;
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(R.drawable.snake_icon);
    builder.setTitle(R.string.app_name);
    builder.setMessage(strAboutMsg)
      .setCancelable(false)
      .setPositiveButton(R.string.textClose, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }
  
  // Read/store the preference in the Android shared preferences
  public int readPreference(int nKey, int nDefValue){
    SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    String pref_string = settings.getString(PREF_KEY[nKey], "");
    Integer nValue;
    if (!pref_string.equals("")) nValue = new Integer(pref_string);
    else nValue = new Integer(nDefValue);
    return nValue;
  }
  
  public void writePreference(int nKey, int newValue){    
    SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);    
    // Stores the int as a decimal string to match readPreference. commit writes synchronously, and
    // its success result is not checked.
    settings.edit().putString(PREF_KEY[nKey], Integer.toString(newValue)).commit();
 }
  
  
}
