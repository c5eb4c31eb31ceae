/*
 * Runs a calculator that takes input from speech or an on-screen keypad and writes each result
 * into an input field as "formula=value". Speech results are stored in onActivityResult and
 * handled in onPostResume, which passes candidates through calculateInput to find one that parses
 * and then hands it to onTextReady. preprocessInput turns spoken words into digits and operators
 * using strings localized to the language chosen in the spinner; locales and languageCodes share
 * the spinner's indices, and srcLocale and srcLangCode are re-read from the spinner before most
 * uses. The purchase state from BillingConnector controls the upgrade button, its blinking timer
 * and access to saving and loading text files.
 */
package com.dortalix.vocalcalc;

import app.collector.DataCollector;
import app.collector.DataUploader;
import app.collector.UploadListener;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.speech.AppPrefs;
import app.speech.BillingConnector;
import app.speech.ConfirmDialog;
import speech.InputSetup;
import speech.TextReadyListener;
import app.speech.TranslateTask;
import app.speech.TtsController;
import common.ResultListener;

import calc.AngleMode;
import calc.Expression;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity
implements TextReadyListener, ResultListener{

	/**
	 * Request code checked in onActivityResult only when the request code is not 1234; a result
	 * code of 1 there calls installTtsData.
	 */
	private int ttsCheckCode = 0;
	/**
	 * Value 1 makes onCalculate re-read and process changed field text; with 2, onCalculate only
	 * speaks the field through sendToCalculator.
	 */
	private int inputMode = 2;
	/**
	 * Set by the text watcher on every edit and cleared once the text has been processed;
	 * onCalculate reprocesses the field only while this is true.
	 */
	private boolean inputChanged = false;
	/**
	 * True only when both stored flags are set; while false, setupLanguages applies its one-time
	 * default source and destination languages.
	 */
	boolean langListUpdated = false;
	/**
	 * Text already handled; onCalculate strips it from the start of the field so only newly added
	 * text is processed. Set to "" on each language change.
	 */
	String lastInput;
	/**
	 * Last key inserted by onKeyPressed, used to replace a repeated operator, to detect a second
	 * "=" and to ignore a repeated solve(. onCreate sets it to "" because onKeyPressed calls
	 * equals on it.
	 */
	String lastKey;
	boolean purchased = false;
	/**
	 * Set by the pro timer after its first 40-second cycle while the app is not purchased.
	 */
	boolean trialEnded=false;
	String defaultLanguage;
	int sdkVersion;
	String defaultCountry;
	Locale defaultLocale;

	private  ImageButton helpButton;
	private  ImageButton shareButton;

	private Button voiceButton;
	private Button calcButton;
	TtsController calculatorController;
	boolean speechNewline;
	CalcButtonsView calcButtons;
	private ScrollView scrollView;
	private FEditText inputField;
	private Button upgradeButton;
	Spinner languageSpinner;
	CountDownTimer proTimer;
	Context appContext;
	private SharedPreferences prefs;
	/**
	 * Created in onCreate and read by startProTimer and showProDialog, so those must not run
	 * before onCreate.
	 */
	public static BillingConnector licenseHelper;
	/**
	 * Set in onCreate; requestPhonePermission, openUrl and the help button use it as the Activity
	 * for permission requests and intents.
	 */
	public static MainActivity appActivity;

	/**
	 * Static handle that reportDeviceData reads, so it must be assigned before that method is
	 * called.
	 */
	public static MainActivity instance;
	private Button srcLangButton;
	private Button dstLangButton;
	/**
	 * Indexes into languageCodes and locales used by the two quick language buttons;
	 * setupLanguages and detectLocaleLanguages set them.
	 */
	int srcLangIndex;
	int dstLangIndex;
	Locale englishLocale;
	Locale spanishLocale;
	Locale srcLocale;
	Locale dstLocale;
	/**
	 * Set through setVoiceEnabled; together with autoCalculate it restarts speech recognition
	 * after a result is calculated.
	 */
	boolean autoSend = false;
	int englishIndex;
	int spanishIndex;
	private int  buttonPadding,padding;

	/**
	 * Refreshed from BillingConnector in onCreate, startProTimer and onCalculate, and set by
	 * updatePurchaseState.
	 */
	boolean	isPro;
	/**
	 * When true, calculateInput does not restart voice recognition after a result.
	 */
	boolean voicePaused = false;
	String[] languageCodes;
	String srcLangCode;
	String dstLangCode;
	ArrayList<Locale> locales;
	/**
	 * Holds the action deferred by the pro dialog (opening the save or open file dialog);
	 * updatePurchaseState(true) sends it one empty message and then drops it.
	 */
	Handler callbackHandler;
	AdManager adManager;
	/**
	 * Candidates from the last recognition, best first, as returned in the EXTRA_RESULTS list.
	 */
	ArrayList <String> speechResults;
	private Handler uiHandler;
	Handler handler;
	Handler translateHandler;
	ProgressDialog progressDialog;
	/**
	 * Lines passed to calculateLines or the translation task; onTextReady always fills it with one
	 * element.
	 */
	String[] pendingLines;
	ResultViewDialog resultDialog;
	private String previousText = "";
	private String previousResult = "";
	/**
	 * Set when recognition results arrive; onPostResume handles them and then clears it.
	 */
	boolean  speechPending = false;
	private boolean unusedFlag = false;
    /**
     * Last evaluated value; it replaces "Ans" keys and the spoken answer word, and becomes the
     * left operand when a new line starts with an operator.
     */
    double lastResult;
    /**
     * Tracks only what setSoftInputVisible last asked for, not the real keyboard state.
     */
    boolean softInputShown = false;
	private final String deviceDataSentKey = "PrefHasDeviceDataSent";
	/**
	 * Set by the voice button; with autoSend it starts another recognition after each calculated
	 * result.
	 */
	boolean autoCalculate = false;
	/**
	 * When true and recognition returns more than one candidate, onPostResume opens
	 * ResultViewDialog instead of choosing a candidate itself.
	 */
	boolean showSuggestions = false;


	public MainActivity() {
	}

	// temporarily switches the resources to the given locale to read one string
	private String getLocalizedString(int labelResId, Locale locale){
		// Changes the locale in the Configuration of the shared activity resources, so every
		// getString call made before the restore below also reads from the given locale.
		Resources standardResources = getResources();
		Configuration configuration = standardResources.getConfiguration();
		Locale savedLocale = configuration.locale;
		configuration.locale = locale;
		standardResources.updateConfiguration(configuration, null);
		String localized = standardResources.getString(labelResId);

		// Restoring the saved locale keeps the rest of the UI in its own language; without this
		// every later string lookup would stay in the requested locale.
		configuration.locale = savedLocale;
		standardResources.updateConfiguration(configuration, null);

		return  localized;
	}

	/**
	 * Moves the cursor one position left; at position 0 it stays where it is.
	 */
	private void moveCursorLeft(){

		int pos = inputField.getSelectionStart();
		if(pos > 0){
			inputField.setSelection(pos -1 );
		}
	}
	/**
	 * Moves the cursor one position right, stopping at the text length.
	 */
	private void moveCursorRight(){

		int pos = inputField.getSelectionStart();
		if(pos < inputField.length()){
			inputField.setSelection(pos + 1);
		}
	}

	/**
	 * Tries the store app's market: scheme first; if no activity handles it, startActivity throws
	 * and the https page is opened instead, this time without FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void openPlayStore(Context context,String appName) {
		try {
			Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+appName));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		} catch (Exception anfe) {
			String intString="https://play.google.com/store/apps/details?id="+appName;

			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intString)));
		}
	}

	/**
	 * Receives the result of the ordered broadcast sent by queryVoiceDetails and only reports
	 * problems as toasts; the language details in the result bundle are not read.
	 */
	private class VoiceResultReceiver extends BroadcastReceiver {

		/* Displays the received broadcast */
		public void showToast(String message) {
			Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
		}

		/**
		 * Each toast is posted through uiHandler, which onCreate creates just before
		 * queryVoiceDetails sends the broadcast.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// With false, getResultExtras returns null instead of creating an empty bundle, which
			// is what the null check below relies on.
			final Bundle bundle = getResultExtras(false);
			if (getResultCode() != Activity.RESULT_OK) {
				uiHandler.post(new Runnable() {
					public void run() {
						showToast("Error code:" + getResultCode());
					}
				});
			}

			if (bundle == null) {
				uiHandler.post(new Runnable() {
					public void run() {
						showToast("No extra");
					}
				});
			}

		}
	}

	/**
	 * getVoiceDetailsIntent returns null when no recognition service provides voice details, and
	 * in that case nothing is sent. The broadcast starts with RESULT_OK, so the receiver shows an
	 * error code only if the responding receiver changed it.
	 */
	private void queryVoiceDetails() {

		Intent voiceIntent = RecognizerIntent.getVoiceDetailsIntent(this);

		if (voiceIntent == null) {
			return;
		}

		sendOrderedBroadcast(voiceIntent, null, new VoiceResultReceiver(),null, Activity.RESULT_OK, null, null);
	}

	/**
	 * Replaces the last occurrence only. For example, replaceLast("1+2+3", "+", "-") gives
	 * "1+2-3", and a missing target returns the string unchanged. An empty toReplace matches at
	 * the end, so the replacement is appended.
	 */
	public static String replaceLast(String string, String toReplace, String replacement) {
		int pos = string.lastIndexOf(toReplace);
		if (pos > -1) {
			return string.substring(0, pos)
					+ replacement
					+ string.substring(pos + toReplace.length(), string.length());
		} else {
			return string;
		}
	}
	/**
	 * Sends the launcher install-shortcut broadcast with an icon and the app name. The preference
	 * flag is written right after sending, whether or not a launcher acted on it, and any
	 * exception is ignored.
	 */
	private void addShortcut() {
		try {
			//Adding shortcut for MainActivity 
			//on Home screen
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			boolean iconAdded = prefs.getBoolean("Speech2TextIconAdded", false);
			// the shortcut is added only once
			if (!iconAdded) {
				Intent shortcutIntent = new Intent(this, MainActivity.class);

				shortcutIntent.setAction(Intent.ACTION_MAIN);

				Intent addIntent = new Intent();
				addIntent
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(MainActivity.this,
								R.drawable.icon48x48)); 

				// Asks the launcher not to create a second icon if one exists.
				addIntent.putExtra("duplicate", false);
				addIntent
				.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				MainActivity.this.sendBroadcast(addIntent);               
				SharedPreferences.Editor editor = prefs.edit();		    
				editor.putBoolean("Speech2TextIconAdded", true);
				editor.commit();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Static method that reads the activity through instance. The 24-hour window is 24*3600*1000 =
	 * 86,400,000 ms counted from the last stored completion time. That time is saved only when
	 * collection completes while READ_PHONE_STATE is granted, so without the permission collection
	 * runs again on every call.
	 */
	public static void reportDeviceData() {
		// Device atlas reporting code, at most once a day:
		long currentMs = System.currentTimeMillis();
		// AppPrefs keeps the time of the last completed upload in milliseconds.
		long dateMs = AppPrefs.getDeviceAtlasMs(instance.getApplicationContext());
        if ((currentMs - dateMs)
                < 24 * 3600 * 1000) {
            return;
        }
        
		// Any exception while setting up or starting the collector is ignored, so reporting never
		// stops activity creation.
		try {
		    DataCollector collector
		         = new DataCollector("YOUR_DEVICE_ATLAS_KEY");
	
		    // DataUploader gets the activity as context and a listener that logs status messages
		    // and records completion.
		    collector.addCallback(new DataUploader(
		         instance,
		         new UploadListener() {
		            @Override
		            public void onMessage(String status) {
		                Log.v("DeviceAtlas", "Status " + status);
		            }
		            @Override
		            public void onComplete() {
		                // instance is copied into a local so the null check and the permission
		                // check act on the same object.
		                MainActivity current = instance;
		                if (current != null && current.hasPhonePermission() ) {
		                	// Storing the current time here starts the next 24-hour wait.
		                	AppPrefs.setDeviceAtlasMs(instance.getApplicationContext(), System.currentTimeMillis() );
		                	Log.v("DeviceAtlas", "Completed");
		                }
		            }
		    	}
		    )
		    );
	
		    collector.startCollection();
	
			} catch (Exception e) {
	
	
			}	
		
	
	}

	/**
	 * Counts both brackets anywhere in the string, not in order. Missing closers are appended and
	 * missing openers are prepended: "(2+3" gives "(2+3)" and "2+3)" gives "(2+3)". ")(" has equal
	 * counts and comes back unchanged.
	 */
	private String balanceParens(String str) {
		int openCount = 0;
		int closeCount = 0;
		for(int i=0; i < str.length(); ++i){
			if(str.charAt(i) == '(')
				openCount++;
			else if(str.charAt(i) == ')')
				closeCount++;
		}
		while (openCount > closeCount){
			str = str + ")"; 
			++closeCount;
		}
		while (closeCount > openCount) {
			str =  "(" + str; 
			++openCount;
		}
		return str;
	}


	/**
	 * Saves the spinner position as the source language preference and refreshes srcLocale and
	 * srcLangCode from the same index before starting recognition. Request code 1234 is the one
	 * onActivityResult matches, and at most 5 candidates are asked for.
	 */
	private void startVoiceRecognition() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		int speechLanguageIndex =  languageSpinner.getSelectedItemPosition();
		prefsEditor.putInt("src_language_preference", speechLanguageIndex);

		srcLocale = locales.get(speechLanguageIndex);

		srcLangCode = languageCodes[speechLanguageIndex];
		prefsEditor.commit();
		try{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,getClass().getPackage().getName());

			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.calc_voice_prompt));

			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			// Any code containing "zh" is sent as "zh_CN"; other languages send the Locale string,
			// for example "en" for Locale("en").
			String languageTag = srcLangCode.contains("zh") ? "zh_CN" : srcLocale.toString();
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);

			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,5);
			startActivityForResult(intent, 1234);

		}catch(Exception e){
			Toast.makeText(this,"Please Install Voice Search from Google Play\n"+e.getMessage(),Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Request code 102 is the one used for this permission request. Whether it was granted is read
	 * later by hasPhonePermission when device data collection completes.
	 */
	private void requestPhonePermission() {
	    if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE)
	            != PackageManager.PERMISSION_GRANTED) {

	        // Permission is not granted
	    	ActivityCompat.requestPermissions(appActivity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    102);

	    } 

	}

	/**
	 * Like the three methods below, reads the spinner position and updates srcLocale and
	 * srcLangCode together so both stay at the same index. With no selection the position is -1
	 * and locales.get throws.
	 */
	public String getSrcLanguageCode() {
		int pos = languageSpinner.getSelectedItemPosition();
		srcLocale = locales.get(pos);
		srcLangCode = languageCodes[pos];
		return srcLangCode;
	}

	public Locale getSrcLocale() {
		int pos = languageSpinner.getSelectedItemPosition();
		srcLocale = locales.get(pos);
		srcLangCode = languageCodes[pos];
		return srcLocale;
	}



	public boolean isInputShown(){

		return softInputShown;
	}

	/**
	 * Linear search for an exact code match in languageCodes; returns -1 when the code is absent.
	 */
	int indexOfLanguage(String lang){
		int langIndex = -1;
		for (int index = 0; index < languageCodes.length; ++index)
		{
			if (languageCodes[index].contentEquals(lang) )
			{ langIndex = index;break;}
		}

		return langIndex;

	}

	/**
	 * Both branches build the same label: the language code, a newline, then the language name
	 * shown in the default locale, for example "en\nEnglish". setupLanguages finds entries by
	 * these labels, so locales with the same language share one label.
	 */
	public String languageLabel(Locale mLocale) {
		String lang = mLocale.getLanguage();
		String country = mLocale.getDisplayCountry();
		String label = lang;
		if (country.length() > 0){
			label = label+"\n" + mLocale.getDisplayLanguage();
		}
		else 
			label = label+"\n" + mLocale.getDisplayLanguage();
		return label;
    }
	/**
	 * Returns the list from the last recognition, or null before any result has arrived.
	 */
	public ArrayList<String> getSpeechResults(){
		return speechResults;
	}
	/**
	 * Always reports a rate of 1.
	 */
	public int getSpeechRate(){
		return 1;
	}
	public int getInputMode(){
		return inputMode;
	}

	/**
	 * Same as getSrcLanguageCode; refreshes both source fields from the spinner.
	 */
	public String refreshSrcLanguageCode() {
		int pos = languageSpinner.getSelectedItemPosition();
		srcLocale = locales.get(pos);
		srcLangCode = languageCodes[pos];
		return srcLangCode;
	}

	public Locale refreshSrcLocale() {
		int pos = languageSpinner.getSelectedItemPosition();
		srcLocale = locales.get(pos);
		srcLangCode = languageCodes[pos];
		return srcLocale;
	}
	/**
	 * Looks up a string in the current source locale, which must already be set.
	 */
	public String localize(int resourceId) {
		return localizeResource(resourceId,srcLocale);
	}

	/**
	 * Each call swaps the resource locale and then restores it, so preprocessInput, which calls
	 * this dozens of times per input, pays that cost every time.
	 */
	String localizeResource(int resourceId, Locale locale) {
		return getLocalizedString(resourceId,locale);
	}

	public boolean isPurchased(){
		return purchased ;
	} 
	/**
	 * On pro, hides the upgrade button, adds " PRO" to the title and runs the deferred action in
	 * callbackHandler once. Otherwise it shows the button and creates an AdManager if none exists
	 * yet.
	 */
	public void updatePurchaseState(boolean useProVersion)	
	{
		if(useProVersion)
		{
			if(adManager!=null)
				adManager.setProVersion(true);
			upgradeButton.setVisibility(View.GONE);
			isPro = true;
			this.setTitle(this.getString(R.string.app_name)+" PRO");
			if(callbackHandler!=null)
				callbackHandler.sendEmptyMessage(0);
			callbackHandler = null;
		} else {
			if(adManager!=null)
				adManager.setProVersion(false);
			else
				adManager = new AdManager(this,false,null);
			upgradeButton.setVisibility(View.VISIBLE);
			isPro = false;
			this.setTitle(this.getString(R.string.app_name));
		}
	}

	/**
	 * Builds one Locale per code in R.array.speech_locales at the same index, fills the spinner
	 * with their labels, then picks the source and destination indices from stored preferences.
	 * Called from onCreate inside a try block; if it throws, onCreate returns early.
	 */
	public void setupLanguages(){
		languageSpinner =  findViewById(R.id.langSpinner);
		languageSpinner.setBackgroundResource(R.drawable.light_border);
		languageCodes = this.getResources().getStringArray(R.array.speech_locales);
		//load list of locales from codes:
		locales  = new ArrayList<Locale>();

		for(int i =0; i < languageCodes.length; ++i){
			Locale loc = new Locale(languageCodes[i]);
			locales.add(loc);
		}
		//generate list of labels for GUI option menu
		List<String> langLabels = new ArrayList<String>();

        for(int i =0; i < languageCodes.length; ++i){
			langLabels.add(languageLabel(locales.get(i)));
		}
		final
		ArrayAdapter<String> dataAdapter =  new ArrayAdapter<String>(
				MainActivity.this, R.layout.spinner_bg, langLabels);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(dataAdapter);

		defaultLocale = Locale.getDefault();
		defaultLanguage =  defaultLocale.getLanguage();
		defaultCountry  =  defaultLocale.getCountry();
		// Built from the language only, so its label can match list entries that were built from
		// bare codes.
		Locale dfLocale = new Locale(defaultLanguage);
		englishIndex = langLabels.indexOf(languageLabel(englishLocale));
		spanishIndex = langLabels.indexOf(languageLabel(spanishLocale));
		// If the system language has no entry, the US label is used; it equals the "en" label
		// because labels use only the language.
		int selectionIndex = langLabels.indexOf(languageLabel(dfLocale));
		if((selectionIndex == -1) || selectionIndex >= langLabels.size()){
			selectionIndex = langLabels.indexOf(languageLabel(Locale.US));
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Stored indices override the defaults computed above, which are used only when no
		// preference exists yet.
		int speechLanguageIndex = prefs.getInt("src_language_preference",selectionIndex);
		int replangIndex = prefs.getInt("dst_language_preference",selectionIndex);
		speechNewline = prefs.getBoolean("speech2text_newline", true);
		// Both flags are needed; if either is missing, the one-time defaults below are applied
		// again.
		langListUpdated = prefs.getBoolean("language_list_updated00", false) && prefs.getBoolean("language_list_updated01", false);
		showSuggestions = prefs.getBoolean("tts_show_suggestions", false);


		// First run. If the system language is English, source is English and destination Spanish;
		// otherwise the source is the system language and the destination English. Both flags are
		// then written so this runs once.
		if(!langListUpdated){
			speechLanguageIndex = englishIndex;
			if(selectionIndex==speechLanguageIndex){
				replangIndex = spanishIndex;
			} else
			{
				replangIndex = speechLanguageIndex;
				speechLanguageIndex = selectionIndex;

			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("language_list_updated00", true);
			editor.putBoolean("language_list_updated01", true);
			editor.commit();
		}
		// A stored index can point past the list if the code array has fewer entries, so it falls
		// back to the system-language index.
		if((speechLanguageIndex<locales.size()) )
		{
			srcLocale = locales.get(speechLanguageIndex);
			languageSpinner.setSelection(speechLanguageIndex);
			srcLangCode = languageCodes[speechLanguageIndex];
		} else
		{
			srcLocale = locales.get(selectionIndex);
			languageSpinner.setSelection(selectionIndex);
			srcLangCode = languageCodes[selectionIndex];
		}
        // Both quick-button indices start at the requested source index even when the fallback was
        // used; detectLocaleLanguages may replace them later.
        srcLangIndex = speechLanguageIndex;
        dstLangIndex = srcLangIndex;
		if((replangIndex<locales.size() )){
			dstLocale = locales.get(replangIndex);
			dstLangCode = languageCodes[replangIndex];
		} else
		{
			dstLocale = locales.get(selectionIndex);
			dstLangCode = languageCodes[selectionIndex];
		}
		updateLanguageState();
		// Any change of spinner item persists the choice, updates the source fields and sets the
		// controller's engine, voice name, source and target to that single language.
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				lastInput = "";
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				int selectedlangIndex = languageSpinner.getSelectedItemPosition();
				prefsEditor.putInt("src_language_preference", selectedlangIndex);
				srcLocale = locales.get(selectedlangIndex);
				srcLangCode = languageCodes[selectedlangIndex];

				prefsEditor.commit();

				updateLanguageState();
				calculatorController.setVoiceEngine(srcLangCode );
				calculatorController.setVoiceName(srcLangCode );
				calculatorController.setSourceLocale(srcLocale);
				calculatorController.setTargetLocale(srcLocale);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		startProTimer();

	}
	/**
	 * Reloads the purchase state and, while not purchased, starts a 40-second timer with 1-second
	 * ticks. Because onFinish calls this method again, the cycle repeats until reloadPurchaseState
	 * reports a purchase.
	 */
	public void startProTimer() {
		isPro = licenseHelper.reloadPurchaseState();
		if(!isPro)
		{
			// blinks the upgrade button and restarts itself while not purchased
			proTimer = new CountDownTimer(40*1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Light background for the first 20 seconds, for example at 35000 ms
					// remaining, and the other style for the last 20, for example at 15000 ms.
					if (millisUntilFinished >= 20 * 1000) {
						upgradeButton.setBackgroundResource(R.drawable.upgrade_bg_light);
						upgradeButton.setTextColor(Color.BLACK);
					} else
					{
						upgradeButton.setBackgroundResource(R.drawable.upgrade_bg_light_lopa);
						upgradeButton.setTextColor(Color.BLACK);
					}

				}
				@Override
				public void onFinish() {
					upgradeButton.setBackgroundResource(R.drawable.upgrade_bg_light_lopa);
					upgradeButton.setTextColor(Color.BLACK);
					// Set after the first full cycle ends without a purchase.
					if(!trialEnded && !isPro)
					{
						trialEnded = true;
					}

					// The old timer is dropped before startProTimer creates a new one.
					proTimer = null;
					startProTimer();
				}
			}.start();
		}
	}

	/**
	 * Runs a TranslateTask on its own thread; results come back through translateHandler, which
	 * calculates them with autoChain set to true.
	 */
	public void startTranslation(){
		TranslateTask task = new TranslateTask(progressDialog,translateHandler,true);
		new Thread(task).start();
	}
	/**
	 * Copies the whole field, not just the selection, as plain text.
	 */
	public void copyText(){
		String txt = inputField.getText().toString();
		ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", txt);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Opens the site in whatever app handles ACTION_VIEW for that URL.
	 */
	public  void openWebsite(){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse("https://www.calcstudio.example"));
		startActivity(browserIntent);
	}

	/**
	 * Flattens line breaks to spaces, swaps double quotes for single ones and replaces *, -, √(
	 * and ! with words localized to the source locale before speaking. For example "3*4" is read
	 * with the localized word for times. An empty field is not spoken.
	 */
	void sendToCalculator(FEditText et) {
		if (et.getText().length() == 0)
			return;
		
		String plainText = et.getText().toString().replace("\n"," ").replace("\r"," ").replace("  "," ").replace("\"","'");
		plainText = plainText.replace("*",localizeResource(R.string.times,srcLocale));
		plainText = plainText.replace("-",localizeResource(R.string.minus,srcLocale));
		plainText = plainText.replace("√(",localizeResource(R.string.sqrt,srcLocale));
		plainText = plainText.replace("!",localizeResource(R.string.factorial,srcLocale));
		
		
		calculatorController.speak(plainText);

	}
	/**
	 * Only plain-text clips are used, and only the first item. sdkVersion is the field set at the
	 * end of onCreate; if setupLanguages threw it stays 1, and the older text clipboard API is
	 * used.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void pasteText(){
		String pasteData;
        
		if(sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			pasteData ="";
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			// only plain text can be pasted
			if (clipboard != null && clipboard.hasPrimaryClip()) {
				ClipData clip = clipboard.getPrimaryClip();
				if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					try{
						pasteData = clip.getItemAt(0).getText().toString();
					}
					catch(Exception e){}
				}
			}
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			pasteData = clipboard.getText().toString();
		}
		// An empty clipboard or missing field leaves the input unchanged; otherwise the text goes
		// on a new line if the field already has content.
		if (pasteData == null || pasteData.length() == 0 || inputField == null)	return;
		
		if(inputField.getText().length()==0)
			inputField.appendAndScroll(pasteData);
		else
			inputField.appendAndScroll("\n"+pasteData);
	}

	/**
	 * Starts the billing purchase flow through licenseHelper.
	 */
	public void requestPurchase(){
		licenseHelper.launchPurchaseFlow();
	}

	/**
	 * Opens this app's listing through openPlayStore.
	 */
	public  void rateApp(){
		openPlayStore(appContext, "com.dortalix.vocalcalc");
	}

	/**
	 * Shares the store page URL, not the field text.
	 */
	public  void shareApp(){
		Intent share = new Intent(android.content.Intent.ACTION_SEND); 
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_token));

		String website = "https://play.google.com/store/apps/details?id=com.dortalix.vocalcalc\n";

		share.putExtra(Intent.EXTRA_TEXT,website);

		startActivity(Intent.createChooser(share, getString(R.string.title_share)));
	}

	/**
	 * When source and destination languages match, or the text is empty, the text is calculated
	 * directly with no translation. Otherwise the destination becomes English and the text is
	 * first tried as is; only if that fails does a translation thread start with the progress
	 * dialog shown, and translateHandler later calculates the translated lines.
	 */
	@Override
	public void onTextReady(String text, boolean autoChain){
		if((srcLocale.getLanguage()==dstLocale.getLanguage()) || (text==null) || text.length()<=0 ) {
			if(resultDialog != null)
				resultDialog.finish();
			pendingLines = new String[1];
			pendingLines[0] = text;
			calculateLines(pendingLines,autoChain);	
			return;
		}
		
		// The false argument differs from startTranslation, which passes true.
		TranslateTask task = new TranslateTask(progressDialog,translateHandler,false );

		pendingLines = new String[1];
		pendingLines[0] = text;

		if(resultDialog!=null)
			resultDialog.finish();
		if((pendingLines == null) && pendingLines.length==0)
			return;
		// text that cannot be calculated directly is translated to English first
		dstLangCode = "en";
		// dstLocale and dstLangCode stay English after this, which affects later comparisons here
		// and in updateLanguageState.
		dstLocale = new Locale(dstLangCode);
		// A direct calculation that succeeds skips translation entirely.
		if(calculateLines(pendingLines,autoChain))
			return;
		task.setLocales(srcLocale, dstLocale);
		task.setLanguageCodes(srcLangCode,dstLangCode);
		task.setTexts(pendingLines);
		new Thread(task).start();
		progressDialog.setMessage(this.getString(R.string.translating));
		progressDialog.show();
	}
	/**
	 * A suggestion picked by the user goes through the same path as typed or spoken text.
	 */
	@Override
	public void onResultSelected(String text, boolean autoChain){
		onTextReady(text, autoChain);
	}
	/**
	 * Restarts recognition only when both the voice button flag and autoSend are set.
	 */
	public void startVoiceIfEnabled() {
		if(autoCalculate && autoSend)
			startVoiceRecognition();
	}
	/**
	 * Maps spoken words through preprocessInput, then symbols to the names Expression parses. If
	 * the parse is invalid it returns false; if valid but autoChain is false it returns true
	 * without evaluating, which is how onPostResume picks a usable candidate. With autoChain it
	 * evaluates, appends "formula=value" to the field and may restart recognition.
	 */
	public boolean calculateInput(String input, boolean autoChain){
		Log.v("onTextReady",input);
		// preprocessInput can clear or edit the field itself when it finds a control word, even if
		// this call only checks validity.
		String str = preprocessInput(input);
		
		str = str.replace("√","sqrt");
		// Percent becomes a factor: "50%200" becomes "50/100*200", which evaluates to 100.
		str = str.replace("%","/100*");
		str = str.replace("karaköy","sqrt(");
		str = str.replace("π","pi");
		
		// Outside solve(, every "x" is taken as multiplication, so "2x3" becomes "2*3"; inside
		// solve( it stays the variable.
		if (!str.contains("solve("))
		{
			str = str.replace("x","*");
		}
		
		Expression jep = new  Expression(str);
		Log.v("StrInput",str);

		// An invalid parse returns false without touching the field or lastResult.
		boolean isValid = jep.isValid();
		if(isValid)
		{
			// without autoChain only check that the input parses
			if(!autoChain)
				return true;
			// Updates lastResult, which later "Ans" keys and operator-led lines reuse.
			lastResult = jep.evaluate();

			String formula = jep.getFormula();
			// The symbol mapping is reversed below so the field shows % and √ as typed.
			String out = formula + "=" + String.valueOf(lastResult);
			
			out =out.replace("/100*","%");
										
			out = out.replace("sqrt","√");			

			if(out.endsWith(".0\n") && out.length()>1)
			{
				out = out.substring(0,out.length()-3);
				out = out + "\n";
			}
			// Drops a trailing ".0" from whole results, for example "2+3=5.0" becomes "2+3=5";
			// "NaN" and "Infinity" are kept.
			if(out.endsWith(".0") && out.length()>1)
			{
				out = out.substring(0,out.length()-2);
			}
			AngleMode.convert(out);
			if(autoChain==true)
			{
				// Resetting the spinner border after appending keeps the same look as other input
				// events.
				inputField.appendAndScroll(out+"\n");
				languageSpinner.setBackgroundResource(R.drawable.light_border);
				
			}
			inputChanged = false;

			if((out== null ) || (out.length()==0) )
				return true;
			out = out.replace("*",localizeResource(R.string.times,srcLocale));
			out = out.replace("-",localizeResource(R.string.minus,srcLocale));
			out = out.replace("√(",localizeResource(R.string.sqrt,srcLocale));
			out = out.replace("!",localizeResource(R.string.factorial,srcLocale));
			out = out.replace("pi","π");

			// Chains another recognition after each result when the voice button started the
			// session and autoSend is on.
			if(!voicePaused && autoCalculate && autoSend ) 
				startVoiceRecognition();
			return true;

		} 
		return false;
	}
	/**
	 * Joins the lines with newlines and calculates them as one input.
	 */
	public boolean calculateLines(String[] lines,boolean autoChain) {
		String input = joinLines(lines);

		return calculateInput(input,autoChain);
	}

	/**
	 * Splits the field at the cursor into the text before it (str) and after it (strAfter),
	 * handles special keys and otherwise inserts the key at the cursor. "=" evaluates every line
	 * again. At the end the cursor is moved to just after the inserted text.
	 */
	public void onKeyPressed(String key){
		String result = "";
		String lastReadAny = "";
		String strAfter;
		String fullText = inputField.getText().toString();
		int textLen = fullText.length();
		int cursorPos = inputField.getSelectionStart();
		String str;

		// With no selection the start is -1 and the whole text is treated as lying before the
		// cursor.
		if(textLen > 0 && (cursorPos >= 0)   ){
			str = fullText.substring(0,cursorPos);
			strAfter = fullText.substring(cursorPos);
		} else {
			str = fullText;
			strAfter = "";
		}

		String prevChar = "";


		if(str.length() > 0 )
			prevChar = str.substring(str.length()-1);
		// Pressing an operator right after another replaces it, for example "3+" then "*" gives
		// "3*". An operator other than minus typed at the start of a new line is placed after
		// lastResult, so with lastResult 12.0 "+" gives "12.0+".
		boolean changeOperator = false;
		if( key.equals("+")||key.equals("-")||key.equals("*")||key.equals("/") )
		{
			changeOperator = true;		
		}

		//change operator:
		if(changeOperator && (
			( lastKey.equals("+")||lastKey.equals("-")||lastKey.equals("*")||lastKey.equals("/") ))	
		){
			// The character before the cursor is dropped and the field updated before the new key
			// is added below.
			if(str.length( ) > 0 ){
				str = str.substring(0,str.length()-1);	
				inputField.setTextF(str + strAfter);
			}
		}
		else if( changeOperator  && prevChar.equals("\n") & !key.equals("-")){
			// an operator on a new line continues from the last result
			str = str + String.valueOf(lastResult);
		}

		if(key.contentEquals("="))
		{
			// A second "=" in a row only ensures a trailing newline and moves the cursor to the
			// end.
			if(lastKey.contentEquals("=")) 
			{  //second =
				if(!inputField.getText().toString().endsWith("\n"))
                    inputField.append("\n");
				 lastKey = "=";
				int pos = inputField.length();
				if(pos>0)
					inputField.setSelection(pos);
				return;
			}
			// Adds explicit multiplication between a digit and x: "3x" becomes "3*x", and "3*x"
			// stays unchanged.
			str = inputField.getText().toString().replaceAll("(\\d)(\\*?)(x)", "$1*$3");
			inputField.setText(str);
			String lines[] = str.split("\n");
			StringBuilder strBuilder = new StringBuilder();
			if (lines.length > 0){
				for (int i = 0; i < lines.length ;++i){
					// A trailing "E" gets exponent 1, for example "2E" gives "2E1", and a leading
					// "E" gets mantissa 1, for example "E5" gives "1E5".
					if (lines[i].endsWith("E")) {
						lines[i] = replaceLast(lines[i], "E", "E1");
					}
					if (lines[i].startsWith("E")) {
						lines[i] = replaceLast(lines[i], "E", "1E");
					}
					// Anything from the first "=" on is dropped, so already evaluated lines are
					// worked out again from their formula. A line starting with "=" is kept whole.
					if((lines[i].contains("=")) && lines[i].indexOf("=")>0){

						lines[i]= lines[i].substring(0, lines[i].indexOf("="));
						lines[i] = balanceParens(lines[i]);
						lines[i] = calculate(lines[i],false);
					} else{
						lines[i] = balanceParens(lines[i]);
						lines[i] = calculate(lines[i],false);
					}
					strBuilder.append(lines[i]);
				}

			}

			// calculate leaves lastResult at the value of the last line. Joining the
			// "formula=value\n" results can leave blank lines, which are collapsed.
			str = strBuilder.toString();
			str = str.replaceAll("\n\n", "\n");
			inputField.setText(str);
			inputField.setSelection(str.length());
			lastKey = "=";
			int pos = inputField.length();
			if(pos>0)
				inputField.setSelection(pos);
			return;
		}

		// "CE" removes the last line and "C" clears everything; both also reset lastKey.
		if(key.equals("CE"))
			clearLastLine();
		else
			if(key.equals("C"))
				clearInput();
		else 
			if(key.equals("⌫")){
				// After deleting one character, the old selection is shifted back one and clamped
				// to the new length. The selection is set only if text remains.
				int pos = inputField.getSelectionEnd();
				int posStart = inputField.getSelectionStart(); 
				deleteChar();
				if(pos > 0 )
					if(pos >  posStart)
						pos--;
				if(pos<posStart) posStart = pos;
				int newLen = inputField.length();
				if(posStart>newLen && newLen>0)
					posStart = newLen;
				if(pos >= newLen && newLen> 0) pos = newLen;
				if(newLen>0)
				  inputField.setSelection(posStart,pos);
			}
			else if(key.equals("N!")){
					// Puts the factorial sign at the cursor.
					str += "!";
					str = str + strAfter;
					inputField.setTextF(str );
			}else 
				if(key.equals("+/-")){
					// Only text before the cursor is split, at "(" and at line breaks, so the sign
					// change applies to the current operand.
					String[] tokens = str.split("\\(|\\n");
					// only the last non-empty token is changed
					for(int i = tokens.length-1;i >= 0 ;--i){
						// A sign counts as an operator only after position 0. With none, a leading
						// sign is flipped or a "-" is added: "(12" gives "(-12". A token such as
						// "3+4" keeps its operator and is left unchanged.
						if(tokens[i].length() <= 0) continue;
						lastReadAny = tokens[i];
						int mostRecentSignLocMinus = tokens[i].lastIndexOf("-");
						int mostRecentSignLocPlus = tokens[i].lastIndexOf("+");
						int mostRecentSignLoc =  mostRecentSignLocMinus >  mostRecentSignLocPlus  && mostRecentSignLocMinus>0 ? mostRecentSignLocMinus : 
							mostRecentSignLocPlus > mostRecentSignLocMinus && mostRecentSignLocPlus>0  ?  mostRecentSignLocPlus: -1;	
						if(mostRecentSignLoc < 0)// no operator. just negate
						{
							if( tokens[i].charAt(0) == '-')
								tokens[i] = tokens[i].replaceFirst("-", "+");
							else if( tokens[i].charAt(0) == '+')
								tokens[i] = tokens[i].replaceFirst("\\+", "-");
							else tokens[i] = "-"+tokens[i];
						}
						result = tokens[i];
						break;
					}						
					// The last occurrence of the token anywhere in the field is replaced, which
					// can lie after the cursor.
					if(lastReadAny.length() > 0 && result.length() > 0)
						fullText = replaceLast(fullText,lastReadAny,result);
					if(fullText.length() > 0 ){
						inputField.setTextF(fullText);
						inputField.setSelection(fullText.length());
					}
					return;
				}
			else // assign to text field:
				if(key.contains("Ans")){
					// Inserts the digits of lastResult at the cursor, for example "12.0".
					key = key.replaceAll("Ans",String.valueOf(lastResult));
					str += key;
					str = str + strAfter;
					inputField.setTextF(str );

				} //case ←
				else if(key.contains("←")){
					// Arrow keys only move the cursor and never change the text.
					if(fullText.length()>0)
						moveCursorLeft();
					return;
				} //case →
				else if(key.contains("→")){
					if(fullText.length() > 0)
						moveCursorRight();
					return;
				} else if(key.contains("Del")){
					// Deletes the character after the cursor and puts the cursor back where it
					// was.
					int pos = inputField.getSelectionStart();
					if (pos<fullText.length() && fullText.length()>0){
						if(strAfter.length()>0)
							strAfter = strAfter.substring(1, strAfter.length());
						inputField.setTextF(str + strAfter );
						if(inputField.length() >= pos)
						inputField.setSelection(pos);						
					}
					return;
				} else if(key.contains("solve(") && lastKey.contains("solve")){
					return;
				} else
				{
					// Only ordinary inserted keys update lastKey here; the "=" paths set it
					// themselves.
					str += key;
					lastKey = key;
					str = str + strAfter;
					inputField.setTextF(str );
				}

		int eblen = inputField.getText().length();		
		// Keeps the cursor right after what was inserted. For example, with "12|34" (cursor 2,
		// length 4), adding "+" gives length 5 and position 5+2-4 = 3. A negative result moves it
		// to the end.
		int pos = inputField.length()+cursorPos - textLen;
		if (pos < 0) pos = inputField.length();
		// After a solve( key, when the field is longer than 11 characters, "/2x" is rewritten as
		// "/2*x". Without an "=" after the last solve(, lastKey becomes "solve" so another solve(
		// key is ignored. Otherwise the cursor goes to the end, except that insertion at position
		// 0 also moves it to the end.
		if (key.startsWith("solve(") && eblen > 11) {
			String text = inputField.getText().toString().replaceAll("/([0-9])x", "/$1*x");
			inputField.setText(text);

			// fromIndex + 6 is the position right after the six characters of "solve(".
			int fromIndex = text.lastIndexOf("solve(");
			int toIndex = text.indexOf("=", fromIndex);
			// without an equation yet, the cursor goes inside solve(
			if(toIndex==-1) {
				inputField.setSelection(fromIndex+6,fromIndex + 6);
				lastKey = "solve";
			}else
				inputField.setSelection(inputField.length());

		}
		else if (eblen > 0)
			if (cursorPos == 0)
				inputField.setSelection(eblen);
			else if(inputField.length()>0 ) {
				inputField.setSelection(pos);
			}

	}

	/**
	 * Uses the static appActivity to start the view intent; if anything throws, falls back to
	 * SocialMediaButtons.openInstagram with the application context.
	 */
	public void openUrl(String url) {
		try{
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setData(Uri.parse(url));
			if (appActivity != null) {
				appActivity.startActivity(it );
			}
		} catch (Exception e) {
			SocialMediaButtons.openInstagram(appContext);
		}

	}
	/**
	 * The upgrade button starts the purchase flow; its visibility comes from updatePurchaseState.
	 */
	public void setupPurchaseButton(){
		upgradeButton = findViewById(R.id.upgrade_button);
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				requestPurchase();
			}
		});
	}
	/**
	 * Lower-cases the speech and rewrites localized words into calculator symbols, in order.
	 * Control words return early with the result of their action, so "clear" returns "". Each
	 * localized string is used as a regular-expression pattern by replaceAll.
	 */
	String preprocessInput(String inputText){
		String str = inputText;
		String str2 = str.toLowerCase();
		String resultText = inputField.getText().toString();
		// These checks run in order, so a phrase containing the clear word runs clearInput even if
		// it also contains the clear-last-line phrase.
		if(str2.contains(localizeResource(R.string.clear,srcLocale)))
			return clearInput();
		if(str2.contains(localizeResource(R.string.clear_last_line,srcLocale))){
			return clearLastLine();
		}
		if(str2.contains(localizeResource(R.string.delete_char,srcLocale))){
			return deleteChar();
		}
		
		// Larger scales are replaced first. "5 thousand" becomes "5 000 ", and the pattern on "[.
		// ]000" then joins it into "5000 ".
		str2 = str2.replaceAll(localizeResource(R.string.quintillion,srcLocale),"000000000000000000");
		str2 = str2.replaceAll(localizeResource(R.string.quadrillion,srcLocale),"000000000000000");
		str2 = str2.replaceAll(localizeResource(R.string.trillion,srcLocale),"000000000000");
		str2 = str2.replaceAll(localizeResource(R.string.billion,srcLocale),"000000000");
		str2 = str2.replaceAll(localizeResource(R.string.million,srcLocale),"000000 ");
		str2 = str2.replaceAll(localizeResource(R.string.thousand,srcLocale),"000 ");
		str2 = str2.replaceAll(localizeResource(R.string.hundred,srcLocale),"00 ");
		str2 = str2.replaceAll("[. ]000","000");
		
		// These three Turkish-only rewrites change specific phrases before the general word
		// mapping below runs.
		if(srcLocale.getLanguage().contains("tr"))
		{
			str2 = str2.replaceAll("/[0-9] altı /[0-9]", "/[0-9]+/[0-9]");
		}
		
		if(srcLocale.getLanguage().contains("tr"))
		{
			str2 = str2.replaceAll("kaç parantez", "aç parantez");
		}

		
		
		if(srcLocale.getLanguage().contains("tr"))
		{
			str2 = str2.replaceAll("üzeri", "üssü");
		}
		
		// The spoken answer word becomes the digits of lastResult, for example "12.0".
		str2 = str2.replaceAll(localizeResource(R.string.ans,srcLocale), String.valueOf(lastResult));
		str2 = str2.replaceAll(localizeResource(R.string.solve,srcLocale), "solve(");
		
		// Number words become digits; each pattern is applied to the whole string, so a number
		// word inside a longer word is replaced too.
		str2 = str2.replaceAll(localizeResource(R.string.one,srcLocale),"1");
		str2 = str2.replaceAll(localizeResource(R.string.two,srcLocale),"2");
		str2 = str2.replaceAll(localizeResource(R.string.three,srcLocale),"3");
		str2 = str2.replaceAll(localizeResource(R.string.four,srcLocale),"4");
		str2 = str2.replaceAll(localizeResource(R.string.five,srcLocale),"5");
		str2 = str2.replaceAll(localizeResource(R.string.four,srcLocale),"4");
		str2 = str2.replaceAll(localizeResource(R.string.five,srcLocale),"5");

		str2 = str2.replaceAll(localizeResource(R.string.six,srcLocale),"6");
		str2 = str2.replaceAll(localizeResource(R.string.seven,srcLocale),"7");
		str2 = str2.replaceAll(localizeResource(R.string.eight,srcLocale),"8");
		str2 = str2.replaceAll(localizeResource(R.string.nine,srcLocale),"9");
		str2 = str2.replaceAll(localizeResource(R.string.ten,srcLocale),"10");

		// Operator words become symbols; square root becomes "√(" and is closed later by
		// balanceParens.
		str2 = str2.replaceAll(localizeResource(R.string.multiply,srcLocale),"*");
		str2 = str2.replaceAll(localizeResource(R.string.multiply,srcLocale),"*");
		str2 = str2.replaceAll(localizeResource(R.string.times,srcLocale),"*");
		str2 = str2.replaceAll(localizeResource(R.string.mult,srcLocale),"*");
		str2 = str2.replaceAll(localizeResource(R.string.minus,srcLocale),"-");
		str2 = str2.replaceAll(localizeResource(R.string.plus,srcLocale),"+");
		str2 = str2.replaceAll(localizeResource(R.string.divide,srcLocale),"/");
		str2 = str2.replaceAll(localizeResource(R.string.sqrt,srcLocale),"√(");

		str2 = str2.replaceAll(localizeResource(R.string.power,srcLocale),"^");
		str2 = str2.replaceAll(localizeResource(R.string.sqr,srcLocale),"^2");
		str2 = str2.replaceAll(localizeResource(R.string.cube,srcLocale),"^3");
		str2 = str2.replaceAll(" of cube","^3");

		str2 = str2.replaceAll(localizeResource(R.string.acos,srcLocale),"acos(");
		str2 = str2.replaceAll(localizeResource(R.string.asin,srcLocale),"asin(");
		str2 = str2.replaceAll(localizeResource(R.string.atan,srcLocale),"atan(");
		str2 = str2.replaceAll(localizeResource(R.string.cos,srcLocale),"cos(");
		str2 = str2.replaceAll(localizeResource(R.string.sin,srcLocale),"sin(");
		str2 = str2.replaceAll(localizeResource(R.string.tan,srcLocale),"tan(");
		str2 = str2.replaceAll(localizeResource(R.string.ln,srcLocale),"ln(");
		str2 = str2.replaceAll(localizeResource(R.string.log,srcLocale),"ln(");
		str2 = str2.replaceAll(localizeResource(R.string.log10,srcLocale),"log10(");

		// The standalone words "pe" and "pis" are also taken as π, besides the localized pi word.
		str2 = str2.replaceAll("\\bpe\\b","π");
		str2 = str2.replaceAll("\\bpis\\b","π");
		str2 = str2.replaceAll(localizeResource(R.string.pi,srcLocale),"π");

		str2 = str2.replaceAll(localizeResource(R.string.degrees,srcLocale),"deg(");
		str2 = str2.replaceAll(localizeResource(R.string.radians,srcLocale),"rad(");

		str2 = str2.replaceAll(localizeResource(R.string.paropen,srcLocale),"(");
		str2 = str2.replaceAll(localizeResource(R.string.parclose,srcLocale),")");
		str2 = str2.replaceAll(localizeResource(R.string.point,srcLocale),".");
		str2 = str2.replaceAll(localizeResource(R.string.decimal,srcLocale),".");
		str2 = str2.replaceAll(localizeResource(R.string.percentage,srcLocale),"%");
		str2 = str2.replaceAll(localizeResource(R.string.factorial,srcLocale),"!");
		str2 = str2.replaceAll(" to the power","^");
		str2 = str2.replaceAll(" to the power of","^");
		str2 = str2.replaceAll("sqrt ","√(");
		str2 = str2.replaceAll("SQRT ","√(");
		// Decimal commas become points, so "3,5" becomes "3.5".
		str2 = str2.replaceAll(",",".");
		str2 = str2.replaceAll(" ,",".");
		

		// The localized exponent word becomes "e".
		str2 = str2.replaceAll(localize(R.string.exp),"e");
		// The fixed tail is appended only once; implicit multiplication is made explicit and
		// brackets balanced here because the general balancing below skips solve( inputs.
		if(str2.startsWith("solve(")&& !str2.contains(";x;-100;100)")){
			str2 = str2 +";x;-100;100)";// solve(x+10=23;x;-100;100)
			str2 = str2.replaceAll("(\\d)(\\*?)(x)", "$1*$3");
			str2 = balanceParens(str2);
		}
				
		// an expression starting with an operator continues from the last result
		if(resultText.endsWith("\n") && isOperatorStart(str2)){
			// For example, with lastResult 12.0 and a field ending in a newline, "+3" becomes
			// "12.0+3".
			str2 = lastResult + str2;
		}

		str2 = str2.replace("  "," ");
		str2 = str2.replace("( ","(");
		str2 = str2.replace(" ^","^");
		str2 = str2.replace("^ ","^");
		// A bare scale word leaves "000"; a leading one becomes "1000", so "thousand" alone means
		// 1000, and the same is done after a space.
		if(str2.startsWith("000")){
			str2 = str2.replaceFirst("000", "1000");
		}
		if(str2.contains(" 000")){
			str2 = str2.replaceAll(" 000", " 1000");
		}
		// solve( inputs were balanced above, so only other inputs are balanced here.
		if(!str2.startsWith("solve(")){
			str2 = balanceParens(str2);
		}
		return str2;
	}


	/**
	 * Refreshes srcLocale from the spinner before opening HelpActivity.
	 */
	public void setupHelpButton(){
		helpButton = findViewById(R.id.help_button);
		helpButton.setPadding(buttonPadding,0,buttonPadding,0);	
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos = languageSpinner.getSelectedItemPosition();
				srcLocale = locales.get(pos);
				Intent intent = new Intent(appActivity,HelpActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Reads the whole file with one read sized by available() and decodes it with the default
	 * charset. Only the source text is put in the field, and the spinner moves to the source
	 * language found by Locale equality in locales. Errors are printed and the field is left as it
	 * was.
	 */
	public void loadTextFile(String path){
		File file = new File(path);
		if(file.exists())
		{
			try (FileInputStream fis = new FileInputStream(file)) {
				byte[] data = new byte[fis.available()];
				fis.read(data);
				fis.close();
				String text =  new String(data);
				// format: <srclang>text</...><targetlang>text</...>
				int srcOpenStart = text.indexOf("<");
				int srcOpenEnd = text.indexOf(">");
				int srcCloseStart = text.indexOf("</");
				int srcCloseEnd = text.indexOf(">",srcCloseStart) + 1;
				int dstOpenStart = text.indexOf("<",srcCloseEnd);
				int dstOpenEnd = text.indexOf(">",srcCloseEnd);
				int dstCloseStart = text.indexOf("</",srcCloseEnd);
				// The tagged layout must start with "<". The character just before each "</" is
				// dropped as the line break. Text written by showFileSaveDialog does not start
				// with "<", so it is loaded into the field whole, less the "\n</" it ends with.
				if (srcOpenStart == 0 && srcOpenEnd > 0 && srcCloseStart>srcOpenEnd && dstOpenStart > 0 && dstOpenEnd>0 && dstCloseStart>0 ){
					// The language code is the text between the leading "<" and the first ">".
					String srclang = text.substring(1, srcOpenEnd);
					String srcname = text.substring(srcOpenEnd+1,srcCloseStart-1).replaceFirst("\n", "");
					String targetlang = text.substring(dstOpenStart+1,dstOpenEnd);
					String targetname = text.substring(dstOpenEnd+1,dstCloseStart-1).replaceFirst("\n", "");
					Locale srcloc = new Locale(srclang);
					Locale dstloc = new Locale(targetlang);
					int indSrc = locales.indexOf(srcloc);
					int indDst = locales.indexOf(dstloc);
					languageSpinner.setSelection(indSrc, true);
					inputField.setTextF(srcname);
				}
				else
				inputField.setTextF(text.replaceFirst("\n</$", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Hides the soft keyboard, then shares the field text; an empty field shares nothing.
	 */
	public void setupShareButton(){
		shareButton = findViewById(R.id.share_button);
		shareButton.setPadding(buttonPadding,0,buttonPadding,0);	
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSoftInputVisible(false);
				if(inputField.getText().length()==0)
					return;
				String txt = inputField.getText().toString();
				Intent share = new Intent(android.content.Intent.ACTION_SEND); 
				share.setType("text/plain");

				share.putExtra( android.content.Intent.EXTRA_TEXT, txt);	
				startActivity(Intent.createChooser(share, getString(R.string.title_share2)));
			}
		});
	}

	/**
	 * Calculate button runs onCalculate with autoChain true, so the text is also spoken.
	 */
	public void setupCalcButton(){
		calcButton = findViewById(R.id.calculate_button);
		calcButton.setPadding(buttonPadding,0,buttonPadding,0);	
		calcButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCalculate(true);
			}
		});
	}

	/**
	 * Sets autoCalculate before listening, so later results can chain into further recognition
	 * when autoSend is set.
	 */
	public void setupVoiceButton(){
		voiceButton = findViewById(R.id.voice_button);
		voiceButton.setPadding(buttonPadding,0,buttonPadding,0);	
		voiceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				autoCalculate = true;
				startVoiceRecognition();
			}
		});
	}
	/**
	 * Does what the spinner listener does, for a given index: persists it, updates the source
	 * fields and configures the controller with one locale for both source and target.
	 */
	void selectLanguage(int index)
	{
		lastInput = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		languageSpinner.setSelection(index);  
		int selectedlangIndex = index;

		prefsEditor.putInt("src_language_preference", selectedlangIndex);
		srcLocale = locales.get(selectedlangIndex);
		srcLangCode = languageCodes[selectedlangIndex];

		prefsEditor.commit();

		updateLanguageState();
		calculatorController.setVoiceEngine(srcLangCode );
		calculatorController.setVoiceName(srcLangCode );
		calculatorController.setSourceLocale(srcLocale);
		calculatorController.setTargetLocale(srcLocale);
}
	/**
	 * Puts "\n" between elements only: ["a","b"] gives "a\nb", and an empty array gives "".
	 */
	public String joinLines(String[] lines)
	{
		String out = "";
		for (int i = 0 ;i < lines.length; ++i)
		{
			out +=lines[i].toString();
			if(i < lines.length -1)
			{
				out += "\n";

			} 		  
		} 

		return out;
	}
	/**
	 * Enables or disables chained recognition after each result.
	 */
	public void setVoiceEnabled(boolean enable){
 		autoSend = enable;
	}
	/**
	 * Removes the character before the selection end; with the cursor at 0 and text present, it
	 * removes the last character instead. Returns the new text, which preprocessInput uses as its
	 * result. The cursor is not restored here; onKeyPressed does that.
	 */
	public String deleteChar(){
		String str = inputField.getText().toString();
		int pos = inputField.getSelectionEnd();
		String before, after;
		if (str.length() > 0 && pos == 0)
		{
	          str = str.substring(0, str.length() - 1);
	          inputField.setTextF(str);
		}
		else
		{
			before = str.substring(0, pos);
			after = str.substring(pos);

			if(before.length() > 0) before = before.substring(0, before.length() - 1);
			str = before+after;
			inputField.setText(str);
		}

		return str;

	}

	/**
	 * ConfirmDialog is given a message whose handler finishes the activity when it is handled; if
	 * building or showing the dialog throws, the activity finishes at once.
	 */
	public void showExitDialog()
	{
		try {
			Message message = Message.obtain(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					finishActivity();
				}
			});
			// Show confirmation dialog before finishing
			new ConfirmDialog(this, getResources(), "",message)
			.show();
		} catch (Exception e) {
			finishActivity();
		}
	}
	
	
	/**
	 * Needs a focused view and the input method service; if either is missing, nothing happens and
	 * softInputShown is left as it was.
	 */
	public void setSoftInputVisible(boolean visible){
		View view = this.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm== null || view==null) return;
		this.softInputShown = visible;
		if(visible)
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		else
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Recognition results are only stored here and handled in onPostResume; a failed or cancelled
	 * recognition leaves the previous results.
	 */
	@Override 
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		if(requestCode == 1234)
		{
			if(resultCode == RESULT_OK)
			{
				speechResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				speechPending = true;
			}
		} else 
			if(requestCode == ttsCheckCode) {
				if (resultCode == 1) 
				{
					calculatorController.installTtsData();
				}
			}

	} 
	/**
	 * Back always goes through the exit dialog; softInputShown is reset afterwards.
	 */
	@Override
	public void onBackPressed(){
		try{
			showExitDialog();
		}catch(Exception e){
			finishActivity();
		}
		softInputShown = false;
	}
	/**
	 * Sets the static handles and preferences first because reportDeviceData,
	 * requestPhonePermission and startProTimer use them. The layout must be set before the
	 * buttons, and calcButton must exist before TtsController is built from it. setupLanguages
	 * runs last because it needs the spinner, field and controller.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, which reports this activity's creation to the tracker.
		DataCollector.registerActivityTracker(this);
		super.onCreate(savedInstanceState);
		// Both statics point at the newest instance of this activity.
		instance = this;
		appActivity = this;
		handler = new Handler();
		softInputShown = false;
		lastInput = "";
		lastKey = "";
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		appContext =this.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Must exist before setupLanguages, because startProTimer reads it.
		licenseHelper =  new BillingConnector(appContext);
		isPro = licenseHelper.reloadPurchaseState();

		AngleMode.init();
		requestPhonePermission();
		reportDeviceData();
		purchased = false;
		englishLocale = new Locale("en");
		spanishLocale = new Locale("es");
		// Shared by translation tasks and onTextReady, which set its message and show or hide it.
		progressDialog = new ProgressDialog(this);
		
		// Runs on the main thread; takes the translated lines from the "Translate" array and
		// calculates them with autoChain true, then hides the progress dialog.
		translateHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message m) {
				Bundle bundle = m.getData();
				String[] outs =bundle.getStringArray("Translate");
				lastInput = inputField.getText().toString();
				calculateLines(outs,true);
				progressDialog.hide();
			}     
		};

		// Starts a translation task before the layout is set; its results reach translateHandler.
		startTranslation();
		// Views can only be looked up after this call.
		setContentView(R.layout.main_portrait);
		setupPurchaseButton();
		buttonPadding = 20;
		padding = 20;
		setupVoiceButton();
		setupCalcButton();
		setupShareButton();
		setupHelpButton();
		
		addShortcut();

		// Assigned after the button setup methods, which use the field only inside click
		// listeners.
		inputField = findViewById(R.id.inputField);
		scrollView = findViewById(R.id.scrollView);

		inputField.setScrollView(scrollView);
		inputField.setBackgroundResource(R.drawable.edit_text_bg);
		inputField.setPadding(padding, padding, padding, padding);
		inputField.setTextColor(Color.WHITE);
		inputField.setTextSize(18);
		
		calcButtons = findViewById(R.id.calcbuttons);
		srcLangButton = findViewById(R.id.src_language);
		dstLangButton = findViewById(R.id.dst_language);
		srcLangButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 selectLanguage(srcLangIndex);
			}

		});
		
		dstLangButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 selectLanguage(dstLangIndex);
			}

		});
		
		// The controller is built from calcButton, so setupCalcButton must run first.
		calculatorController = new TtsController(calcButton);

        inputField.setGravity(Gravity.TOP|Gravity.LEFT);
		// This local shadows the field of the same name; it is copied into the field only if
		// setupLanguages succeeds.
		int sdkVersion = Build.VERSION.SDK_INT;
		
		// the calculator keys are used instead of the soft keyboard
		inputField.setShowSoftInputOnFocus(false);
        inputField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				languageSpinner.setBackgroundResource(R.drawable.light_border);
			}
		});
        inputField.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	return false;
            }
        });
        
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			 @Override
			 public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					languageSpinner.setBackgroundResource(R.drawable.light_border);
				}
			 }
		 });
         // Enter on a key-down calculates without speaking; returning false lets the field still
         // handle the key.
         inputField.setOnKeyListener(new View.OnKeyListener() {
             @Override
             public boolean onKey(View v, int keyCode, KeyEvent event) {
                 // If the event is a key-down event on the "enter" button
                 if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                     (event.getAction() == KeyEvent.ACTION_DOWN)) {
                	 onCalculate(false);
                 }
            	return false;
             }
         });
         // Only onTextChanged matters: any edit, including programmatic ones, marks the input as
         // changed.
         inputField.addTextChangedListener(new TextWatcher() {

   		  @Override
   		  public void afterTextChanged(Editable s) {
   		  }

   		  @Override
   		  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   		  }

   		  @Override
   		  public void onTextChanged(CharSequence s, int start, int before, int count) {
              inputChanged = true;
   		  }
   		});
        // Must exist before queryVoiceDetails, whose receiver posts toasts through it.
        this.uiHandler = new Handler();
		queryVoiceDetails();

		try {
			setupLanguages();
			this.sdkVersion = sdkVersion;
		} catch (Exception ex){
			// If setupLanguages fails, onCreate stops here, so keep-screen-on, locale detection
			// and AdManager creation are skipped, and sdkVersion 1 sends pasteText to the older
			// clipboard path.
			this.sdkVersion = 1;
			return;
		}
        calcButton.setKeepScreenOn(true);
        voiceButton.setKeepScreenOn(true);
		// Runs after setupLanguages because it overwrites the quick-button indices that
		// setupLanguages sets.
		detectLocaleLanguages();
    	if(adManager == null)
    		adManager = new AdManager(this, false,null);

	}

	 /**
	  * Item ids 1 to 9 are the ones matched in onOptionsItemSelected; the website and purchase
	  * entries are in groups 1 and 2.
	  */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
			menu.addSubMenu(0, 1, 0, getString(R.string.action_copy));
			menu.addSubMenu(0, 2, 1, getString(R.string.action_paste));
			menu.addSubMenu(0, 3, 2,getString( R.string.preferences));
			menu.addSubMenu(0, 4, 3, getString(R.string.action_savetotext));
			menu.addSubMenu(0, 5, 4, getString(R.string.action_loadfromtext));
			menu.addSubMenu(0, 6, 5, getString(R.string.action_rate));
			menu.addSubMenu(0, 7, 6, getString(R.string.action_share));
			menu.addSubMenu(1, 8, 7, getString(R.string.action_website));
			menu.addSubMenu(2, 9, 8, getString(R.string.action_unlimited));
			return true;

	}

    /**
     * Only calls the superclass; the static handles set in onCreate are kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Dispatches by the ids assigned in onCreateOptionsMenu; unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

            switch (item.getItemId()) {
                case 1:
                    //copy input text to clipboard
                    copyText();
                    return true;
                case 2:
                    //paste from clipboard
                    pasteText();
                	
                    return true;
        		case 3:
        			startActivity(new Intent(this, SettingsActivity.class));
        			return true;
        		case 4:
        			if(!isPro) { // saving is offered to pro users
                        // The file dialog is deferred until updatePurchaseState(true) sends the
                        // handler its message after a purchase.
                        callbackHandler = new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                showFileSaveDialog();
                                return false;
                            }});
                        showProDialog();
        			} else {
        				showFileSaveDialog();
        			}
        			return true;
        		case 5:
        	        // load input from storage
        			if(!isPro){
                        // The open dialog is deferred the same way as saving in case 4.
                        callbackHandler = new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                showFileOpenDialog();
                                return false;
                            }});
                        showProDialog();
        			} else {
        				showFileOpenDialog();
        			}
        			return true;
        		case 6:
        	        rateApp();
        	        return true;
        		case 7:
        	        // share app
        	        shareApp();
        	        return true;
        		case 8:
        	        // open website
        			openWebsite();
        	        return true;
        		case 9:
        	        // purchase
        	        requestPurchase();
        	        return true;
            default:
                return super.onOptionsItemSelected(item);
            }

    }
	/**
	 * Only calls the superclass; pending speech is handled in onPostResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Handles stored recognition results once the activity is running again. With several
	 * candidates and suggestions enabled, the user chooses in ResultViewDialog. Otherwise the
	 * first candidate that parses is calculated. Any exception falls back to the first candidate.
	 */
	@Override
	protected void onPostResume()
	{
		super.onPostResume();

        if(speechPending){
        	try{
        		if(speechResults == null)
        			return;
        		// A single candidate, or suggestions turned off, skips the chooser.
        		if((speechResults.size()>1) && showSuggestions)
        		{
        		        // let the user pick one of the recognized results
        		        startActivity(new Intent(this, ResultViewDialog.class));
        			
        		} else {
        			// For Turkish, candidates containing one of the listed words or a plus sign
        			// are tried first, and the first that parses wins and ends the method.
        			if(srcLocale.getLanguage().contains("tr"))
            		for(int i =0 ; i < this.speechResults.size() ; ++i)
            		{
            			String input = this.speechResults.get(i);
            			if(input.contains("artı") || input.contains("+") || input.contains("altı") ) {
            				if(calculateInput(input,false)){
            					onTextReady(input,true);
            					speechPending = false;
            					return;
            				}
            			}
            		}
            		// Candidates are tried in recognizer order; the check itself runs
            		// preprocessInput, which can already apply control words.
            		for(int i =0 ; i < this.speechResults.size() ; ++i)
            		{
            			String input = this.speechResults.get(i);
        			    Log.v("Match" + String.valueOf(i),input);
            			if(calculateInput(input,false)){
            				onTextReady(input,true);
            				break;
            			}
            		}
        		}	
            }
        	catch(Exception e){
        		// The first candidate is used as is when candidate processing throws.
        		onTextReady(this.speechResults.get(0),true);
        	}
        }
        // Cleared so the same results are not handled again on the next resume.
        speechPending = false;
	}

	/**
	 * Only calls the superclass; the menu is fixed at creation.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
            return super.onPrepareOptionsMenu(menu);

	}
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

	/**
	 * Shows nothing when the purchase is already recorded. Yes starts the purchase flow; No only
	 * dismisses the dialog.
	 */
	public void showProDialog(){
        if (licenseHelper.reloadPurchaseState())
             return;
         DialogInterface.OnClickListener	dialogClickListener = new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     switch (which){
		                 case DialogInterface.BUTTON_POSITIVE:
		                     //Yes button clicked
		                     requestPurchase();
		                     break;
		
		                 case DialogInterface.BUTTON_NEGATIVE:
		                     //No button clicked
		                     dialog.dismiss();
		                     break;
		                 }
		             }
		         };
		         AlertDialog.Builder builder = new AlertDialog.Builder(this);
		         builder.setMessage(getString(R.string.pro_required));
		         builder.setPositiveButton(getString(R.string.action_unlimited), dialogClickListener);
		         builder.setNegativeButton(getString(R.string.cancel), dialogClickListener);
		         builder.show();
		     }
	/**
	 * Lets the user pick an existing file whose name ends in txt or TXT and loads it into the
	 * field; no new files can be created.
	 */
	public void showFileOpenDialog()
	{
		ar.com.daidalos.afiledialog.FileChooserDialog fileOpenDialog =
				new ar.com.daidalos.afiledialog.FileChooserDialog(this);

		fileOpenDialog.addListener(new ar.com.daidalos.afiledialog.FileChooserDialog.OnFileSelectedListener() {
			@Override
			public void onFileSelected(Dialog source, File file) {
				loadTextFile(file.getAbsolutePath());
				source.hide();
			}

			@Override
			public void onFileSelected(Dialog source,
					File folder, String name) {

			}});
		fileOpenDialog.setFilter(".*txt|.*TXT");
		fileOpenDialog.setCanCreateFiles(false);
		fileOpenDialog.show();
	}

    /**
     * Pro users return at once without processing the text. Otherwise both buttons process the
     * text, and Yes also starts the purchase flow; inputChanged stays true until a button is
     * pressed.
     */
    public void confirmReplace(final String textToAdd, final boolean autoChain){
        if (isPro) return;
        DialogInterface.OnClickListener       dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    requestPurchase();
                    onTextReady(textToAdd, autoChain);
                    inputChanged = false;
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    onTextReady(textToAdd, autoChain);
                    inputChanged = false;
                    break;
            }
        }
         };
 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.pro_required));
        builder.setPositiveButton(getString(R.string.action_unlimited), dialogClickListener);
        builder.setNegativeButton(getString(R.string.cancel), dialogClickListener);
        builder.show();
        inputChanged = true;
    
    }
	/**
	 * Writes the field text with "\n</" appended to a name the user types; loadTextFile drops that
	 * ending again. writeTextFile adds ".txt" when the name lacks it.
	 */
	public void showFileSaveDialog()
	{	
		ar.com.daidalos.afiledialog.FileChooserDialog fileSaveDialog =
				new ar.com.daidalos.afiledialog.FileChooserDialog(this);

		fileSaveDialog.addListener(new ar.com.daidalos.afiledialog.FileChooserDialog.OnFileSelectedListener() {


			@Override
			public void onFileSelected(Dialog source, File directory,
					String edittext) {

				String txt = inputField.getText().toString()+"\n</";
				writeTextFile(directory.getAbsolutePath(),edittext,txt);
				source.hide();

			}
			@Override
			public void onFileSelected(Dialog source, File directory) {

			}
		});
		fileSaveDialog.setCanCreateFiles(true);
		fileSaveDialog.show();
	}

	/**
	 * Evaluates without a validity check, sets lastResult and returns "formula=value\n", for
	 * example "2+3=5\n" once the ".0" is dropped. Only with autoChain does it write the field: the
	 * last occurrence of input is removed and the result appended. onKeyPressed passes false and
	 * uses only the return value.
	 */
	public String calculate(String input, boolean autoChain){
		String str = input;
		str = str.replace("√","sqrt");
		str = str.replace("%","/100*");
		str = str.replace("π","pi");

		Expression jep = new  Expression(str);
		lastResult = jep.evaluate();
		String form = jep.getFormula();
		Log.v("Calculate",str);
		String out = form +"=" +String.valueOf(lastResult) +"\n";
		out =out.replace("/100*","%");
		out =out.replace("sqrt","√");
        if(out.endsWith(".0\n") && out.length()>1)
        {
            out = out.substring(0,out.length()-3)+"\n";
        }
        
        out = out.replaceAll("pi","π");
		AngleMode.convert(out);
		String oldcontent = this.inputField.getText().toString();
		
		oldcontent = replaceLast(oldcontent,input,"");
		String newText = oldcontent +out;
		if(newText.startsWith("\n"))
			newText = newText.replaceFirst("\n", "");
		if(autoChain ==true){
			inputField.setTextF(newText);
			int textEnd = newText.length();
			if(textEnd > 0)
				inputField.setSelection(textEnd);
		}
		return out;

	}

    /**
     * "/", "*", "+" and "^" always count as operators. A leading "-" counts only when no other +,
     * * or / appears, so "-5" continues from lastResult while "-5+2" stays a negative number.
     */
    boolean isOperatorStart(String str){
		 return  str.startsWith("/") || (str.startsWith("*")  || 
			  (str.startsWith("-")  && !str.contains( "+")  && !str.contains("*") && !str.contains("/"))
			  || str.startsWith("+") || str.startsWith("^") );
	}	

	/**
	 * Refreshes the purchase state and the source language, sets the controller's engine, voice
	 * name, source and target to that language, then processes or speaks the field. The calc
	 * button text changes to the play label each time.
	 */
	public void onCalculate(boolean autoChain) {
		isPro = BillingConnector.getInstance( this.getApplicationContext() ).reloadPurchaseState();
		int pos = languageSpinner.getSelectedItemPosition();
		srcLocale = locales.get(pos);
		srcLangCode = languageCodes[pos];

		calculatorController.setVoiceEngine(srcLangCode );
		calculatorController.setVoiceName(srcLangCode );
		calculatorController.setSourceLocale(srcLocale);
		calculatorController.setTargetLocale(srcLocale);

		calcButton.setText(getString(R.string.play));

		if (dstLocale == null)
			dstLocale = defaultLocale;
		if (srcLocale == null) {
			srcLocale = defaultLocale;
		}

        // With inputMode 1, changed text is processed once, with quotes removed. Text of 50 or
        // more characters from a non-pro user goes through confirmReplace first. The field is
        // spoken only when autoChain is set.
        if (inputMode == 1) {
            if (inputChanged) {
                if (inputField.getText().length() == 0)
                    return;
                String textToAdd = inputField.getText().toString()
                        .replace("\"", "").replace("'", "");

                // Removes already handled text when the field starts with it; with lastInput "1+2"
                // and field "1+2\n3*4", "\n3*4" remains. An empty lastInput changes nothing.
                if (textToAdd.contains(lastInput)
                        && textToAdd.indexOf(lastInput) == 0)
                    textToAdd = textToAdd.replace(lastInput, "");
                if (textToAdd.length() >= 50 && !isPro) {
                    confirmReplace(textToAdd, false);
                    lastInput = "";
                    return;
                }
                onTextReady(textToAdd, false);
                inputChanged = false;
            }
            if (autoChain) {
                sendToCalculator(inputField);
            }
        } else {

                sendToCalculator(inputField);
        }
	}

	/**
	 * Marks the input changed when source and destination languages differ, so onCalculate
	 * processes it again.
	 */
	public void updateLanguageState() {
        if(srcLocale.getLanguage()!=dstLocale.getLanguage())
            inputChanged = true;
		languageSpinner.setBackgroundResource(R.drawable.light_border);
	}
	/**
	 * Reports whether READ_PHONE_STATE is currently granted; reportDeviceData checks it before
	 * recording completion.
	 */
	protected boolean hasPhonePermission() {
    	if (ContextCompat.checkSelfPermission(appContext,
	            Manifest.permission.READ_PHONE_STATE)
	            == PackageManager.PERMISSION_GRANTED) {
	        return true;
	     }
    	return false;
    	
     }

	/**
	 * Goes through the available locales whose country contains the device country, keeping those
	 * whose language is in languageCodes. The first match sets the source button and the third the
	 * destination button; the second is only counted. An empty country matches every locale.
	 */
	void detectLocaleLanguages() {
		String str = Locale.getDefault().getCountry();
		if (str == null)
			return;
		Log.v("Location Country",str);
		Locale[] locList = Locale.getAvailableLocales();
		int langFound = 0;
        ArrayList<String> langData = new ArrayList<String>();
		for (int i = 0; i < locList.length; ++i)
		{
			if (locList[i].getCountry().contains(str))
			{
                int localeIndex = -1;
				String currLang = locList[i].getLanguage();
			    localeIndex = indexOfLanguage(currLang);
                if(localeIndex!=-1)
                {
                    langData.add(currLang);
                    // langFound counts matches, so one language found in several locales can fill
                    // more than one slot.
                    if (langFound == 0) {
                        srcLangIndex = localeIndex;
                        currLang= locList[i].getDisplayLanguage();
                        srcLangButton.setText(currLang);
                    } else
                    if(langFound == 2){
                        dstLangIndex = localeIndex;
                        currLang= locList[i].getDisplayLanguage();
                        dstLangButton.setText(currLang);
                    }
                    ++langFound;
                }

			}
		}
		// With exactly one match, the destination is English if that match is not English;
		// otherwise the system language if it was not the match, and otherwise French.
		if(langFound == 1){//if only one locale has been detected
			if(langData.indexOf("en")==-1
					){ //if not english
				str = Locale.ENGLISH.getDisplayLanguage();
				dstLangIndex = indexOfLanguage("en");
				dstLangButton.setText(str);

			} else
				//if the system default was not detected, use it
				if(langData.indexOf(defaultLanguage)==-1
						){
					dstLangIndex = indexOfLanguage(defaultLanguage);
					str = defaultLocale.getDisplayLanguage();
					dstLangButton.setText(str);

				}  else
					//otherwise use french
					if(langData.indexOf("fr")==-1){
						dstLangIndex = indexOfLanguage("fr");
						str = Locale.FRENCH.getDisplayLanguage();
						dstLangButton.setText(str);
						dstLangButton.setText(str);
					}
			}
	}

	/**
	 * Returns "" so preprocessInput passes an empty input on after clearing.
	 */
	public String clearInput()
	{
		inputField.setTextF("");
		lastKey = "";
		return "";
	}

	/**
	 * Rereads the two settings that setupLanguages also reads at startup.
	 */
	public void loadPreferences()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		speechNewline = prefs.getBoolean("speech2text_newline", true);
		showSuggestions = prefs.getBoolean("tts_show_suggestions", false);
	}	  

	/**
	 * Settings changes take effect here, first for the activity and then for the controller.
	 */
	public void onSettingsClosed()
	{
		loadPreferences();
		calculatorController.applyPreferences();
	}


	/**
	 * Removes the last line, or only its result if the line was evaluated and the text ends with a
	 * newline. Returns the new text.
	 */
	public String clearLastLine()
	{
		String res="";

		String str = this.inputField.getText().toString();
		String separator = "\n";
		// split drops trailing empty strings: "1+2=3\n" gives ["1+2=3"], and a field with only
		// newlines gives an empty array.
		String lines[] = str.split(separator);
		String lastLine= "";
		if ((lines != null) && lines.length > 0)
		{
			lastLine = lines[lines.length  - 1];
			String []parts = lastLine.split("=");
			if ((parts != null) && (parts.length > 1))
			{    	
				// For "1+2=3\n" this removes "=3\n" and leaves "1+2". Without a trailing newline
				// the pattern is not found and the text stays the same.
				res = replaceLast(str,"="+parts[parts.length-1]+"\n","");
				inputField.setTextF(res);
			}
			else{
				// Lines without a result part are removed from their last occurrence, so "5\n7+"
				// gives "5\n". An empty field stays empty.
				res = replaceLast(str,lastLine,"");
				inputField.setTextF(res);

			}
		} else
		{
			inputField.setTextF("");
		}

		lastKey = "";
		return res;

	}
	/**
	 * Creates the directory when needed, adds ".txt" unless the name already contains it, and
	 * overwrites the file with the text in the default charset. A toast shows the directory path;
	 * I/O errors are only printed.
	 */
	public void writeTextFile(String directoryPath,String filename,String text){
		File directory = null;
		try {
			directory = new File(directoryPath + "/");
			Toast.makeText(getApplicationContext(), directory.getPath(), Toast.LENGTH_LONG).show();
			if(!directory.exists())
				directory.mkdirs();
			String txtName = filename.contains(".txt")?filename:filename+".txt";
			File file = new File(directory,txtName);
			if(!file.exists())
				file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(text.getBytes());
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}


	/**
	 * Makes the field text not selectable, then lets InputSetup install its own setup on this
	 * activity.
	 */
	public void setupTextInput() {
        inputField.setTextIsSelectable(false);
		InputSetup.install(this);
	}

    /**
     * Any exception from finish is ignored.
     */
    public void finishActivity(){
        try {
            finish();
        } catch (Exception e) {}

    }
	/**
	 * Language code of the system default locale, set in setupLanguages; null before that runs.
	 */
	public String getDefaultLanguage() {
		return defaultLanguage;
	}

}
