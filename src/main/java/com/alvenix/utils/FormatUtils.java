/*
 * Formats doubles to one or two decimal places: two methods return strings that get a leading zero
 * when the integer part is empty, and three print a two-place value to standard output by
 * different means.
 */
package com.alvenix.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatUtils {
	/**
	 * 保留一位小数，整数部分为空时补0
	 * @param f
	 * @return
	 */
	public  String getD1(double f) {
		// "#.0" drops a zero integer part, so 0.5 formats as ".5", and the check turns it into
		// "0.5"; for -0.5 the dot is at index 1, so "-.5" is returned unchanged.
		DecimalFormat df = new DecimalFormat("#.0");
		String str = df.format(f);
		if (str.indexOf(".") == 0) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * 四舍五入保留两位小数并输出
	 */
	public void printD2HalfUp(double f) {
		// 使用BigDecimal
		double rounded = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		// The BigDecimal holds the double's exact binary value, so 2.675, stored just below that
		// value, prints 2.67.
		System.out.println(rounded);

	}

	/**
	 * 保留两位小数，整数部分为空时补0
	 * @param f
	 * @return
	 */
	public  String  getD2(double f) {
		// Same as getD1 with two places: 0.5 becomes ".50" and then "0.50".
		DecimalFormat df = new DecimalFormat("#.00");
		String str = df.format(f);
		if(str.indexOf(".")==0){
			str = "0"+str;
		}
		return str;
		
	}

	/**
	 * 使用String.format保留两位小数并输出
	 */
	public void printD2Format(double f) {
		System.out.println(String.format("%.2f", f));

	}

	public void printD2NumberFormat(double f) {
		// 数字JAVA的NumberFormat
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		System.out.println(nf.format(f));

	}
}
