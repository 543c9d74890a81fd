// Small working replacement for the LanreVan SDK's billing in this project: one payment's
// description, price and the callback that hears its result.
package com.lanrevan.data;

import com.lanrevan.pay.IPayCallback;

public class Billing {
	public String desc;
	public IPayCallback callback;
	private int price;

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPrice() {
		return price;
	}
}
