/*
 * Keeps one instance for the whole process: initManager creates it and getManager returns it, or
 * null until initManager has run. Databases are cached by file name. closeAllDatabase closes them
 * and drops the instance, so the next initManager starts with an empty cache.
 */
package com.mirevo.cc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the databases shipped in assets/: each is copied into the app's database folder the
 * first time, then opened writable and kept open for every later caller.
 */
public class AssetsDatabaseManager {

	private static AssetsDatabaseManager manager;

	private Context context;
	/**
	 * Open databases by asset name; a name stays cached until closeAllDatabase.
	 */
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		// Keeps the application context rather than the caller's, because the instance outlives
		// any single activity.
		this.context = context.getApplicationContext();
	}

	public static void initManager(Context context) {
		if (manager == null) {
			manager = new AssetsDatabaseManager(context);
		}
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	public SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		if (db != null) {
			return db;
		}
		File file = context.getDatabasePath(name);
		// An existing file is opened as it is and never copied again. A failed copy returns null
		// and leaves no partial file behind.
		if (!file.exists() && !copyAsset(name, file)) {
			return null;
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// FinalString.createMarkSql runs on the config database each time it is first opened in a
		// process, before the handle is cached.
		if (name.equals(FinalString.configDB)) {
			db.execSQL(FinalString.createMarkSql);
		}
		databases.put(name, db);
		return db;
	}

	/**
	 * Closes every open database and forgets the context, so the next MySql starts afresh.
	 */
	public static void closeAllDatabase() {
		if (manager != null) {
			for (SQLiteDatabase db : manager.databases.values()) {
				db.close();
			}
			manager = null;
		}
	}

	private boolean copyAsset(String name, File file) {
		// Creates the database folder, which may not exist before the first copy.
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getAssets().open(name);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the partial copy makes the next getDatabase try the copy again instead of
			// opening a truncated file.
			file.delete();
			return false;
		}
	}

}
