/*
 * Stand-in for the aFileDialog library's FileChooserDialog, which no registry here serves; written
 * from the app's calls alone. A plain dialog that lists a folder, starting at external storage,
 * with ".." for its parent. Tapping a folder opens it; tapping a file that the filter accepts hands
 * it to the listeners. In folder mode files can not be chosen, and the button hands over the
 * folder shown.
 */
package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserDialog extends Dialog {

	public interface OnFileSelectedListener {
		void onFileSelected(Dialog source, File file);

		void onFileSelected(Dialog source, File folder, String name);
	}

	private final List<OnFileSelectedListener> listeners = new ArrayList<OnFileSelectedListener>();
	private final List<File> shown = new ArrayList<File>();
	private final ArrayAdapter<String> names;
	private final Button select;
	private File folder;
	private boolean folderMode;
	private String filter;
	private boolean showOnlySelectable;

	public FileChooserDialog(Context context) {
		super(context);
		names = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		list.setAdapter(names);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = shown.get(position);
				if (file.isDirectory()) {
					open(file);
				} else if (isSelectable(file)) {
					for (OnFileSelectedListener listener : listeners) {
						listener.onFileSelected(FileChooserDialog.this, file);
					}
				}
			}
		});
		select = new Button(context);
		select.setId(android.R.id.button1);
		select.setText(android.R.string.ok);
		select.setVisibility(View.GONE);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (OnFileSelectedListener listener : listeners) {
					listener.onFileSelected(FileChooserDialog.this, folder);
				}
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(select);
		layout.addView(list);
		setContentView(layout);
		open(Environment.getExternalStorageDirectory());
	}

	public void setFolderMode(boolean folderMode) {
		this.folderMode = folderMode;
		select.setVisibility(folderMode ? View.VISIBLE : View.GONE);
		open(folder);
	}

	/**
	 * A regular expression that the names of the files that can be chosen must match.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
		open(folder);
	}

	public void setShowOnlySelectable(boolean showOnlySelectable) {
		this.showOnlySelectable = showOnlySelectable;
		open(folder);
	}

	public void addListener(OnFileSelectedListener listener) {
		listeners.add(listener);
	}

	private boolean isSelectable(File file) {
		return !folderMode && (filter == null || file.getName().matches(filter));
	}

	private void open(File newFolder) {
		folder = newFolder;
		setTitle(folder.getAbsolutePath());
		shown.clear();
		names.clear();
		if (folder.getParentFile() != null) {
			shown.add(folder.getParentFile());
			names.add("..");
		}
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory() || !showOnlySelectable || isSelectable(file)) {
					shown.add(file);
					names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
				}
			}
		}
	}
}
