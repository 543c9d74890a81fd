// Small working replacement for the LanreVan SDK's transaction record in this project: one row of
// the transRecord table.
package com.lanrevan.data;

public class TransactionRecord {
	public String transactionId;
	public String desc;
	public String productId;
	public String promotionId;
	public String imsi;
	public String imei;
	public String timestamp;
	public String sdkVersion;
	public String payType;
	public String uploadFlag;
	public int romVersion;
}
