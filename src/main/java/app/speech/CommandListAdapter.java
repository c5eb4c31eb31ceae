package app.speech;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortalix.vocalcalc.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each row is a map read by the keys "Command" and "Meaning". The list is held by reference, so
 * changes to items show on the next getView.
 */
public class CommandListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Activity activity;

    public CommandListAdapter(Activity a,
                              ArrayList<HashMap<String, String>> l) {
        activity = a;
        items = l;
        // Inflating from the application context gives rows the application theme, not the
        // activity's.
        inflater = LayoutInflater.from(a.getApplicationContext());
    }

    private class ViewHolder {
        TextView commandView;
        TextView meaningView;
    }

    public ArrayList<HashMap<String, String>> items;

    @Override
    public int getCount() {
        // getCount bounds the positions passed to getView, so i stays a valid index into items.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
        if (view == null) {
            view = inflater.inflate(R.layout.list_command_row, null);

            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.commandView = view.findViewById(R.id.commandView);
            // The meaning text goes into the view with id learntRuleNumber, so the row layout must
            // contain both ids.
            holder.meaningView = view.findViewById(R.id.learntRuleNumber);

            view.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) view.getTag();
        }
        HashMap<String,String> item = items.get(i);
        // A missing key gives null from HashMap.get.
        holder.commandView.setText(item.get("Command"));
        holder.meaningView.setText(item.get("Meaning"));
        return view;
    }

}
