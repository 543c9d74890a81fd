// Small working replacement for the LanreVan SDK's payment exception in this project.
package com.lanrevan.common.exception;

public class PayException extends Exception {

	public PayException(String message) {
		super(message);
	}
}
