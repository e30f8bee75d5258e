/*
 * Dialog that shows a warrant's name and a set of action buttons. Callers store listeners through
 * the setters and call bindWarrant, which sets the layout, text and text sizes and wires each
 * button. Each button's click handler reads its stored listener only at click time, so setters may
 * run before or after bindWarrant. A button clicked while its listener is unset throws
 * NullPointerException.
 */
package com.drateto.widget;

import com.drateto.function.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.util.DisplayUtil;

public class WarrantFeatureDialog extends Dialog {
	
	private Context context;
	private Button buyButton,sellButton,closeButton;
	private Button button01,button02,button03,button04;
	private View.OnClickListener buyListener,sellListener;
	private View.OnClickListener button01Listener,button02Listener,
	button03Listener,button04Listener;
	private TextView nameView,titleView;
	private String warrantCode,warrantName,warrantCategory,warrantAltName;
	
	public WarrantFeatureDialog(Context context ) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Must run before the dialog is shown and only once, since a window feature cannot be
	 * requested after content exists. values needs four entries: code, name, category and
	 * alternate name. nameType 0 shows the name, 1 shows the alternate name, and any other value
	 * leaves the layout's own text.
	 */
	public void bindWarrant(int nameType,String[] values,boolean isAvaliables){
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_warrant_feature);   
		warrantCode = values[0];
		warrantName = values[1];
		warrantCategory = values[2];
		warrantAltName = values[3];
		nameView =  (TextView)findViewById(R.id.text_warrant_name);
		titleView =  (TextView)findViewById(R.id.title_text);
		buyButton = (Button)findViewById(R.id.title_button_buy);
		sellButton = (Button)findViewById(R.id.title_button_sell);
		
		findViewById(R.id.trade_function);
		
		button01 = (Button)findViewById(R.id.button01);
		button02 = (Button)findViewById(R.id.button02);
		button03 = (Button)findViewById(R.id.button03);
		button04 = (Button)findViewById(R.id.button04);
		closeButton = (Button)findViewById(R.id.button05);
		
		if(nameType==0)
			nameView.setText(warrantName);
		else if(nameType==1)
			nameView.setText(warrantAltName);
		
		// Converts dp to pixels and applies the result with COMPLEX_UNIT_PX, so the text is 20dp
		// or 18dp on any density. The context must be an Activity.
		int titleSize = (int) DisplayUtil.dpToPx((Activity)context,20);
		int btnSize = (int) DisplayUtil.dpToPx((Activity)context,18);
		
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		
		button01.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
		button02.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
		button03.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
		button04.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);

		buyButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buyListener.onClick(v);
			}});
		
		sellButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sellListener.onClick(v);
			}});
		
		button01.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				button01Listener.onClick(v);
			}});
		
		button02.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				button02Listener.onClick(v);
			}});
		
		// When isAvaliables is false, buttons 03 and 04 become GONE, take no layout space and get
		// no click handler.
		if(isAvaliables){
			button03.setVisibility(View.VISIBLE);
			button04.setVisibility(View.VISIBLE);
			
			button03.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					button03Listener.onClick(v);
				}
			});
			
			button04.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					button04Listener.onClick(v);
				}
			});
			
		}else{
			button03.setVisibility(View.GONE);
			button04.setVisibility(View.GONE);
		}
		
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dismiss();
			}});
	}
	
	public void setButton01Listener(View.OnClickListener listener){
		button01Listener = listener;
	}
	
	public void setButton04Listener(View.OnClickListener listener){
		button04Listener = listener;
	}
	
	public void setButton02Listener(View.OnClickListener listener){
		button02Listener = listener;
	}
	
	public void setBuyListener(View.OnClickListener listener){
		buyListener = listener;
	}
	
	public void setSellListener(View.OnClickListener listener){
		sellListener = listener;
	}
	
	public void setButton03Listener(View.OnClickListener listener){
		button03Listener = listener;
	}
}
