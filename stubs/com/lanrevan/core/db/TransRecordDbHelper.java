// Small working replacement for the LanreVan SDK's database helper in this project: it creates the
// transRecord table that TransRecordStore reads and writes.
package com.lanrevan.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TransRecordDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "lanrevan_trans.db";
	private static final int DB_VERSION = 1;

	public TransRecordDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE transRecord (transactionId TEXT, desc TEXT, productId TEXT, promotinId TEXT, "
				+ "imsi TEXT, imei TEXT, timestamp TEXT, sdkVersion TEXT, romVersion INTEGER, payType TEXT, uploadflag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
