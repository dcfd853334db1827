/*
 * Arithmetic helpers that move doubles through their decimal string form into BigDecimal, so
 * results keep short decimal values.
 */
package com.fentenix.utils;

import java.math.BigDecimal;

public final class ArithmeticUtils {

	public static double multiply(double v1, double v2) {
		// Going through Double.toString keeps the short form: 0.1 times 3 gives 0.3 rather than
		// the 0.30000000000000004 of plain double math.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}
	
	/**
	 * Each string must parse as a BigDecimal or a NumberFormatException is thrown; "1.5", "2", "3"
	 * gives 9.0.
	 */
	public static BigDecimal multiplyAll(String... vars) throws Exception {
		if (vars == null || vars.length == 0) {
			throw new IllegalArgumentException("The vars length must be >0");
		}
		int length = vars.length;

		if (length == 1) {
			return new BigDecimal(vars[0]);
		}
		BigDecimal pre = new BigDecimal(vars[0]);
		BigDecimal next = null;
		for (int i = 1; i < length; i++) {
			next = new BigDecimal(vars[i]);
			pre = pre.multiply(next);
		}
		return pre;
	}
	
	public static double divide(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// The result keeps ten decimal places, rounded half-up, so 1 divided by 3 gives
		// 0.3333333333; a zero divisor throws ArithmeticException.
		return b1.divide(b2, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
