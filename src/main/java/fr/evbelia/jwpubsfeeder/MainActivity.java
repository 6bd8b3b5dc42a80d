/*
 * Main screen that lists the saved feeds and leads to the other screens. The list is rebuilt from
 * Utils in onCreate, in onResume and after an import, so changes made on other screens show on
 * return. A tapped feed reaches SettingsActivity through preferences. The menu adds a feed, sends
 * an update broadcast, opens settings, and exports or imports the feed list as a serialized Java
 * object. Import accepts only list, Feed and String classes. onCreate also sets the Updater alarm.
 */
package fr.evbelia.jwpubsfeeder;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends ActionBarActivity {

	private static final int REQUEST_CHOOSER = 1234;
	
	public static String PREF_JW_PUBS_FEEDER = "JWPubsFeeder";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this call comes before
		// setContentView; it enables the scene transition used when a feed is opened.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		updateListView();
		
		Updater alarm = new Updater();
		alarm.setAlarm(getApplicationContext());
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		updateListView();
	}
	
	private void updateListView() {
		// Reads the stored feeds twice, once for the array size and once for the contents; the
		// adapter keeps that array as a snapshot.
		FeedArrayAdapter adapter = new FeedArrayAdapter(this, Utils.getFeedsFromPreferences(this).toArray(new Feed[Utils.getFeedsFromPreferences(this).size()]));
		ListView list = (ListView) findViewById(R.id.listView1);
		TextView emptyText = (TextView) findViewById(R.id.empty_text);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long arg3) {
				// The intent carries no extras; the feed reaches SettingsActivity only through the
				// preference written by setOneFeedToPreferences.
				Feed feed = (Feed) adapter.getItemAtPosition(position);
				Utils.setOneFeedToPreferences(MainActivity.this, feed);
				Intent addIntent = new Intent(MainActivity.this, SettingsActivity.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				    startActivity(addIntent, ActivityOptions
				            .makeSceneTransitionAnimation(MainActivity.this).toBundle());
				} else {
				    startActivity(addIntent);
				}
			}
		});
		if (adapter.getCount() == 0) {
			list.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			list.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}
	}

	/**
	 * Allow-list for import. It strips array dimensions, then accepts Feed, String, Object only if
	 * it was an array, and List classes in java.util. For example, java.util.ArrayList and
	 * Object[] pass, while a plain Object or a List outside java.util is rejected.
	 */
	private static boolean isFeedListClass(Class<?> cls) {
		boolean array = cls.isArray();
		while (cls.isArray()) {
			cls = cls.getComponentType();
		}
		return cls == Feed.class || cls == String.class || (array && cls == Object.class)
				|| (List.class.isAssignableFrom(cls) && cls.getName().startsWith("java.util."));
	}

	private void generateDummyConf() {
		Feed feed = new Feed("JW: La Atalaya (ed. estudio) (wS PDF)",
				"http://www.jw.org/apps/S_sFFZRQVNZNT?rln=S&rmn=w&rfm=pdf&rpf=&rpe=",
				"/sdcard/Books/TG/", false);
		SharedPreferences settings = getSharedPreferences(PREF_JW_PUBS_FEEDER, MODE_PRIVATE);
		HashSet<String> feeds = new HashSet<String>();
		feeds.add(feed.toString());
		SharedPreferences.Editor editor = settings.edit();
		editor.putStringSet("Feeds", feeds);
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_add:

			// Clear the feed settings left in sharedPrefs
			SharedPreferences settings = getSharedPreferences(PREF_JW_PUBS_FEEDER, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("language_pref");
			editor.remove("magazine_pref");
			editor.remove("format_pref");
			editor.remove("folder_pref");
			editor.remove("autocomplete_pref");
			// commit writes synchronously, so the keys are gone before SettingsActivity starts.
			editor.commit();
			Intent addIntent = new Intent(this, SettingsActivity.class);
			startActivity(addIntent);
			return true;
		case R.id.action_refresh:
			Intent updateIntent = new Intent(getBaseContext(), UpdaterReceiver.class);
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().sendBroadcast(updateIntent);
			return true;
		case R.id.action_export:
			final FileChooserDialog dialog = new FileChooserDialog(this);

			dialog.setFolderMode(true);
			dialog.show();

			dialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
				public void onFileSelected(Dialog source, File file) {
					source.hide();
					FileOutputStream out = null;
					try {
						// Always uses the same file name in the chosen folder, and
						// FileOutputStream truncates, so a new export replaces the previous one.
						File exportFile = new File(file, "jw_pubs_feeder_feeds.conf");
						if (!exportFile.exists()){
							exportFile.createNewFile();
						}
						out = new FileOutputStream(exportFile);
						ObjectOutputStream os = new ObjectOutputStream(out);
						// Serializes the list object returned by Utils, so import must read a List
						// back.
						os.writeObject(Utils.getFeedsFromPreferences(MainActivity.this));
						os.close();
					} catch (IOException e) {
						Toast toast = Toast.makeText(source.getContext(), "Export failed, can not write on directory.", Toast.LENGTH_LONG);
						toast.show();
						e.printStackTrace();
					} finally {
						// closes the file on the error paths too
						try {
							if (out != null)
								out.close();
						} catch (IOException ignored) {
						}
					}
				}

				public void onFileSelected(Dialog source, File folder,
						String name) {
					source.hide();
					Toast toast = Toast.makeText(source.getContext(),
							"File created: " + folder.getName() + "/" + name,
							Toast.LENGTH_LONG);
					toast.show();
				}
			});
			break;

		case R.id.action_import:
			final FileChooserDialog dialogImport = new FileChooserDialog(this);

			dialogImport.setFilter(".*conf");
			dialogImport.setShowOnlySelectable(false);
			dialogImport.show();

			dialogImport.addListener(new FileChooserDialog.OnFileSelectedListener() {
				public void onFileSelected(Dialog source, File file) {
					source.hide();
					FileInputStream in = null;
					try {
						in = new FileInputStream(file);
						ObjectInputStream is = new ObjectInputStream(in) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc)
									throws IOException, ClassNotFoundException {
								// Each class is checked as the stream resolves it. Any other class
								// throws InvalidClassException, which is an IOException and is
								// caught below.
								Class<?> cls = super.resolveClass(desc);
								if (!isFeedListClass(cls)) {
									throw new InvalidClassException(desc.getName(), "Unexpected class in feeds file");
								}
								return cls;
							}
						};
						@SuppressWarnings("unchecked")
						List<Feed> feeds = (List<Feed>) is.readObject();
						is.close();
						// Hands the imported list to Utils.setFeeds, then rebuilds the list view
						// from storage.
						Utils.setFeeds(MainActivity.this, feeds);
						Toast toast = Toast.makeText(source.getContext(),
								"File imported successfully", Toast.LENGTH_LONG);
						toast.show();
						updateListView();
					} catch (IOException e) {
						Toast toast = Toast.makeText(source.getContext(),
								"Error in import.", Toast.LENGTH_LONG);
						toast.show();
						
					} catch (ClassCastException e) {
						Toast toast = Toast.makeText(source.getContext(),
								"Error in import.", Toast.LENGTH_LONG);
						toast.show();
					} catch (ClassNotFoundException e) {
						Toast toast = Toast.makeText(source.getContext(),
								"Error in import.", Toast.LENGTH_LONG);
						toast.show();
					} finally {
						// closes the file on the error paths too
						try {
							if (in != null)
								in.close();
						} catch (IOException ignored) {
						}
					}
				}

				public void onFileSelected(Dialog source, File folder,
						String name) {
				}
			});
			break;

		case R.id.action_settings:
			Intent settingsIntent = new Intent(this, MainSettingsActivity.class);
			startActivity(settingsIntent);
			break;
		}
		// Add and refresh return true early; the other items break to here and also return true,
		// so every item counts as handled.
		return true;
	}
}
