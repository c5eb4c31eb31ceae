// Stand-in for the file chooser dialog library: lists a folder's subfolders and the files that
// match the filter, goes into folders and up, picks a file or, when creating is allowed, takes
// a new file name for the current folder. It starts in the external storage folder.
package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.Arrays;

public class FileChooserDialog extends Dialog {
    public interface OnFileSelectedListener {
        void onFileSelected(Dialog source, File file);

        void onFileSelected(Dialog source, File folder, String name);
    }

    private final LinearLayout entries;
    private final LinearLayout nameRow;
    private final EditText nameField;
    private File folder = Environment.getExternalStorageDirectory();
    private OnFileSelectedListener listener;
    private boolean canCreate;
    private String filter;

    public FileChooserDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        entries = new LinearLayout(context);
        entries.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(entries);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        nameRow = new LinearLayout(context);
        nameField = new EditText(context);
        nameRow.addView(nameField, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button create = new Button(context);
        create.setText(android.R.string.ok);
        create.setOnClickListener(v -> listener.onFileSelected(this, folder, nameField.getText().toString()));
        nameRow.addView(create);
        root.addView(nameRow);
        setContentView(root);
    }

    /**
     * This stub keeps only the latest listener, replacing any earlier one. The library's dialog
     * keeps each added listener and notifies them all.
     */
    public void addListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    public void setCanCreateFiles(boolean canCreate) {
        this.canCreate = canCreate;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public void show() {
        open(folder);
        super.show();
    }

    private void open(File dir) {
        folder = dir;
        setTitle(dir.getPath());
        entries.removeAllViews();
        if (dir.getParentFile() != null)
            addEntry("..", dir.getParentFile());
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory())
                    addEntry(file.getName() + "/", file);
                else if (filter == null || file.getName().matches(filter))
                    addEntry(file.getName(), file);
            }
        }
        nameRow.setVisibility(canCreate ? View.VISIBLE : View.GONE);
    }

    private void addEntry(String label, File file) {
        Button entry = new Button(getContext());
        entry.setText(label);
        entry.setOnClickListener(v -> {
            if (file.isDirectory())
                open(file);
            else
                listener.onFileSelected(this, file);
        });
        entries.addView(entry);
    }
}
