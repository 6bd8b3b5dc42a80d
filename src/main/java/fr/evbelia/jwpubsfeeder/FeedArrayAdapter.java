/*
 * Shows each Feed as a list row with its magazine and language as display names, its format in
 * upper case, and its destination. Codes become names through pairs of resource arrays: an id
 * array and a names array in matching order.
 */
package fr.evbelia.jwpubsfeeder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class FeedArrayAdapter extends ArrayAdapter<Feed> {
  private final Context context;
  private final Feed[] values;

  public FeedArrayAdapter(Context context, Feed[] values) {
    super(context, R.layout.simple_list_feed, values);
    this.context = context;
    this.values = values;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.simple_list_feed, parent, false);
    TextView magazine = rowView.findViewById(R.id.magazine);
    TextView language = rowView.findViewById(R.id.language);
    TextView format = rowView.findViewById(R.id.format);
    
    // languages_id/languages and magazine_id/magazine must have the same length and order, because
    // an index found in the id array is used in the names array.
    String[] lang_id = context.getResources().getStringArray(R.array.languages_id);
    String[] mag_id = context.getResources().getStringArray(R.array.magazine_id);
    String[] langs = context.getResources().getStringArray(R.array.languages);
    String[] mags = context.getResources().getStringArray(R.array.magazine);
    
    TextView destination = rowView.findViewById(R.id.destination);
    magazine.setText(findEntryFromValue(mag_id, mags, values[position].getMagazine()));
    language.setText(findEntryFromValue(lang_id, langs, values[position].getLanguage()));
    // A feed added by a URL without a format code gets an empty label.
    format.setText(values[position].getFormat() == null ? "" : values[position].getFormat().toUpperCase());
    destination.setText(values[position].getDestination());

    return rowView;
  }
  
  /**
   * Searches values in order for current and returns the entry at the same index. For example,
   * values {"w","g"} with current "g" returns entries[1]; an unknown or null code gives an empty
   * label.
   */
  private String findEntryFromValue(String[] values, String[] entries, String current) {
	  for(int i = 0; i < values.length; i++) {
		  if(values[i].equals(current)) {
			  return entries[i];
		  }
	  }
	  return "";
  }
}
