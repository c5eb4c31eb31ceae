/*
 * Lists the spoken commands the calculator understands, one row per command, with the localized
 * command word next to the text it stands for. onCreate fills two parallel 71-slot arrays,
 * commandIds with string resources and meanings with display strings, and turns each index into a
 * row that a CommandListAdapter shows in the list view. Leaving the screen with back runs a
 * purchase-state check through BillingConnector. When that check returns false and an AdManager
 * exists, it opens the get-pro dialog.
 */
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

public class HelpActivity extends Activity {
    private ArrayList<HashMap<String, String>> commandRows;
    int []commandIds;
    String[] meanings;
    private Context appContext;

    @Override
    public void onBackPressed() {

        // super runs first, so this screen is already finishing when the dialog is shown over
        // whatever is underneath.
        super.onBackPressed();
        BillingConnector connector = BillingConnector.getInstance(appContext);
        // The dialog needs all three conditions: a connector, reloadPurchaseState() returning
        // false, and a non-null AdManager instance.
        if (connector != null &&
                !connector.reloadPurchaseState() &&
                AdManager.getInstance() != null) {

            AdManager.getInstance().showGetProDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        appContext = getApplicationContext();

        // Both arrays must stay the same length and every index from 0 to 70 must be set. The loop
        // reads each slot, and an unset slot leaves a resource id of 0 or a null meaning.
        commandIds = new int[71];
        meanings = new String[71];

        PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // Index i in commandIds pairs with index i in meanings; for example slot 21 pairs
        // R.string.thirty with "30".
        commandIds[0] = R.string.zero;
        commandIds[1] = R.string.one;
        commandIds[2] = R.string.two;
        commandIds[3] = R.string.three;
        commandIds[4] = R.string.four;
        commandIds[5] = R.string.five;
        commandIds[6] = R.string.six;
        commandIds[7] = R.string.seven;
        commandIds[8] = R.string.eight;
        commandIds[9] = R.string.nine;
        commandIds[10] = R.string.ten;
        commandIds[11] = R.string.eleven;
        commandIds[12] = R.string.twelve;
        commandIds[13] = R.string.thirteen;
        commandIds[14] = R.string.fourteen;
        commandIds[15] = R.string.fifteen;
        commandIds[16] = R.string.sixteen;
        commandIds[17] = R.string.seventeen;
        commandIds[18] = R.string.eighteen;
        commandIds[19] = R.string.nineteen;
        commandIds[20] = R.string.twenty;
        commandIds[21] = R.string.thirty;
        commandIds[22] = R.string.forty;
        commandIds[23] = R.string.fifty;
        commandIds[24] = R.string.sixty;
        commandIds[25] = R.string.seventy;
        commandIds[26] = R.string.eighty;
        commandIds[27] = R.string.ninety;
        commandIds[28] = R.string.hundred;
        commandIds[29] = R.string.thousand;
        commandIds[30] = R.string.million;
        commandIds[31] = R.string.billion;
        commandIds[32] = R.string.trillion;
        commandIds[33] = R.string.quadrillion;
        commandIds[34] = R.string.quintillion;
        commandIds[35] = R.string.sextillion;
        commandIds[36] = R.string.septillion;
        commandIds[37] = R.string.octillion;
        commandIds[38] = R.string.nonillion;
        commandIds[39] = R.string.decillion;
        commandIds[40] = R.string.undecillion;
        commandIds[41] = R.string.duodecillion;
        commandIds[42] = R.string.minus;
        commandIds[43] = R.string.plus;
        commandIds[44] = R.string.divide;
        commandIds[45] = R.string.multiply;
        commandIds[46] = R.string.times;
        commandIds[47] = R.string.mult;
        commandIds[48] = R.string.sqrt;
        commandIds[49] = R.string.paropen;
        commandIds[50] = R.string.parclose;
        commandIds[51] = R.string.power;
        commandIds[52] = R.string.sqr;
        commandIds[53] = R.string.cube;
        commandIds[54] = R.string.point;
        commandIds[55] = R.string.decimal;
        commandIds[56] = R.string.percentage;
        commandIds[57] = R.string.factorial;
        commandIds[58] = R.string.degrees;
        commandIds[59] = R.string.radians;
        commandIds[60] = R.string.sin;
        commandIds[61] = R.string.cos;
        commandIds[62] = R.string.tan;
        commandIds[63] = R.string.ln;
        commandIds[64] = R.string.log;
        // Slot 70 is assigned out of sequence, but the list follows index order, so asin shows as
        // the last row, after solve.
        commandIds[70] = R.string.asin;
        commandIds[65] = R.string.acos;
        commandIds[66] = R.string.atan;
        commandIds[67] = R.string.exp;
        commandIds[68] = R.string.ans;
        commandIds[69] = R.string.solve;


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
        meanings[29] = "1000";
        // The large-number words map to powers of ten stepping by three zeros, from 10^6 at slot
        // 30 up to 10^39 at slot 41.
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


        ListView listView = findViewById(R.id.commandlist);

        commandRows = new ArrayList<HashMap<String, String>>();

        // The loop runs over meanings.length. Each row's command text comes from
        // MainActivity.appActivity.localize, so the words follow the language that activity
        // provides.
        for (int i = 0; i < meanings.length; i++) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("Command", MainActivity.appActivity.localize(commandIds[i]));
            row.put("Meaning", meanings[i]);
            commandRows.add(row);
        }

        // Each row reaches the adapter as a map with the keys "Command" and "Meaning".
        ListAdapter adapter = new CommandListAdapter(this, commandRows);

        listView.setAdapter(adapter);

    }
}
