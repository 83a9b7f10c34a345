/*
 * Keeps one lazily opened SQLite database for a subclass. A writable request opens or creates it,
 * runs onCreate or onUpgrade in a transaction when the stored version differs, calls onOpen and
 * caches the handle. A readable request reuses any open handle; otherwise it tries the writable
 * path and, if a named database throws SQLiteException, opens a read-only copy from
 * getDatabasePath. The synchronized methods share mDatabase and mIsInitializing.
 */
package com.welvefen.adlib_android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;

public abstract class DebugFlags {

	/**
	 * Version must be at least 1 because a stored version of 0 marks a fresh database that gets
	 * onCreate.
	 */
	public DebugFlags(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		if (version < 1)
			throw new IllegalArgumentException(stringTable[0] + version);
		
		mContext = context;
		mName = name;
		mFactory = factory;
		mVersion = version;
		
	}
	
	public synchronized SQLiteDatabase getWritableDatabase() {
		// A cached handle is reused only when it is open and writable, so a read-only handle from
		// the fallback path gets replaced here.
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly())
			return mDatabase;
			
		// Blocks reentrant opening, such as onCreate, onUpgrade or onOpen calling back into this
		// helper.
		if (mIsInitializing) {
			throw new IllegalStateException(stringTable[4]);
		}
		
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			if (mName == null) {
				db = SQLiteDatabase.create(null);
			}
			else {
				// A name containing a path separator is opened as a file path; a plain name goes
				// through the context's private databases.
				if (mName.indexOf(File.separatorChar) != -1)
					db = SQLiteDatabase.openOrCreateDatabase(mName, mFactory);
				else
					db = mContext.openOrCreateDatabase(mName, Context.MODE_PRIVATE, mFactory);
			}
			int version = db.getVersion();
			
			if (version != mVersion) {
				
				db.beginTransaction();
				try {
					// Example: stored version 0 with mVersion 3 runs onCreate; stored version 2
					// runs onUpgrade(db, 2, 3).
					if (version == 0) {
						onCreate(db);
					}
					else {
						onUpgrade(db, version, mVersion);
					}
					// Setting the version inside the transaction commits or rolls back the schema
					// change and the new version together.
					db.setVersion(mVersion);
					
					db.setTransactionSuccessful();
				}
				finally {
					db.endTransaction();
				}
				
			}
			onOpen(db);
			success = true;
			return db;
		}
		finally {
			mIsInitializing = false;
			if (success) {
				// The previous handle is closed only once the new one has opened successfully, and
				// errors from that close are ignored.
				if (mDatabase != null) {
					try {
						mDatabase.close();
					}
					catch (Exception e) {
					}
				}
				mDatabase = db;
			}
			else {
				// On failure the half-opened database is closed and mDatabase stays unchanged.
				if (db != null)
					db.close();
			}
		}
	}
	
	public synchronized SQLiteDatabase getReadableDatabase() {
		if (mDatabase != null && mDatabase.isOpen())
			return mDatabase;
			
		if (mIsInitializing) {
			throw new IllegalStateException(stringTable[11]);
		}
		
		try {
			return getWritableDatabase();
		}
		catch (SQLiteException e) {
			// An in-memory database has no file to reopen, so the error is rethrown.
			if (mName == null)
				throw e;
			Logger.info(stringTable[8] + mName + stringTable[10] + e.getMessage());
		}
		
		// Fall back to opening the copy at the path from getDatabasePath
		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			String path = getDatabasePath(mName).getPath();
			db = SQLiteDatabase.openDatabase(path, mFactory, SQLiteDatabase.OPEN_READONLY);
			// A read-only copy cannot be upgraded, so any version mismatch fails.
			if (db.getVersion() != mVersion) {
				throw new SQLiteException(stringTable[7] + db.getVersion() + stringTable[12] + mVersion + stringTable[9] + path);
			}
			onOpen(db);
			Logger.info(stringTable[6] + mName + stringTable[5]);
			mDatabase = db;
			return mDatabase;
		}
		finally {
			mIsInitializing = false;
			// This closes the handle only when it never became mDatabase, that is, when the
			// version check or onOpen threw.
			if (db != null && db != mDatabase)
				db.close();
		}
		
	}
	
	public synchronized void close() {
		if (mIsInitializing)
			throw new IllegalStateException(stringTable[1]);
		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				mDatabase.close();
				mDatabase = null;
			}
		}
	}
	
	public File getDatabasePath(String name) {
		String filepath = null;
		
		if (Environment.getExternalStorageState().equals(stringTable[2])) {
			filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + stringTable[3];
			File file = new File(filepath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		
		return new File(filepath + name);
		
	}
	
	public abstract void onCreate(SQLiteDatabase db);
	
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
	public void onOpen(SQLiteDatabase db) {
	}
	
	private final Context mContext;
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mVersion;
	private SQLiteDatabase mDatabase = null;
	private boolean mIsInitializing = false;
	private static final String TAG = DebugFlags.class.getSimpleName();
	public static boolean debug;
	
	private static char[] decodeChars(String s) {
		char[] buffer = s.toCharArray();
		if (buffer.length == 1)
			buffer[0] ^= 58;
		return buffer;
	}
	
	// XOR with a repeating five-key sequence
	private static String decodeString(char[] buffer) {
		int n = buffer.length;
		for (int i = 0; i < n; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 65;
				break;
			case 1:
				k = 87;
				break;
			case 2:
				k = 98;
				break;
			case 3:
				k = 15;
				break;
			default:
				k = 58;
				break;
			}
			buffer[i] ^= k;
		}
		return new String(buffer).intern();
	}
	
	private static final String[] stringTable = { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
	
}
