/*
 * Gathers the generated styleable ids of the futures number view under one class. The array names
 * the attribute set to read with obtainStyledAttributes, and each int is that attribute's index in
 * the returned typed array.
 */
package com.drateto.widget;

import com.drateto.function.R;

/** The widgets' styleable attributes, as the code names them. */
public final class AttrIds {

	public static final int[] FuturesNumberView = R.styleable.FuturesNumberView;
	public static final int FuturesNumberView_android_gravity = R.styleable.FuturesNumberView_android_gravity;
	public static final int FuturesNumberView_android_text = R.styleable.FuturesNumberView_android_text;
	public static final int FuturesNumberView_android_textColor = R.styleable.FuturesNumberView_android_textColor;
	public static final int FuturesNumberView_android_textSize = R.styleable.FuturesNumberView_android_textSize;
	public static final int FuturesNumberView_android_textStyle = R.styleable.FuturesNumberView_android_textStyle;
	public static final int FuturesNumberView_android_typeface = R.styleable.FuturesNumberView_android_typeface;
	/**
	 * The last three are the view's own attributes; the others reuse platform attributes.
	 */
	public static final int FuturesNumberView_denominator = R.styleable.FuturesNumberView_denominator;
	public static final int FuturesNumberView_numbers = R.styleable.FuturesNumberView_numbers;
	public static final int FuturesNumberView_numerator = R.styleable.FuturesNumberView_numerator;
}
