/*
 * Lets drawing code read catalog data without depending on AppData. getNamedData returns a record
 * list that can be read by name, narrowed with search, or shown in a spinner through IAdapter.
 * IAdapter maps between row positions, keys and display values.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * The application's data as the drawing screens see it (implemented by AppData).
 */
public interface IApp {

	/**
	 * The named data list of the given catalog (the asset "catalog.xml").
	 */
	INamedData getNamedData(CharSequence catalog) throws Exception;

	/**
	 * A list of "data" records with named values (implemented by NamedData).
	 */
	interface INamedData {
		String[] getArray(String name);

		String find(String key, String name);

		INamedData search(String name, String val);

		IAdapter createAdapter(Context context);

		/**
		 * The records as spinner rows: the "key" values and their "locale" texts.
		 */
		interface IAdapter {
			BaseAdapter getBase();

			String getKey(int pos);

			int findKey(String key);

			String getValue(int pos);

			int findValue(String value);
		}
	}
}
