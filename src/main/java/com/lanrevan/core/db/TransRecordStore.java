/*
 * Keeps payment transaction records in SQLite. insertRecord writes a row flagged "1" in
 * uploadflag, getPendingRecords returns every row carrying that flag, and deleteRecord removes
 * rows by transaction id.
 */
package com.lanrevan.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrevan.common.log.Logger;
import com.lanrevan.common.device.DeviceInfo;
import com.lanrevan.data.TransactionRecord;
import com.lanrevan.pay.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * Store for the "transRecord" table. getPendingRecords, deleteRecord and insertRecord close the
 * database opened in the constructor, so an instance serves one of those calls and a new one is
 * needed for the next.
 */
public class TransRecordStore {
	private SQLiteDatabase database;
	private TransRecordDbHelper dbHelper;
	private static String tableName="transRecord";
	private Context context;
	public TransRecordStore(Context context)
	{
		dbHelper = new TransRecordDbHelper(context);
		// The database is opened in the constructor, so creating a store already does disk work
		// and can throw if the database cannot be opened.
		database = dbHelper.getWritableDatabase();
		this.context=context;
	}
	
	/**
	 * 获取需要上报的交易信息
	 */
	public List<TransactionRecord> getPendingRecords()
	{
		// Stays null unless at least one row matched, so callers get null, not an empty list, when
		// nothing is pending.
		List<TransactionRecord> retList = null;
		List<TransactionRecord> result = new ArrayList();
		// uploadflag == 1 的是需要上报的
		Cursor c = database.query(tableName,null, "uploadflag=?", new String[] { "1" }, null, null, null);
		while (c.moveToNext()) {
			TransactionRecord trans = new TransactionRecord();
			trans.transactionId = c.getString(c.getColumnIndex("transactionId"));
			trans.desc = c.getString(c.getColumnIndex("desc"));
			trans.productId = c.getString(c.getColumnIndex("productId"));
			// The column key is spelled "promotinId", the same key insertRecord writes; the two
			// must change together.
			trans.promotionId = c.getString(c.getColumnIndex("promotinId"));
			trans.imsi = c.getString(c.getColumnIndex("imsi"));
			trans.imei = c.getString(c.getColumnIndex("imei"));
			trans.timestamp = c.getString(c.getColumnIndex("timestamp"));
			trans.sdkVersion = c.getString(c.getColumnIndex("sdkVersion"));
			trans.payType = c.getString(c.getColumnIndex("payType"));
			trans.uploadFlag = c.getString(c.getColumnIndex("uploadflag"));
			trans.romVersion = c.getInt(c.getColumnIndex("romVersion"));
			result.add(trans);
		}
		c.close();
		database.close();
		// The list is never null here, so only the size check decides whether it is returned.
		if (result != null && result.size() > 0) {
			retList = result;
		}
		return retList;
	}
	
	public boolean deleteRecord(String tansid) {
		boolean result = false;
		// delete returns the number of rows removed; any non-zero count, including several rows
		// sharing one id, yields true.
		int i=database.delete(tableName,"transactionId=?", new String[] {tansid });
		if (i != 0) {
			result = true;
		}
		database.close();
		return result;
	}
	
	public boolean insertRecord(String tr_id,String m_des,String imsi,String timestamp,int rebackType)
	{
		boolean result = false;
		ContentValues cv = new ContentValues();
		cv.put("transactionId", tr_id);
		cv.put("desc", m_des);
		cv.put("productId", Client.getProductId());
		cv.put("promotinId", Client.getPromotionId());
		cv.put("imsi", imsi);
		cv.put("imei", DeviceInfo.getImei(context));
		cv.put("timestamp", timestamp);
		// Stored as a fixed number, but getPendingRecords reads this column back with getString.
		cv.put("sdkVersion", 100040000);
		cv.put("romVersion", DeviceInfo.getRomVersion());
		cv.put("payType", rebackType);
		cv.put("uploadflag", "1");
		// insert returns -1 on failure, otherwise the new row id.
		long i = database.insert(tableName, null,cv);
		if (i != (long) -1) {
			result = true;
			Logger.log("create a trans");
		}
		database.close();
		return result;
	}
}
