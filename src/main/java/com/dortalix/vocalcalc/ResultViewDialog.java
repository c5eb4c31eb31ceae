/*
 * Activity that lists earlier speech results, taken from MainActivity.instance, and reports the
 * tapped entry to MainActivity through ResultListener.onResultSelected before closing. onCreate
 * inflates the layout, takes the context and listener from MainActivity, reads the results and
 * builds an ArrayAdapter over them. Clicks read the text of the row's view rather than indexing
 * items. It also stores itself in a static instance field and asks BillingConnector to reload
 * purchase state.
 */
package com.dortalix.vocalcalc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.speech.BillingConnector;
import common.ResultListener;

import java.util.ArrayList;

/**
 * Shows the list of previous results; picking one hands it back to the main activity.
 */
public class ResultViewDialog extends Activity {
    /**
     * Application context of MainActivity, used for the adapter and for BillingConnector; null
     * until initFromMainActivity runs.
     */
    Context context;

    ResultListener resultListener;

    ListView listView;

    ArrayList<String> items;

    public static ResultViewDialog instance;

    // fills the list; on failure the first result is handed back and the dialog closes
    void populateList() {
        try {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.listview_layout, items);
            listView.setAdapter(arrayAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    handleItemClick(parent, view, position, id);
                }
            });
        } catch (Exception e) {
            // The null and size checks keep get(0) from throwing when there are no results; in
            // that case the dialog just closes.
            if ((items != null) && (items.size() > 0)) {
                resultListener.onResultSelected(items.get(0), true);
            }
            finish();
        }
    }

    public void initFromMainActivity() {
        // Precondition: MainActivity.instance must already be set, as the next two lines
        // dereference it.
        MainActivity mainActivity = MainActivity.instance;
        resultListener = mainActivity;
        context = mainActivity.getApplicationContext();
    }

    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The row view is cast to TextView, so the root of listview_layout must be a TextView;
            // position and id are not used.
            String itemValue = ((TextView) view).getText().toString();

            resultListener.onResultSelected(itemValue, true);
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.layout_result_view);

        listView = findViewById(R.id.listViewResults);

        // Must run before populateList, which uses context and resultListener.
        initFromMainActivity();

        items = MainActivity.instance.getSpeechResults();

        // Without the list view the dialog stays open and empty, and purchase state is not
        // reloaded.
        if (listView == null) {
            return;
        }

        populateList();
        setTitle(getString(R.string.strPrevCalcs));

        populateList();
        BillingConnector.getInstance(context).reloadPurchaseState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
