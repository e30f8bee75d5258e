package com.drateto.function;

/** The app's animations, as the code names them. */
public final class AnimIds {

	public static final int push_fade_in_out = R.anim.push_fade_in_out;
}
