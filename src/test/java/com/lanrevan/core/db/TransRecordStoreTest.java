/*
 * Runs TransRecordStore's insert, pending-list and delete through Robolectric's SQLite. A new
 * store is made for every call, and each record's fields are checked after the round trip.
 */
package com.lanrevan.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrevan.data.TransactionRecord;
import com.lanrevan.pay.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransRecordStoreTest {

    @Test
    public void insertListPendingAndDelete() {
        // Each store serves one call: the call closes its database.
        Context context = RuntimeEnvironment.getApplication();
        // Static fields of Client are copied into each record at insert time, so they must be set
        // first.
        Client.productId = "product1";
        Client.promotionId = "promotion1";
        // An empty table gives null rather than an empty list.
        assertNull(new TransRecordStore(context).getPendingRecords());
        // The arguments are the transaction id, description, imsi, timestamp and pay type; the pay
        // type is stored as text ("2").
        assertTrue(new TransRecordStore(context).insertRecord("t1", "100 gems", "imsi1", "1700000000", 2));
        assertTrue(new TransRecordStore(context).insertRecord("t2", "500 gems", "imsi2", "1700000001", 3));

        List<TransactionRecord> pending = new TransRecordStore(context).getPendingRecords();
        assertEquals(2, pending.size());
        // Records come back in insertion order here, so the first is t1.
        TransactionRecord record = pending.get(0);
        assertEquals("t1", record.transactionId);
        assertEquals("100 gems", record.desc);
        assertEquals("product1", record.productId);
        assertEquals("promotion1", record.promotionId);
        assertEquals("imsi1", record.imsi);
        assertEquals("1700000000", record.timestamp);
        // sdkVersion, uploadFlag and romVersion come from the store, not from insertRecord's
        // arguments.
        assertEquals("100040000", record.sdkVersion);
        assertEquals("2", record.payType);
        assertEquals("1", record.uploadFlag);
        assertEquals(35, record.romVersion);

        assertTrue(new TransRecordStore(context).deleteRecord("t1"));
        // Deleting an id that is no longer there gives false.
        assertFalse(new TransRecordStore(context).deleteRecord("t1"));
        pending = new TransRecordStore(context).getPendingRecords();
        assertEquals(1, pending.size());
        assertEquals("t2", pending.get(0).transactionId);
    }
}
