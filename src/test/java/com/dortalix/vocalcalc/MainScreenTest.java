/*
 * Robolectric tests drive MainActivity through its screen: keypad presses, recognizer results fed
 * back through the shadow activity, the suggestions list, translation against a local
 * TranslationServer, speech streamed as URL chunks through ShadowMediaPlayer, the language
 * spinner, the clipboard menu and sharing. The helpers share the controller and activity that
 * start() sets, so start() must run before press, click, speak or field. The @Before hook records
 * each streamed URL in queued when a player is given it and in played once playback starts, so
 * tests can compare the two orders. Most helpers idle the main looper after acting, so posted work
 * runs before the next assertion.
 */
package com.dortalix.vocalcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import app.translate.Translator;
import calc.Expression;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.mariuszgromada.math.mxparser.mathcollection.ProbabilityDistributions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import translate.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Both are null until start() runs.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /** Streamed TTS URLs in the order the players were queued, and in the order they played. */
    private final List<String> queued = new ArrayList<>();
    /**
     * A URL that plays more than once appears more than once; tests collapse repeats with a
     * LinkedHashSet, which keeps the order of first appearance.
     */
    private final List<String> played = new ArrayList<>();

    /**
     * Runs before every test with 100 ms of playback and 10 ms of loading per chunk, so each chunk
     * loads faster than the one before it plays. A test may call the two-argument form again to
     * swap in other timings.
     */
    @Before
    public void streamEveryUrl() {
        streamEveryUrl(100, 10);
    }

    /** Each URL loads for preparationDelay ms, then plays for duration ms. */
    private void streamEveryUrl(int duration, int preparationDelay) {
        // The provider is static on ShadowMediaPlayer and is asked once for each data source a
        // player receives, so queued grows in the order players are set up, not in the order they
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The URL string is read from the DataSource's private dataSource field by reflection.
            String url = ReflectionHelpers.getField(source, "dataSource");
            queued.add(url);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, preparationDelay);
            // The event fires 1 ms into playback, so a player that is stopped before it starts
            // never adds its URL to played.
            info.scheduleEventAtOffset(1, (mp, smp) -> played.add(url));
            return info;
        });
    }

    /**
     * Tests commit values here before start(), so the activity already sees them when it is
     * created.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs only the tasks that are due now. Delayed work needs idleFor, which also advances the
     * clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private String field() {
        return ((FEditText) activity.findViewById(R.id.inputField)).getText().toString();
    }

    /**
     * Each key is found by its visible label among the direct children of the calcbuttons view. If
     * two keys share a label, the last one wins. assertNotNull reports the label that is missing.
     */
    private void press(String... labels) {
        CalcButtonsView keys = activity.findViewById(R.id.calcbuttons);
        for (String label : labels) {
            Button key = null;
            for (int i = 0; i < keys.getChildCount(); i++)
                if (((Button) keys.getChildAt(i)).getText().toString().equals(label))
                    key = (Button) keys.getChildAt(i);
            assertNotNull(label, key);
            key.performClick();
            idle();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Presses the voice button and answers the recognizer with the given candidates. */
    private Intent speak(String... candidates) {
        // The voice button must start a speech request with request code 1234. Pausing before the
        // result and resuming after it matches the lifecycle the app sees when the recognizer
        // covers it. The request is returned so callers can check its language extra.
        click(R.id.voice_button);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals(1234, request.requestCode);
        controller.pause();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(candidates))));
        controller.resume();
        idle();
        return request.intent;
    }

    /**
     * ResultViewDialog is started as an activity. Building it from the same intent hands it the
     * candidates the main screen put into that intent.
     */
    private ResultViewDialog openSuggestions() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultViewDialog.class.getName(), intent.getComponent().getClassName());
        ResultViewDialog dialog = Robolectric.buildActivity(ResultViewDialog.class, intent).setup().get();
        idle();
        return dialog;
    }

    private void tap(ResultViewDialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.listViewResults);
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** Skips started activities up to the first with this action; null if none. */
    private Intent nextStarted(String action) {
        // Entries are consumed from the queue of started-for-result activities, so any that are
        // skipped are gone for later calls.
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            if (action.equals(started.intent.getAction()))
                return started.intent;
        return null;
    }

    private void selectLanguage(Spinner spinner, int position) {
        // The spinner's selection callback is posted to the looper, so idling is needed before its
        // effects can be checked.
        spinner.setSelection(position);
        idle();
    }

    // ---- one test per job ----

    @Test
    public void keypadInsertsAtCursorAndEqualsComputesEveryLine() {
        // Each "=" appends "=result" and a newline to the current line.
        start();
        press("2", "+", "3", "=");
        assertEquals("2+3=5\n", field());
        // Traced results: √x opens "√(" and the line is closed when evaluated, giving √(16)=4. %
        // takes a percentage, so 10%200 gives 20. The open "(2+3" is completed to (2+3)=5.
        press("√x", "1", "6", "=", "1", "0", "%", "2", "0", "0", "=", "(", "2", "+", "3", "=");
        assertEquals("2+3=5\n√(16)=4\n10%200=20\n(2+3)=5\n", field());
        // A third "=" on an empty last line leaves the field as it was.
        press("=");
        assertEquals("2+3=5\n√(16)=4\n10%200=20\n(2+3)=5\n", field());
    }

    @Test
    public void voiceInputComputesFirstCandidateThatParses() {
        start();
        // "two plus blue" does not parse, so the second candidate is used. Spoken words keep their
        // spaces, which gives "2 + 3".
        Intent request = speak("two plus blue", "two plus three");
        assertEquals("en", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals("2 + 3=5\n", field());
    }

    @Test
    public void suggestionsAreListedAndTheTappedOneIsComputed() {
        // With suggestions on, the candidates go to ResultViewDialog instead of being computed at
        // once.
        prefs().edit().putBoolean("tts_show_suggestions", true).commit();
        start();
        speak("two times three", "two plus three");
        ResultViewDialog dialog = openSuggestions();
        assertEquals(2, ((ListView) dialog.findViewById(R.id.listViewResults)).getAdapter().getCount());
        // Position 1 is "two plus three". Computing it also finishes the dialog.
        tap(dialog, 1);
        assertEquals("2 + 3=5\n", field());
        assertTrue(dialog.isFinishing());
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void textOfAnotherLanguageIsTranslatedToEnglishThenComputed() throws Exception {
        // Port 0 lets the server pick a free port. The system property points Translator at it,
        // and it is cleared in finally so later tests do not reach a stopped server.
        TranslationServer server = TranslationServer.start(0);
        System.setProperty(Translator.URL_PROPERTY, server.getUrl());
        try {
            prefs().edit().putBoolean("tts_show_suggestions", true).commit();
            start();
            assertEquals("es", speak("dos más tres", "dos mes tres").getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
            ResultViewDialog dialog = openSuggestions();
            // Tapping a Spanish candidate starts translation off the main thread and shows a
            // progress dialog until the English text comes back.
            shadowOf((ListView) dialog.findViewById(R.id.listViewResults)).performItemClick(0);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Polls for up to 200 × 25 ms = 5 s, idling each time so the result posted to the main
            // looper is applied.
            for (int i = 0; i < 200 && !field().contains("="); i++) {
                Thread.sleep(25);
                idle();
            }
            assertEquals("2 + 3=5\n", field());
            assertFalse(progress.isShowing());
        } finally {
            System.clearProperty(Translator.URL_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void calculateButtonStreamsTheFieldInOrderedChunksThenListensAgain() throws Exception {
        // With auto voice recognition on, the activity starts the recognizer again once speaking
        // ends.
        prefs().edit().putBoolean("tts_auto_voice_recognition", true).commit();
        start();
        click(R.id.voice_button);
        // Drains the request from the first click, so the final nextStarted sees only the one that
        // follows the speech.
        nextStarted(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        StringBuilder text = new StringBuilder();
        // 12 lines of 10 characters make 120 characters, more than one chunk of at most 100, so at
        // least two URLs must be queued.
        for (int i = 0; i < 12; i++)
            text.append("12*3-4=32\n");
        ((FEditText) activity.findViewById(R.id.inputField)).setText(text);
        Button calc = activity.findViewById(R.id.calculate_button);
        calc.performClick();
        // 20 ms is past the 10 ms load, so playback has begun and the button reads "stop".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(activity.getString(R.string.stop), calc.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(queued.size() > 1);
        // Every queued chunk played, each one in the order it was queued.
        assertEquals(queued, new ArrayList<>(new LinkedHashSet<>(played)));
        StringBuilder spoken = new StringBuilder();
        for (String url : queued) {
            assertTrue(url, url.contains("tl=en&"));
            // Keeps only the q parameter by dropping everything up to "&q=" and from "&client" on,
            // then URL-decodes it.
            String chunk = URLDecoder.decode(url.replaceAll(".*&q=|&client.*", ""), StandardCharsets.UTF_8.name());
            assertTrue(chunk, chunk.length() <= 100);
            spoken.append(chunk);
        }
        // Traced for one line: "12*3-4=32\n" is spoken as "12times3minus4=32 ". The joined chunks
        // end with one more space than the converted text.
        assertEquals(text.toString().replace("\n", " ").replace("*", "times").replace("-", "minus") + " ",
                spoken.toString());
        assertEquals(activity.getString(R.string.play), calc.getText().toString());
        assertNotNull(nextStarted(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
    }

    @Test
    public void chunksSlowerToLoadThanToPlayStillPlayInOrderAndStopSilencesTheRest() {
        // Loading (100 ms) now takes longer than playing (10 ms), so each chunk is still loading
        // when the previous one finishes.
        streamEveryUrl(10, 100);
        start();
        ((FEditText) activity.findViewById(R.id.inputField)).setText("12*3-4=32\n".repeat(12));
        Button calc = activity.findViewById(R.id.calculate_button);
        calc.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(queued.size() > 1);
        assertEquals(queued, new ArrayList<>(new LinkedHashSet<>(played)));
        assertEquals(activity.getString(R.string.play), calc.getText().toString());

        queued.clear();
        played.clear();
        calc.performClick();
        // After 105 ms the first chunk has loaded and begun playing. The second click stops
        // speech, and only that chunk may appear in played, even though later chunks were queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(105));
        calc.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(queued.subList(0, 1), new ArrayList<>(new LinkedHashSet<>(played)));
    }

    @Test
    public void languageChoicePersistsAndSetsWordsHeardAndSpoken() {
        start();
        Spinner spinner = activity.findViewById(R.id.langSpinner);
        // The spinner has one entry per code in speech_locales, and the selected position is
        // stored under src_language_preference.
        List<String> codes = Arrays.asList(activity.getResources().getStringArray(R.array.speech_locales));
        assertEquals(codes.size(), spinner.getAdapter().getCount());
        int turkish = codes.indexOf("tr");
        selectLanguage(spinner, turkish);
        assertEquals(turkish, prefs().getInt("src_language_preference", -1));

        assertEquals("tr", speak("iki çarpı üç", "iki artı üç").getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals("2 + 3=5\n", field());
        press("C", "3", "-", "1");
        click(R.id.calculate_button);
        // The first streamed URL asks for Turkish speech, and "3-1" is spoken as "3eksi1".
        assertTrue(queued.get(0), queued.get(0).contains("tl=tr&q=3eksi1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Idling for a second gives a restart time to appear. None is expected because auto voice
        // recognition is off by default.
        assertNull("auto voice recognition is off", nextStarted(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));

        selectLanguage(spinner, codes.indexOf("fr"));
        // The source and destination buttons each move the spinner to their own stored index. The
        // test then expects src_language_preference to hold dstLangIndex.
        click(R.id.src_language);
        assertEquals(activity.srcLangIndex, spinner.getSelectedItemPosition());
        selectLanguage(spinner, codes.indexOf("fr"));
        click(R.id.dst_language);
        assertEquals(activity.dstLangIndex, spinner.getSelectedItemPosition());
        assertEquals(activity.dstLangIndex, prefs().getInt("src_language_preference", -1));
    }

    @Test
    public void copyPasteAndShareTheField() {
        start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        press("1", "+", "2");
        // Menu item 1 copies the whole field to the clipboard.
        shadowOf(activity).clickMenuItem(1);
        assertEquals("1+2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("x", "7*6"));
        // Menu item 2 pastes on a new line when the field has text. After C empties the field, it
        // replaces the field instead.
        shadowOf(activity).clickMenuItem(2);
        assertEquals("1+2\n7*6", field());
        press("C");
        shadowOf(activity).clickMenuItem(2);
        assertEquals("7*6", field());

        click(R.id.share_button);
        // Sharing wraps a send intent in a chooser. With an empty field, no chooser is started.
        Intent chooser = nextStarted(Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("7*6", share.getStringExtra(Intent.EXTRA_TEXT));
        press("C");
        click(R.id.share_button);
        assertNull(nextStarted(Intent.ACTION_CHOOSER));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void keypadEvaluationFollowsAngleModeSolvesAndShowsNaNForBrokenLines() {
        // Angles start in degrees, so sin(30)=0.5. Pressing Deg switches to radians, and CE
        // removes the old result so "=" recomputes the same line as Math.sin(30).
        start();
        press("sin", "3", "0", "=");
        assertEquals("sin(30)=0.5\n", field());
        press("Deg", "CE", "=");
        assertEquals("sin(30)=" + Math.sin(30) + "\n", field());
        // solve searches its interval from random points; a fixed seed picks the root 2
        ProbabilityDistributions.randomGenerator = new Random(0);
        press("C", "solve", "=");
        assertEquals("solve(x^2-4;x;-100;100)=2\n", field());
        // With text already in the field, x after a number inserts "*x", and solve adds nothing
        // before it.
        press("C", "1", "/", "2", "x", "solve");
        assertTrue(field(), field().startsWith("1/2*x"));
        press("C", "3", "*", "4", "-", "=");
        // A line that ends in an operator gives NaN instead of an error.
        assertEquals("3*4-=NaN\n", field());
        assertFalse(new Expression("(2+3").isValid());
        // Division by zero gives NaN, not infinity.
        assertTrue(Double.isNaN(new Expression("1/0").evaluate()));
    }

    @Test
    public void editingKeysActAtTheCursor() {
        start();
        // ← moves the cursor one place left, so 5 goes before 3. Del then removes the 3 after the
        // cursor and ⌫ the 5 before it.
        press("1", "2", "3", "←", "5");
        assertEquals("1253", field());
        press("Del", "⌫");
        assertEquals("12", field());
        // +/- changes the sign at the start of the line: first to "-", then to "+".
        press("+/-");
        assertEquals("-12", field());
        press("+/-");
        assertEquals("+12", field());
        // Ans inserts the last result as a double, giving "120.0".
        press("C", "5", "N!", "=", "Ans");
        assertEquals("5!=120\n120.0", field());
        // ⇧ switches keys to their inverse or alternate form, so asin(1) gives 90 in degrees and
        // log becomes log10.
        press("C", "⇧", "asin", "1", "=");
        assertEquals("asin(1)=90\n", field());
        // An operator pressed after a result starts a new line that begins with that result.
        press("+", "1", "=");
        assertEquals("asin(1)=90\n90.0+1=91\n", field());
        press("C", "⇧", "log", "1", "0", "0", "=");
        assertEquals("log10(100)=2\n", field());
    }

    @Test
    public void spokenWordsBecomeExpressions() {
        start();
        // Number words become digits, operator words become symbols, and "pe" becomes π. Spacing
        // follows the words as spoken.
        assertEquals("2 + 3", activity.preprocessInput("Two plus three"));
        assertEquals("√(9)", activity.preprocessInput("square root of nine"));
        assertEquals("5^2", activity.preprocessInput("five squared"));
        assertEquals("(2 + 3 ) * 4", activity.preprocessInput("left parenthesis two plus three right parenthesis times four"));
        assertEquals("solve(x^2 - 4;x;-100;100)", activity.preprocessInput("solve x squared minus four"));
        assertEquals("25000 + 10000 ", activity.preprocessInput("25000 plus ten thousand"));
        assertEquals("3 percent of π", activity.preprocessInput("three percent of pe"));
        press("2", "=");
        // A phrase that starts with an operator is prefixed with the last result.
        assertEquals("2.0* 3", activity.preprocessInput("times three"));
        // Command phrases return the edited field text rather than an expression. "clear all" also
        // empties the field itself.
        assertEquals("2", activity.preprocessInput("clear line"));
        press("4", "5");
        assertEquals("42", activity.preprocessInput("delete"));
        assertEquals("", activity.preprocessInput("clear all"));
        assertEquals("", field());
    }

    @Test
    public void withoutARecognizerTheInstallToastShows() {
        start();
        // With activity checking on, an intent that nothing resolves is not started, so the
        // missing recognizer leads to the install toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.voice_button);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please Install Voice Search"));
    }

    @Test
    public void withoutOnlineTtsThePlatformEngineSpeaksAfterItsDataCheck() {
        // With online speech off, the activity first asks the platform to check its speech data.
        // Only a passing answer lets the platform engine speak.
        prefs().edit().putBoolean("online_tts", false).commit();
        start();
        Intent check = nextStarted(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        press("2", "*", "3");
        click(R.id.calculate_button);
        // "*" is spoken as "times" with no spaces, and no URL is streamed.
        assertEquals("2times3", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertTrue(queued.isEmpty());
    }

    @Test
    public void translateTaskKeepsOrderAndBlanksAndGivesNullWhenTheServiceFails() throws Exception {
        TranslationServer server = TranslationServer.start(0);
        System.setProperty(Translator.URL_PROPERTY, server.getUrl());
        try {
            List<String[]> posted = new ArrayList<>();
            // The handler runs on the main looper and collects the string array each message
            // carries under "Translate".
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper(),
                    m -> posted.add(m.getData().getStringArray("Translate")));
            // run() is called directly, so each translation happens synchronously on the test
            // thread.
            app.speech.TranslateTask task = new app.speech.TranslateTask(null, handler, false);
            task.setLanguageCodes("es", "en");
            task.setTexts(new String[] {"dos más tres", "", "raíz cuadrada de nueve"});
            task.run();
            // Stopping the server makes the second run fail. Its array then holds null instead of
            // the text, and the blank entry in the first run stays blank.
            server.stop();
            task.setTexts(new String[] {"dos"});
            task.run();
            idle();
            assertEquals(Arrays.asList("two plus three", "", "square root of nine"), Arrays.asList(posted.get(0)));
            assertNull(posted.get(1)[0]);
        } finally {
            System.clearProperty(Translator.URL_PROPERTY);
        }
    }
}
