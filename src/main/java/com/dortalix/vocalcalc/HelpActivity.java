package com.dortalix.vocalcalc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import app.speech.BillingConnector;
import app.speech.CommandListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists voice commands beside what they insert: row i pairs the localized string commandIds[i]
 * with meanings[i].
 */
public class HelpActivity extends Activity {
    private ArrayList<HashMap<String, String>> commandRows;
    int []commandIds;
    String[] meanings;
    private Context appContext;

    @Override
    public void onBackPressed() {

        // super.onBackPressed runs first. The upgrade dialog appears only if a billing connector
        // exists, reloadPurchaseState returns false and an AdManager instance exists.
        super.onBackPressed();
        BillingConnector connector = BillingConnector.getInstance(appContext);
        if (connector != null &&
                !connector.reloadPurchaseState() &&
                AdManager.getInstance() != null) {

            AdManager.getInstance().showGetProDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558430);
        appContext = getApplicationContext();

        // Both arrays are filled in parallel by index, and the loop below runs to meanings.length.
        // They must keep the same length, and any commandIds slot left unset stays 0.
        commandIds = new int[71];
        meanings = new String[71];

        PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        commandIds[0] = 2131886901;
        commandIds[1] = 2131886659;
        commandIds[2] = 2131886887;
        commandIds[3] = 2131886767;
        commandIds[4] = 2131886434;
        commandIds[5] = 2131886425;
        commandIds[6] = 2131886746;
        commandIds[7] = 2131886735;
        commandIds[8] = 2131886351;
        commandIds[9] = 2131886636;
        commandIds[10] = 2131886761;
        commandIds[11] = 2131886354;
        commandIds[12] = 2131886885;
        commandIds[13] = 2131886764;
        commandIds[14] = 2131886435;
        commandIds[15] = 2131886422;
        commandIds[16] = 2131886747;
        commandIds[17] = 2131886736;
        commandIds[18] = 2131886352;
        commandIds[19] = 2131886637;
        commandIds[20] = 2131886886;
        commandIds[21] = 2131886765;
        commandIds[22] = 2131886433;
        commandIds[23] = 2131886423;
        commandIds[24] = 2131886748;
        commandIds[25] = 2131886737;
        commandIds[26] = 2131886353;
        commandIds[27] = 2131886638;
        commandIds[28] = 2131886442;
        commandIds[29] = 2131886766;
        commandIds[30] = 2131886535;
        commandIds[31] = 2131886234;
        commandIds[32] = 2131886771;
        commandIds[33] = 2131886706;
        commandIds[34] = 2131886707;
        commandIds[35] = 2131886738;
        commandIds[36] = 2131886733;
        commandIds[37] = 2131886648;
        commandIds[38] = 2131886642;
        commandIds[39] = 2131886318;
        commandIds[40] = 2131886888;
        commandIds[41] = 2131886333;
        commandIds[42] = 2131886536;
        commandIds[43] = 2131886674;
        commandIds[44] = 2131886329;
        commandIds[45] = 2131886629;
        commandIds[46] = 2131886768;
        commandIds[47] = 2131886291;
        commandIds[48] = 2131886753;
        commandIds[49] = 2131886460;
        commandIds[50] = 2131886714;
        commandIds[51] = 2131886678;
        commandIds[52] = 2131886752;
        commandIds[53] = 2131886292;
        commandIds[54] = 2131886675;
        commandIds[55] = 2131886332;
        commandIds[56] = 2131886669;
        commandIds[57] = 2131886417;
        commandIds[58] = 2131886321;
        commandIds[59] = 2131886708;
        commandIds[60] = 2131886745;
        commandIds[61] = 2131886290;
        commandIds[62] = 2131886759;
        commandIds[63] = 2131886633;
        commandIds[64] = 2131886466;
        commandIds[70] = 2131886192;
        commandIds[65] = 2131886191;
        commandIds[66] = 2131886193;
        commandIds[67] = 2131886356;
        commandIds[68] = 2131886172;
        commandIds[69] = 2131886749;


        // Entries 0 to 20 count up by one, 21 to 27 step by ten (30 to 90), and 28 is 100.
        meanings[0] = "0";
        meanings[1] = "1";
        meanings[2] = "2";
        meanings[3] = "3";
        meanings[4] = "4";
        meanings[5] = "5";
        meanings[6] = "6";
        meanings[7] = "7";
        meanings[8] = "8";
        meanings[9] = "9";
        meanings[10] = "10";
        meanings[11] = "11";
        meanings[12] = "12";
        meanings[13] = "13";
        meanings[14] = "14";
        meanings[15] = "15";
        meanings[16] = "16";
        meanings[17] = "17";
        meanings[18] = "18";
        meanings[19] = "19";
        meanings[20] = "20";
        meanings[21] = "30";
        meanings[22] = "40";
        meanings[23] = "50";
        meanings[24] = "60";
        meanings[25] = "70";
        meanings[26] = "80";
        meanings[27] = "90";
        meanings[28] = "100";
        // From 29 on, each entry is 1000 times the one before. For example, entry 30 is 10^6 and
        // entry 41 is 10^39.
        meanings[29] = "1000";
        meanings[30] = "1000000";
        meanings[31] = "1000000000";
        meanings[32] = "1000000000000";
        meanings[33] = "1000000000000000";
        meanings[34] = "1000000000000000000";
        meanings[35] = "1000000000000000000000";
        meanings[36] = "1000000000000000000000000";
        meanings[37] = "1000000000000000000000000000";
        meanings[38] = "1000000000000000000000000000000";
        meanings[39] = "1000000000000000000000000000000000";
        meanings[40] = "1000000000000000000000000000000000000";
        meanings[41] = "1000000000000000000000000000000000000000";
        // Some rows share a meaning: entries 45 to 47 all give "*" and 54 and 55 both give ".".
        meanings[42] = "-";
        meanings[43] = "+";
        meanings[44] = "/";
        meanings[45] = "*";
        meanings[46] = "*";
        meanings[47] = "*";
        meanings[48] = "sqrt";
        meanings[49] = "(";
        meanings[50] = ")";
        meanings[51] = "^";
        meanings[52] = "^2";
        meanings[53] = "^3";
        meanings[54] = ".";
        meanings[55] = ".";
        meanings[56] = "%";
        meanings[57] = "!";
        // Function entries show their parentheses differently: some with "()", some with only "(",
        // and 69 with none.
        meanings[58] = "deg()";
        meanings[59] = "rad()";
        meanings[60] = "sin()";
        meanings[61] = "cos()";
        meanings[62] = "tan()";
        meanings[63] = "ln(";
        meanings[64] = "log(";
        meanings[70] = "asin(";
        meanings[65] = "acos(";
        meanings[66] = "atan(";
        meanings[67] = "e";
        meanings[68] = "Ans";
        meanings[69] = "solve";


        ListView listView = (ListView) findViewById(R.id.commandlist);

        commandRows = new ArrayList<HashMap<String, String>>();

        // localize is called on MainActivity.appActivity, so the main activity must exist when
        // this screen is created.
        for (int i = 0; i < meanings.length; i++) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("Command", MainActivity.appActivity.localize(commandIds[i]));
            row.put("Meaning", meanings[i]);
            commandRows.add(row);
        }

        ListAdapter adapter = new CommandListAdapter(this, commandRows);

        listView.setAdapter(adapter);

    }
}
