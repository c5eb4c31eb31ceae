/*
 * Robolectric tests cover the pro upgrade and its gates, text-file save and load, the settings and
 * help screens, exit confirmation, the house ad, the store and share menu items, and the
 * home-screen shortcut. Each test starts with a MainActivity launched in setUp. Helpers drain the
 * application's queue of started activities and walk view trees to find views by type or by label.
 * A purchase is made by calling M_2.recordPurchase with the PRO id, then idling the main looper so
 * the activity reacts. started() empties the queue, so tests call it before an action to drop
 * older intents and then read the first element.
 */
package com.dortalix.vocalcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import app.speech.ActionRowView;
import app.speech.AppPrefs;
import app.speech.ConfirmDialog;
import app.speech.InfoRow;
import app.speech.LabeledToggleRow;

import J3.M_2;
import ar.com.daidalos.afiledialog.FileChooserDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ProAndScreensTest {
    private static final String PRO = "com.dortalix.vocalcalc.iap.pro";

    /**
     * Launched before every test. Some tests launch further instances and check this one against
     * them.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = launch();
    }

    @Test
    public void buyingPro_staysFreeUntilAPurchaseIsRecorded_thenTheSaveAskedBeforeGoesAhead() {
        Button upgrade = main.findViewById(R.id.upgrade_button);
        // Three purchase attempts follow: the upgrade button, menu item 9, and the positive button
        // of the dialog that menu item 4 shows for a free user. Each attempt logs one
        // onBillingError, which makes the expected count of 3.
        upgrade.performClick();
        main.onOptionsItemSelected(new RoboMenuItem(9));
        main.onOptionsItemSelected(new RoboMenuItem(4));
        AlertDialog proDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.pro_required), shadowOf(proDialog).getMessage().toString());
        proDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(3, ShadowLog.getLogsForTag("BillingConnector").stream()
                .filter(l -> l.msg.equals("onBillingError")).count());
        assertFalse(main.isPro);
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        // 41 s later proTimer still exists, so the blinking timer is still running for a free
        // user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertNotNull("the upgrade button keeps blinking", main.proTimer);

        // Once the purchase is recorded, the title gains " PRO", the upgrade button is hidden, and
        // the save asked for earlier through item 4 opens its file chooser. The timer is gone
        // after another 41 s.
        M_2.recordPurchase(PRO);
        idle();

        assertEquals(main.getString(R.string.app_name) + " PRO", main.getTitle().toString());
        assertEquals(View.GONE, upgrade.getVisibility());
        assertTrue("the save asked for before buying", ShadowDialog.getLatestDialog() instanceof FileChooserDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertNull(main.proTimer);
    }

    @Test
    public void textFiles_areForProUsers_saveWritesNameTxt_loadFillsTheFieldAndSourceLanguage() throws Exception {
        FEditText field = main.findViewById(R.id.inputField);
        field.setText("12+3=15");
        // Saving is gated, and the same purchase then opens the save dialog that was asked for.
        main.onOptionsItemSelected(new RoboMenuItem(4));
        assertEquals(main.getString(R.string.pro_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        M_2.recordPurchase(PRO);
        idle();

        Dialog save = ShadowDialog.getLatestDialog();
        // The name typed here is saved with ".txt" added, in the external storage folder.
        first(save.getWindow().getDecorView(), EditText.class).setText("sums");
        button(save, main.getString(android.R.string.ok)).performClick();
        File folder = Environment.getExternalStorageDirectory();
        assertTrue(read(new File(folder, "sums.txt")).startsWith("12+3=15"));

        // The file holds language sections. Loading it is expected to put the Spanish text in the
        // field and switch the spinner to "es".
        Files.write(new File(folder, "two.txt").toPath(),
                "<es>\nuno más dos\n</es><en>\none plus two\n</en>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "notes.md").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        main.onOptionsItemSelected(new RoboMenuItem(5));
        Dialog load = ShadowDialog.getLatestDialog();
        assertNotNull(button(load, "sums.txt"));
        // The load dialog lists only .txt files.
        assertNull(button(load, "notes.md"));
        button(load, "two.txt").performClick();
        idle();

        assertEquals("uno más dos", field.getText().toString());
        assertEquals(main.locales.indexOf(new Locale("es")), main.languageSpinner.getSelectedItemPosition());
        main.onOptionsItemSelected(new RoboMenuItem(5));
        button(ShadowDialog.getLatestDialog(), "sums.txt").performClick();
        idle();
        assertEquals("12+3=15", field.getText().toString());
    }

    @Test
    public void settings_togglesShowAndWriteTheirKeys_backReloadsPreferencesAndOffersPro() {
        // Menu item 3 starts SettingsActivity, which is then built from the intent taken off the
        // queue.
        main.onOptionsItemSelected(new RoboMenuItem(3));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                startedOf(SettingsActivity.class)).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

        Set<String> written = new HashSet<>();
        // Each LabeledToggleRow has its label at child 0 and its ToggleButton at child 1. After
        // each click, the keys whose value changed must now equal the toggle's checked state. A
        // key that was absent before also counts as changed.
        for (View v : all(settings.findViewById(R.id.view_settings))) {
            if (!(v instanceof LabeledToggleRow))
                continue;
            LabeledToggleRow row = (LabeledToggleRow) v;
            assertFalse(((TextView) row.getChildAt(0)).getText().toString().isEmpty());
            ToggleButton toggle = (ToggleButton) row.getChildAt(1);
            Map<String, ?> before = new HashMap<>(prefs.getAll());
            toggle.performClick();
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet())
                if (!e.getValue().equals(before.get(e.getKey()))) {
                    assertEquals(toggle.isChecked(), e.getValue());
                    written.add(e.getKey());
                }
        }
        // Exactly these five keys are written, one for each toggle row.
        assertEquals(Set.of("online_tts", "tts_repeat_voice", "tts_auto_voice_recognition",
                "speech2text_newline", "tts_show_suggestions"), written);

        // Going back finishes settings. The main screen then rereads the flags flipped above and,
        // for a free user, shows the pro dialog.
        settings.onBackPressed();
        idle();
        assertTrue(settings.isFinishing());
        assertTrue(main.showSuggestions);
        assertFalse(main.speechNewline);
        assertEquals(main.getString(R.string.pro_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void help_listsSpokenCommandsBesideWhatTheyInsert_backOffersPro() {
        main.findViewById(R.id.help_button).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                startedOf(HelpActivity.class)).setup().get();
        ListView list = help.findViewById(R.id.commandlist);

        // The list has 71 rows. Each row maps "Command" to the localized spoken phrase and
        // "Meaning" to the text it inserts; row 3 inserts "3".
        assertEquals(71, list.getAdapter().getCount());
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(3);
        assertEquals(main.localize(help.commandIds[3]), row.get("Command"));
        assertEquals("3", row.get("Meaning"));

        help.onBackPressed();
        assertTrue(help.isFinishing());
        assertEquals(main.getString(R.string.pro_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void exit_backAsksFirst_cancelStays_okClosesTheApp() {
        // Back shows a ConfirmDialog instead of finishing. Cancel only dismisses it.
        main.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        confirm.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void houseAd_opensForAFreeUser_pictureOpensTheStore_backIgnoredForASecond_closeReturns() {
        // A free user's launch starts the ad, so its intent is taken from the queue.
        Intent ad = startedOf(AdsActivity.class);
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, ad).setup().get();

        ads.findViewById(R.id.adimage).performClick();
        Intent store = shadowOf(ads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("details?id="));
        // The first back within a second is ignored. After 1 s has passed, back finishes the ad.
        ads.onBackPressed();
        assertFalse(ads.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ads.onBackPressed();
        assertTrue(ads.isFinishing());

        AdsActivity again = Robolectric.buildActivity(AdsActivity.class, ad).setup().get();
        again.findViewById(R.id.closebutton).performClick();
        assertTrue(again.isFinishing());
        // Closing the ad finishes only the ad, not the main screen.
        assertFalse(main.isFinishing());

        // With MainActivity.appActivity cleared, the close button must still finish the ad.
        MainActivity.appActivity = null;
        AdsActivity recreated = Robolectric.buildActivity(AdsActivity.class, ad).setup().get();
        recreated.findViewById(R.id.closebutton).performClick();
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void rateShareWebsite_menuItemsStartTheirIntents_theWebPageWhereNoStoreAppAnswers() {
        started();
        // Menu items 6, 7 and 8 start the store page, a share chooser with the store link, and a
        // view intent.
        main.onOptionsItemSelected(new RoboMenuItem(6));
        assertEquals("market://details?id=com.dortalix.vocalcalc", started().get(0).getDataString());
        main.onOptionsItemSelected(new RoboMenuItem(7));
        Intent share = started().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.dortalix.vocalcalc"));
        main.onOptionsItemSelected(new RoboMenuItem(8));
        assertEquals(Intent.ACTION_VIEW, started().get(0).getAction());

        // From here an intent must resolve to be started. Only an https browser is registered, so
        // the market intent finds nothing and rate opens the web store page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        main.onOptionsItemSelected(new RoboMenuItem(6));
        assertEquals("https://play.google.com/store/apps/details?id=com.dortalix.vocalcalc",
                started().get(0).getDataString());
    }

    @Test
    public void homeScreenShortcut_broadcastGoesOnce_flagKept() {
        // A second launch is made. Only one shortcut broadcast appears across both launches, and
        // the stored flag shows why the second launch skips it.
        launch();
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                sent.add(i);
        assertEquals(1, sent.size());
        assertEquals(main.getString(R.string.app_name), sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("Speech2TextIconAdded", false));
    }

    @Test
    public void proUser_getsNoHouseAdNorProDialogs_andSavesWithoutAsking() {
        // The purchase is recorded before launching, and started() drops the intents from the
        // setUp launch.
        M_2.recordPurchase(PRO);
        idle();
        started();
        MainActivity pro = launch();
        for (Intent i : started())
            assertFalse(AdsActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        assertTrue(pro.isPro);

        // Going back from settings or help creates no new dialog for a pro user.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(SettingsActivity.class).setup().get().onBackPressed();
        Robolectric.buildActivity(HelpActivity.class).setup().get().onBackPressed();
        assertEquals(before, ShadowDialog.getLatestDialog());
        pro.onOptionsItemSelected(new RoboMenuItem(4));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FileChooserDialog);
    }

    @Test
    public void settingsRows_buyStaysUnpaid_helpRowStartsHelp_storeAndTermsRowsOpenTheirPages() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        List<View> rows = all(settings.findViewById(R.id.view_settings));
        started();

        // Clicking each InfoRow's button does not record a purchase, so the user stays free.
        for (View v : rows)
            if (v instanceof InfoRow)
                first(v, Button.class).performClick();
        idle();
        assertFalse(main.isPro);

        List<String> opened = new ArrayList<>();
        // ActionRowView buttons start help, the market page and the terms page, in the order the
        // rows appear.
        for (View v : rows)
            if (v instanceof ActionRowView) {
                first(v, Button.class).performClick();
                Intent i = started().get(0);
                opened.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
            }
        assertEquals(List.of(HelpActivity.class.getName(), "market://details?id=com.dortalix.vocalcalc",
                AppPrefs.termsUrl), opened);
        // A row given only an action starts an intent with that action when its button is clicked.
        ActionRowView action = new ActionRowView(settings);
        action.setAction(Intent.ACTION_VIEW);
        first(action, Button.class).performClick();
        assertEquals(Intent.ACTION_VIEW, started().get(0).getAction());
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drains the activities started so far. */
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            intents.add(i);
        return intents;
    }

    /**
     * Drains the whole queue, including intents that follow the match. Throws when the class was
     * not started.
     */
    private static Intent startedOf(Class<?> activity) {
        for (Intent i : started())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()))
                return i;
        throw new AssertionError(activity.getSimpleName() + " not started");
    }

    /**
     * Lists the root and then each subtree, depth first, in child order.
     */
    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views.addAll(all(((ViewGroup) root).getChildAt(i)));
        return views;
    }

    /**
     * Returns the first match in the order of all(), or null.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        for (View v : all(root))
            if (type.isInstance(v))
                return type.cast(v);
        return null;
    }

    /**
     * Matches the button text exactly within the dialog's decor view, or returns null.
     */
    private static Button button(Dialog dialog, String text) {
        for (View v : all(dialog.getWindow().getDecorView()))
            if (v instanceof Button && ((Button) v).getText().toString().equals(text))
                return (Button) v;
        return null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
