/*
 * Dialog for adjusting one stock holding's share count and cost price. initViews must run after
 * construction and before the dialog is shown: it inflates the layout, binds the views, fills them
 * from the product and wires the buttons. Confirm runs validateInput, which shows a message for
 * the first bad field. Only on success are both field texts handed to the registered
 * OnConfirmListener. The dialog does not dismiss itself on confirm, while cancel dismisses it.
 */
package com.drateto.widget;

import com.drateto.function.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import dialog.DialogUtil;
import app.util.DisplayUtil;
import app.util.MathUtils;
import com.drateto.variable.object.NumberPatterns;
import com.drateto.widget.invest.InvestProductDataObject;

public class StockAdjustDialog extends Dialog {
	public interface OnConfirmListener{
		void onConfirm(String stockCount, String price);
	}
	
	private InvestProductDataObject product;

	private DratetoTextView title;
	private Button confirmButton;
	private Button cancelButton;
	
	private DratetoTextView productName;
	private DratetoTextView typeView;
	private DratetoEditText amountInput;
	private DratetoEditText netPriceInput;
	private Context context;

	/**
	 * Product type codes, compared with getType() in initViews to pick the long or short label.
	 */
	private final String longCode = "1";
	private final String shortCode = "2";
	private OnConfirmListener confirmListener;

	public StockAdjustDialog(Context context) {
		super(context);	
		this.context = context;
	}
	
	public static boolean isValidQuantity(String str) {
		// "0" is accepted before the regex check, so it passes whatever quantityRegex allows.
		if(str.equals("0"))
		{
			return true;
		}else
		{
			return str.matches(NumberPatterns.quantityRegex);
		}		
	}
	
	public static boolean isValidPrice(String str) {
		if(str.matches(NumberPatterns.priceRegex))
		{
			// Only the integer part is checked further. "12.50" becomes "12" and goes through
			// isValidQuantity, while "5.5" becomes "5", whose single digit passes directly.
			if(str.contains("."))
			{
				str = str.substring(0,str.indexOf("."));
			}
			if(str.length() == 1)
			{
				return true;
			}else
			{
				return isValidQuantity(str);
			}							
		}	
		return false;
	}
	
	private boolean validateInput()
	{
		String stockCount = amountInput.getText().toString().trim();
		String price = netPriceInput.getText().toString().trim();
		
		// Checks run in order and stop at the first failure, which shows a message and returns
		// false. The numeric limit is parsed only after the format check has passed.
		if(amountInput.getText().toString().trim().equals(""))
		{
			DialogUtil.createMessage(context, "請輸入股數欄位").show();
		}
		else if(!isValidQuantity(stockCount))
		{
			DialogUtil.createMessage(context, "股數欄位格式輸入錯誤").show();
		}else if(Double.valueOf(stockCount) > 9999000)
		{
			DialogUtil.createMessage(context, "股數限制介於 1~9999000").show();
		}else if(netPriceInput.getText().toString().trim().equals(""))
		{
			DialogUtil.createMessage(context, "請輸入成本價").show();
		}else if(!isValidPrice(price))
		{
			DialogUtil.createMessage(context, "成本價欄位輸入格式錯誤,輸入格式為 0 ~ 9999.99之間的數值").show();
		}else
		{
			return true;
		}
		
		return false;
	}

	public void initViews(Activity act, InvestProductDataObject product) {
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_invest_calculatiing_adjust_stocks);
		this.product = product;
		
		title = (DratetoTextView) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_title);
		confirmButton = (Button) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_btn_confirm);
		cancelButton = (Button) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_btn_cancel);
		
		productName = (DratetoTextView) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_productname);
		typeView = (DratetoTextView) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_type);
		amountInput = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_amount);
		netPriceInput = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_net_price);

		title.setTextSize((int)DisplayUtil.toPixels(act, 20));
		title.setNormalText("庫存調整");
		
		productName.setTextSize((int)DisplayUtil.toPixels(act, 16));
		productName.setTextColor(Color.WHITE);
		productName.setGravity(Gravity.LEFT);
		
		typeView.setTextSize((int)DisplayUtil.toPixels(act, 16));
		typeView.setGravity(Gravity.CENTER);
		
		productName.setText(this.product.getProductName());
		amountInput.setText(this.product.getStockAmount());
		// Shows the stored price rounded to two decimals.
		netPriceInput.setText(Double.toString(MathUtils.round(this.product.getPrice(), 2)));
		
		String type = this.product.getType();
		// A type other than the two codes leaves typeView's text and color as set by the layout.
		if(type.equals(longCode))
		{
			typeView.setText("多單");
			typeView.setTextColor(Color.RED);
		}else if(type.equals(shortCode))
		{
			typeView.setText("空單");
			typeView.setTextColor(Color.GREEN);
		}
		
		title.invalidate();
		productName.invalidate();
		typeView.invalidate();
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validateInput())
				{
					if(confirmListener != null)
					{
						// Passes the raw field text, not the trimmed strings that validateInput
						// checked.
						confirmListener.onConfirm(amountInput.getText().toString(),  netPriceInput.getText().toString());
					}
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();	
				
			}
		});
	}

	public void setConfirmListener(OnConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}
}
