/*
 * Common base for items built from key/value data. createItem picks a subclass from a type name,
 * the caller then feeds each key and value to parse, and description renders the filled fields
 * through doDescription's reflection. Every subclass shown ignores keys it does not recognise, so
 * the order of parse calls matters only when a key repeats.
 */
package com.zendanor.Consolette.iradio.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class ItemBase {

	private static final String DIR_TYPE = "Dir";
	private static final String STATION_TYPE = "Station";
	private static final String PREVIOUS_TYPE = "Previous";
	private static final String DISPLAY_TYPE = "Display";
	private static final String SHOW_TYPE = "Show";
	private static final String SHOW_ON_DEMAND_TYPE = "ShowOnDemand";
	private static final String SHOW_EPISODE_TYPE = "ShowEpisode";
	private static final String SEARCH_TYPE = "Search";

	public abstract void parse(String key, String value);

	public abstract String description();

	// Description of Sub Class Objects
	protected String doDescription(Object obj, Class<?> classz) {
		StringBuffer ret = new StringBuffer();
		Class<?> sClass = classz.getSuperclass();
		if (ItemWithUrl.class.getName().equals(sClass.getName()) || RadioStationItem.class.getName().equals(sClass.getName())) {
			ret.append(doDescription(obj, sClass));
		}
		Field[] fields = classz.getDeclaredFields();
		for (Field field : fields) {
			try {
				if (!Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					// A null value or a non-String field, such as a boolean or an int, throws here
					// and is quietly left out of the text.
					String val = (String) field.get(obj);
					ret.append(classz.getSimpleName() + " : " + field.getName() + " = " + val.toString() + "\n");
					field.setAccessible(false);
				}
			} catch (IllegalArgumentException e) {
				// Do nothing
			} catch (IllegalAccessException e) {
				// Do nothing
			} catch (Exception e) {
				// Do nothing
			}
		}
		return ret.toString();
	}

	/**
	 * Returns null for a name that matches none of the eight types, and matching is
	 * case-sensitive.
	 */
	public static ItemBase createItem(String name) {
		ItemBase item = null;

		if (name.equals(DIR_TYPE)) {
			item = new DirectoryItem();
		} else if (name.equals(STATION_TYPE)) {
			item = new RadioStationItem();
		} else if (name.equals(PREVIOUS_TYPE)) {
			item = new PreviousItem();
		} else if (name.equals(DISPLAY_TYPE)) {
			item = new DisplayItem();
		} else if (name.equals(SHOW_TYPE)) {
			item = new ShowItem();
		} else if (name.equals(SHOW_ON_DEMAND_TYPE)) {
			item = new ShowOnDemandItem();
		} else if (name.equals(SHOW_EPISODE_TYPE)) {
			item = new ShowEpisodeItem();
		} else if (name.equals(SEARCH_TYPE)) {
			item = new SearchItem();
		}

		return item;
	}
}
