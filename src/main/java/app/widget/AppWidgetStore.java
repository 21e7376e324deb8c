/*
 * Key-value store named appwidget holding one JSON value per app widget id, keyed by the id's
 * decimal string. Values are written and read with Gson against a caller-given Type, and get
 * returns null when nothing is stored.
 */
package app.widget;

import android.annotation.SuppressLint;

import com.google.gson.Gson;

import app.device.KeyValueStore;

import java.lang.reflect.Type;

public class AppWidgetStore extends KeyValueStore {

	public AppWidgetStore() {
		super("appwidget");
	}
	
	/**
	 * The instance is created when this holder class is first loaded, on the first getInstance
	 * call.
	 */
	public static class InstanceHolder {
		@SuppressLint("StaticFieldLeak")
		public static final AppWidgetStore INSTANCE = new AppWidgetStore();
	}
	
	public static AppWidgetStore getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public <T> void put(int appWidgetId, T value, Type type) {
		String data = new Gson().toJson(value, type);
		put(Integer.toString(appWidgetId), (Object) data);
	}
	
	public <T> T get(int appWidgetId, Type type) {
		String data = get(Integer.toString(appWidgetId), null);
		if (data == null) {
			return null;
		}
		return new Gson().fromJson(data, type);
	}
	
	public void remove(int appWidgetId) {
		remove(Integer.toString(appWidgetId));
	}
}
