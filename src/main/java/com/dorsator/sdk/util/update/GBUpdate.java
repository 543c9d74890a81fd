/*
 * Declares an empty class with no fields or methods.
 */
package com.dorsator.sdk.util.update;

public class GBUpdate {
}
