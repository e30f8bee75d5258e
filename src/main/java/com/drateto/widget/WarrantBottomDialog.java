/*
 * Title-less dialog that shows a warrant's name above a grid of buttons and slides in at the
 * bottom of the screen at full width. Its content view comes from DialogContentBuilder, and
 * applyTextSizes then looks up views by id, sets the name and scales the text. Callers attach
 * click listeners per button through the setters after construction; the close button always
 * dismisses. setScale or setDensityScale re-applies the text sizes with a new factor.
 */
package com.drateto.widget;

import com.drateto.function.R;
import com.drateto.function.StyleIds;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class WarrantBottomDialog extends Dialog {
	public Drawable background;
	public boolean showButtons;
	/**
	 * Multiplies the base dip sizes. For example, a scale of 1.5 gives 33dip titles and 27dip
	 * buttons.
	 */
	public float scale=1;
	public String warrantCode,warrantName;
	private final int titleTextSize=22;
	private final int buttonTextSize=18;
	public WarrantBottomDialog(Context context,String[] dialogheadData,boolean showButtons) {
		this(context,dialogheadData,null,showButtons);
	}

	public WarrantBottomDialog(Context context,String[] dialogheadData, Drawable background ,boolean showButtons) {
		super(context);
		if (!(background instanceof Drawable))
			background = null;
		
		
		// Window features must be requested before any content is set, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// dialogheadData must hold at least three entries, in order code, name and category; a
		// shorter array throws ArrayIndexOutOfBoundsException.
		warrantCode = dialogheadData[0];
		warrantName = dialogheadData[1];
		String warrantCategory = dialogheadData[2];

		
		this.showButtons=showButtons;
		
		// The chosen drawable is stored here but only applied to the window in showAtBottom.
		if (background == null)
			this.background = new ColorDrawable(0xe05c5c5c);
		else
			this.background = background;

		

		setContentView(new DialogContentBuilder(context, warrantCategory,showButtons).build().getView());  
		
		// Must run after setContentView, because every view it uses is found by id in that
		// content; an id missing from the built view gives a null and a NullPointerException.
		applyTextSizes();
	}
	
	private void applyTextSizes(){
		TextView nameView =  (TextView)findViewById(R.id.text_warrant_name);
		TextView titleView =  (TextView)findViewById(R.id.title_text);
		Button buyButton = (Button)findViewById(R.id.title_button_buy);
		Button sellButton = (Button)findViewById(R.id.title_button_sell);
		Button button01 = (Button)findViewById(R.id.button01);
		Button button02 = (Button)findViewById(R.id.button02);
		Button button03 = (Button)findViewById(R.id.button03);
		Button button04 = (Button)findViewById(R.id.button04);
		Button closeButton = (Button)findViewById(R.id.button05);
		
		nameView.setText(warrantName);
		
		// Sizes are truncated to whole dips: a scale of 1.3 gives 22 * 1.3 = 28.6, so the size
		// becomes 28.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(titleTextSize*scale));
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(titleTextSize*scale));

		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(buttonTextSize*scale));
		sellButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(buttonTextSize*scale));
		button01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(buttonTextSize*scale));
		button02.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(buttonTextSize*scale));
		button03.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(buttonTextSize*scale));
		button04.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(buttonTextSize*scale));
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(buttonTextSize*scale));
		// Re-installed each time applyTextSizes runs, so close always dismisses even after
		// setScale.
		closeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}});
	}
	
	/**
	 * Each setter finds its button in the current content, so it only works after construction has
	 * set the content view.
	 */
	public void setButton01Listener(View.OnClickListener listener){
		Button btn = (Button)findViewById(R.id.button01);
		btn.setOnClickListener(listener);
	}
	
	public void setButton04Listener(View.OnClickListener listener){
		Button btn = (Button)findViewById(R.id.button04);
		btn.setOnClickListener(listener);
	}
	
	public void setButton02Listener(View.OnClickListener listener){
		Button btn = (Button)findViewById(R.id.button02);
		btn.setOnClickListener(listener);
	}
	
	public void setBuyListener(View.OnClickListener listener){
		Button btn = (Button)findViewById(R.id.title_button_buy);
		btn.setOnClickListener(listener);
	}
	
	public void setSellListener(View.OnClickListener listener){
		Button btn = (Button)findViewById(R.id.title_button_sell);
		btn.setOnClickListener(listener);
	}
	
	public void setButton03Listener(View.OnClickListener listener){
		Button btn = (Button)findViewById(R.id.button03);
		btn.setOnClickListener(listener);
	}
	
	/**
	 * Re-applies every text size, the name text and the close listener with the new factor.
	 */
	public void setScale(float scale){
		this.scale = scale;
		applyTextSizes();
	}
	
	public void showAtBottom(){
		// Window layout is changed after show(), when the decor view has layout params.
		// updateViewLayout then pushes the full-width, wrap-height size to the window manager.
		show();
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(
				StyleIds.phone_Animation_Dialog_BottomIn300
				);
		window.setBackgroundDrawable(background);
		window.getDecorView().getLayoutParams().width = LayoutParams.MATCH_PARENT;
		window.getDecorView().getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		window.getWindowManager().updateViewLayout(window.getDecorView(),
		window.getDecorView().getLayoutParams()
		);
	}

	public void display(){
		showAtBottom();
	}

	public void setDensityScale(float scale) {
		setScale(scale);
	}
}
