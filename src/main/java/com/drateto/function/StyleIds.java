/*
 * Constants that hold the app's R.style ids under the same names: pop-menu and popup animation
 * styles, a dialog style and a dialog animation. Each value is a resource id that is passed where
 * a style is expected.
 */
package com.drateto.function;

/** The app's styles, as the code names them. */
public final class StyleIds {

	/**
	 * The PopDownMenu and PopUpMenu sets each come in Center, Left, Right and Reflect variants.
	 */
	public static final int Animations_PopDownMenu_Center = R.style.Animations_PopDownMenu_Center;
	public static final int Animations_PopDownMenu_Left = R.style.Animations_PopDownMenu_Left;
	public static final int Animations_PopDownMenu_Reflect = R.style.Animations_PopDownMenu_Reflect;
	public static final int Animations_PopDownMenu_Right = R.style.Animations_PopDownMenu_Right;
	public static final int Animations_PopUpMenu_Center = R.style.Animations_PopUpMenu_Center;
	public static final int Animations_PopUpMenu_Left = R.style.Animations_PopUpMenu_Left;
	public static final int Animations_PopUpMenu_Reflect = R.style.Animations_PopUpMenu_Reflect;
	public static final int Animations_PopUpMenu_Right = R.style.Animations_PopUpMenu_Right;
	/**
	 * The app's dialog theme, separate from the animation styles around it.
	 */
	public static final int DratetoDialogStyle = R.style.DratetoDialogStyle;
	/**
	 * The Drateto_Animation sets have Center, Left and Right variants but no Reflect variant.
	 */
	public static final int Drateto_Animation_PopDown_Center = R.style.Drateto_Animation_PopDown_Center;
	public static final int Drateto_Animation_PopDown_Left = R.style.Drateto_Animation_PopDown_Left;
	public static final int Drateto_Animation_PopDown_Right = R.style.Drateto_Animation_PopDown_Right;
	public static final int Drateto_Animation_PopUp_Center = R.style.Drateto_Animation_PopUp_Center;
	public static final int Drateto_Animation_PopUp_Left = R.style.Drateto_Animation_PopUp_Left;
	public static final int Drateto_Animation_PopUp_Right = R.style.Drateto_Animation_PopUp_Right;
	/**
	 * A bottom-in dialog animation for the phone layout.
	 */
	public static final int phone_Animation_Dialog_BottomIn300 = R.style.phone_Animation_Dialog_BottomIn300;
}
