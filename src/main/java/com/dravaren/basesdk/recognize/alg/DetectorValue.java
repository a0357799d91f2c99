/*
 * Holds one int value, read through getValue; nothing here assigns it.
 */
package com.dravaren.basesdk.recognize.alg;

public class DetectorValue {
	private int value;

	public int getValue() {
		return value;
	}
}
