/*
 * Shows a dialog where the user edits four charge values (fee, discount, tax and loan tax), checks
 * them, and hands the accepted strings to a registered listener. The caller builds the dialog with
 * an optional charge-info object, may register a listener, and must call setupViews before the
 * dialog is used, because that method inflates the layout, looks up every view, styles it and
 * wires the buttons. The confirm path runs validateInput, which reads the four edit fields and
 * raises a message dialog on failure. Styling and button roles differ when AppConfig.SKIN_STYLE is
 * 3.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import theme.ThemeColors2;
import dialog.DialogUtil;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.object.InvestProductChargeInfo;

public class InvestFeeSettingDialog extends Dialog {

	/**
	 * Receives the four field strings on a successful confirm; it may stay null, in which case
	 * confirming only closes the dialog.
	 */
	private OnFeeConfirmListener listener;
	private Context context;
	private RelativeLayout headLayout;
	private TextView titleView;
	private Button resetButton, confirmButton, cancelButton;
	private DratetoEditText feeEdit, discountEdit, taxEdit, taxLoanEdit;
	private InvestProductChargeInfo chargeInfo;
	/**
	 * Colour of the four divider lines, which are made visible only in skin style 3.
	 */
	private final int lineColor = Color.parseColor("#42494d");
	/**
	 * Set by each validateInput call when at least one field is blank; reset at the start of every
	 * call.
	 */
	private boolean isEmpty = false;
	/**
	 * Set by each validateInput call when a non-blank field fails the number or discount-range
	 * check; reset at the start of every call.
	 */
	private boolean isError = false;

	/**
	 * Called with the raw, untrimmed text of the fee, discount, tax and loan-tax fields, in that
	 * order.
	 */
	public interface OnFeeConfirmListener {
		public void onConfirm(String fee, String discount, String tax, String taxLoan);
	}

	/**
	 * Only stores the context and charge info; no views exist until setupViews runs.
	 */
	public InvestFeeSettingDialog(Context context, InvestProductChargeInfo chargeInfo) {
		super(context);
		this.context = context;
		setChargeInfo(chargeInfo);
	}

	/**
	 * Accepts "0" or digits that start with 1 to 9, so "10" passes while "05" and "" fail.
	 */
	private boolean isInt(String str) {
		if (str.equals("0"))
			return true;
		return str.matches("^[1-9]{1,}[0-9]*$");
	}

	/**
	 * First checks the overall decimal shape, then checks the integer part before any dot with
	 * isInt unless it is a single character. Traces: "0.5" gives "0", which is one character, so
	 * it passes; "012.3" gives "012", which fails isInt; "-5" keeps "-5", which has two characters
	 * and fails isInt. As a result a leading minus sign is always rejected, even though the
	 * pattern allows it.
	 */
	private boolean isNumber(String str) {
		boolean islegal = str.matches("^(-?\\d+)(\\.\\d+)?$");
		if (islegal) {
			if (str.contains(".")) {
				str = str.substring(0, str.indexOf("."));
			}

			if (str.length() == 1) {
				islegal = true;
			} else if (!isInt(str)) {
				// integer part must not have leading zeros
				islegal = false;
			}

		}
		return islegal;
	}

	/**
	 * Returns true only when all four fields are filled and well formed. Format errors are checked
	 * in a fixed order, and only the first failing field's message is kept. Blank fields are
	 * always collected. If any field is blank, only the blank-field message is shown, even when a
	 * format error was also found.
	 */
	private boolean validateInput() {
		StringBuffer noinputError = new StringBuffer();
		String error = null;
		isEmpty = false;
		isError = false;

		// A blank field skips its format check here; blanks are reported by the checks further
		// down.
		if (!feeEdit.getText().toString().trim().equals("") && !isNumber(feeEdit.getText().toString().trim())) {
			isError = true;
			error = ConfigLoader.getProperties(context).getProperty("INVESTCALCULATING_ERROR_ONE");
		} else if (!discountEdit.getText().toString().trim().equals("") && !isNumber(discountEdit.getText().toString().trim())) {
			isError = true;
			error = ConfigLoader.getProperties(context).getProperty("INVESTCALCULATING_ERROR_TWO");
		} else if (!discountEdit.getText().toString().trim().equals("")
				&& (Double.valueOf(discountEdit.getText().toString().trim()) > 10 || Double.valueOf(discountEdit.getText().toString().trim()) < 0.1)) {
			isError = true;
			error = ConfigLoader.getProperties(context).getProperty("INVESTCALCULATING_ERROR_THREE");
		} else if (!taxEdit.getText().toString().trim().equals("") && !isNumber(taxEdit.getText().toString().trim())) {
			isError = true;
			error = ConfigLoader.getProperties(context).getProperty("INVESTCALCULATING_ERROR_FOUR");
		} else if (!taxLoanEdit.getText().toString().trim().equals("") && !isNumber(taxLoanEdit.getText().toString().trim())) {
			isError = true;
			error = ConfigLoader.getProperties(context).getProperty("INVESTCALCULATING_ERROR_FIVE");
		}

		// Builds the blank-field message by joining field labels with "、". For example, a blank
		// fee and a blank tax give label SIX + "、" + label EIGHT, followed by the ERROR_TEN text.
		// These are the same keys setupViews uses for the field titles, so the message names the
		// labels the user sees.
		if (feeEdit.getText().toString().trim().equals("")) {
			noinputError.append(ConfigLoader.getProperties(context).getProperty("INVESTCALCULATING_ERROR_SIX"));
			isEmpty = true;
		}

		if (discountEdit.getText().toString().trim().equals("")) {
			if (isEmpty)
				noinputError.append("、");
			noinputError.append(ConfigLoader.getProperties(context).getProperty("INVESTCALCULATING_ERROR_SEVEN"));
			isEmpty = true;
		}
		if (taxEdit.getText().toString().trim().equals("")) {
			if (isEmpty)
				noinputError.append("、");
			noinputError.append(ConfigLoader.getProperties(context).getProperty("INVESTCALCULATING_ERROR_EIGHT"));
			isEmpty = true;
		}
		if (taxLoanEdit.getText().toString().trim().equals("")) {
			if (isEmpty)
				noinputError.append("、");
			noinputError.append(ConfigLoader.getProperties(context).getProperty("INVESTCALCULATING_ERROR_NINE"));
			isEmpty = true;
		}

		if (isEmpty) {
			noinputError.append(ConfigLoader.getProperties(context).getProperty("INVESTCALCULATING_ERROR_TEN"));
			DialogUtil.createMessage(getContext(), noinputError.toString()).show();
		} else if (isError)
			DialogUtil.createMessage(getContext(), error).show();

		return (!isEmpty && !isError);
	}

	/**
	 * Must run before the dialog is shown and before any button is pressed. It calls
	 * requestWindowFeature before setContentView, since the window feature has to be requested
	 * before content is set. After that it fills the fields from chargeInfo and attaches every
	 * click handler.
	 */
	public void setupViews(Activity activity) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.dialog_invest_calculatiing_fee_setting);

		titleView = (TextView) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_title);
		resetButton = (Button) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_btn_resetdefault);
		confirmButton = (Button) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_btn_confirm);
		cancelButton = (Button) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_btn_cancel);
		feeEdit = (DratetoEditText) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_edit_fee);
		discountEdit = (DratetoEditText) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_edit_discount);
		taxEdit = (DratetoEditText) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_edit_tax);
		taxLoanEdit = (DratetoEditText) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_edit_tax_loan);

		headLayout = (RelativeLayout) findViewById(IdRes.head);
		// Sets the header row to a fixed 48dp height, converted to pixels for this screen.
		headLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 48);

		TextView feeTitle = (TextView) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_edit_fee_title);
		feeTitle.setText(ConfigLoader.getProperties(activity).getProperty("INVESTCALCULATING_ERROR_SIX"));
		// This 5dp margin is shared by the title labels and, in skin style 3, by the edit fields;
		// it is later reassigned to 2dp for the divider lines.
		int margin = (int) DisplayUtil.dpToPx(activity, 5);
		((LinearLayout.LayoutParams) feeTitle.getLayoutParams()).setMargins(margin, margin, 0, margin);

		TextView discountTitle = (TextView) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_edit_discount_title);
		discountTitle.setText(ConfigLoader.getProperties(activity).getProperty("INVESTCALCULATING_ERROR_SEVEN"));
		((LinearLayout.LayoutParams) discountTitle.getLayoutParams()).setMargins(margin, margin, 0, margin);

		TextView discountRail = (TextView) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_edit_discount_rail);
		discountRail.setText(ConfigLoader.getProperties(activity).getProperty("INVESTCALCULATING_RAIL_TWO_HINT"));

		TextView taxTitle = (TextView) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_edit_tax_title);
		taxTitle.setText(ConfigLoader.getProperties(activity).getProperty("INVESTCALCULATING_ERROR_EIGHT"));
		((LinearLayout.LayoutParams) taxTitle.getLayoutParams()).setMargins(margin, margin, 0, margin);

		TextView taxLoanTitle = (TextView) findViewById(IdRes.androidcht_ui_invest_calculating_fee_setting_edit_tax_loan_title);
		taxLoanTitle.setText(ConfigLoader.getProperties(activity).getProperty("INVESTCALCULATING_ERROR_NINE"));
		((LinearLayout.LayoutParams) taxLoanTitle.getLayoutParams()).setMargins(margin, margin, 0, margin);

		// Skin style 3 recolours buttons, labels, inputs and backgrounds from the skin palette and
		// shows the four divider lines; other styles only resize the three buttons.
		if (AppConfig.SKIN_STYLE == 3) {
			// 上色
			resetButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.BUTTON_BACKGROUND));
			resetButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 40);
			confirmButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.BUTTON_BACKGROUND));
			confirmButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 40);
			cancelButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.CANCEL_BUTTON_BACKGROUND));
			cancelButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 40);
			feeTitle.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LABEL_TEXT));
			discountTitle.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LABEL_TEXT));
			discountRail.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LABEL_TEXT));
			taxTitle.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LABEL_TEXT));
			taxLoanTitle.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LABEL_TEXT));
			feeEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.INPUT_BACKGROUND));
			feeEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors2.MAIN));
			((LinearLayout.LayoutParams) feeEdit.getLayoutParams()).setMargins(margin, margin, margin, margin);
			discountEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.INPUT_BACKGROUND));
			discountEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors2.MAIN));
			((LinearLayout.LayoutParams) discountEdit.getLayoutParams()).setMargins(margin, margin, margin, margin);
			taxEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.INPUT_BACKGROUND));
			taxEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors2.MAIN));
			((LinearLayout.LayoutParams) taxEdit.getLayoutParams()).setMargins(margin, margin, margin, margin);
			taxLoanEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.INPUT_BACKGROUND));
			taxLoanEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors2.MAIN));
			((LinearLayout.LayoutParams) taxLoanEdit.getLayoutParams()).setMargins(margin, margin, margin, margin);
			findViewById(IdRes.main_table).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.MAIN));
			findViewById(IdRes.bottomLayout).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.MAIN));
			findViewById(IdRes.line_one).setVisibility(View.VISIBLE);
			findViewById(IdRes.line_one).setBackgroundColor(lineColor);
			// Margin is narrowed to 2dp here, which affects only the divider lines below, because
			// all label and field margins have already been applied.
			margin = (int) DisplayUtil.dpToPx(activity, 2);
			((LinearLayout.LayoutParams) findViewById(IdRes.line_one).getLayoutParams()).setMargins(margin, 0, margin, 0);
			findViewById(IdRes.line_two).setVisibility(View.VISIBLE);
			findViewById(IdRes.line_two).setBackgroundColor(lineColor);
			((LinearLayout.LayoutParams) findViewById(IdRes.line_two).getLayoutParams()).setMargins(margin, 0, margin, 0);
			findViewById(IdRes.line_three).setVisibility(View.VISIBLE);
			findViewById(IdRes.line_three).setBackgroundColor(lineColor);
			((LinearLayout.LayoutParams) findViewById(IdRes.line_three).getLayoutParams()).setMargins(margin, 0, margin, 0);
			findViewById(IdRes.line_four).setVisibility(View.VISIBLE);
			findViewById(IdRes.line_four).setBackgroundColor(lineColor);
			((LinearLayout.LayoutParams) findViewById(IdRes.line_four).getLayoutParams()).setMargins(margin, 0, margin, 0);
		} else {
			// 調整按鈕尺寸
			resetButton.setWidth((int) DisplayUtil.dpToPx(activity, 60));
			resetButton.setHeight((int) DisplayUtil.dpToPx(activity, 35));

			confirmButton.setWidth((int) DisplayUtil.dpToPx(activity, 100));
			confirmButton.setHeight((int) DisplayUtil.dpToPx(activity, 40));

			cancelButton.setWidth((int) DisplayUtil.dpToPx(activity, 100));
			cancelButton.setHeight((int) DisplayUtil.dpToPx(activity, 40));
		}

		// The title text size is set in pixels computed from 20dp, and its available width is the
		// screen width minus 20dp.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 20));
		DisplayUtil.setTextWithinWidth(titleView, ConfigLoader.getProperties(activity).getProperty("INVESTCALCULATING_SETTING_CHARGE"), (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 20)), DisplayUtil.dpToPx(activity, 20),
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));

		resetButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
		DisplayUtil.setTextWithinWidth(resetButton, ConfigLoader.getProperties(activity).getProperty("INVESTCALCULATING_RECOVERY"), (int) (DisplayUtil.getScreenWidth(activity) / 4.0f), DisplayUtil.dpToPx(activity, 12),
				SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));

		// In skin style 3, confirmButton is labelled with CANCEL and cancelButton with CONFIRM.
		// This matches the swapped click handlers below, so the button labelled "confirm" always
		// runs validation.
		if (AppConfig.SKIN_STYLE == 3) {
			DisplayUtil.setTextWithinWidth(confirmButton, ConfigLoader.getProperties(activity).getProperty("CANCEL"), (int) (DisplayUtil.getScreenWidth(activity) / 2.0f), DisplayUtil.dpToPx(activity, 16),
					SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));
			DisplayUtil.setTextWithinWidth(cancelButton, ConfigLoader.getProperties(activity).getProperty("CONFIRM"), (int) (DisplayUtil.getScreenWidth(activity) / 2.0f), DisplayUtil.dpToPx(activity, 16),
					SkinUtility.getSkinColor(ThemeColors2.TITLE_TEXT));
		} else {
			confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 14));
			confirmButton.setText(ConfigLoader.getProperties(activity).getProperty("CONFIRM"));
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 14));
			cancelButton.setText(ConfigLoader.getProperties(activity).getProperty("CANCEL"));
		}

		// A null charge info is replaced by a new default object, so the getters below are never
		// called on null.
		if (chargeInfo == null)
			chargeInfo = new InvestProductChargeInfo();

		feeEdit.setText(chargeInfo.getCharge());
		discountEdit.setText(chargeInfo.getDiscount());
		taxEdit.setText(chargeInfo.getTransactionTax());
		taxLoanEdit.setText(chargeInfo.getLoanTax());

		//確定與取消按鈕交換
		if (AppConfig.SKIN_STYLE == 3) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// The dialog stays open when validation fails, so the user can correct the
					// fields that the message dialog named.
					if (validateInput()) {
						if (listener != null)
							listener.onConfirm(feeEdit.getText().toString(), discountEdit.getText().toString(), taxEdit.getText().toString(), taxLoanEdit.getText().toString());

						dismiss();
					}
				}
			});

			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					dismiss();
				}
			});
		} else {
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					if (validateInput()) {
						if (listener != null)
							listener.onConfirm(feeEdit.getText().toString(), discountEdit.getText().toString(), taxEdit.getText().toString(), taxLoanEdit.getText().toString());

						dismiss();
					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					dismiss();
				}
			});
		}

		// Reset only refills the four fields with fixed defaults; it does not validate them, call
		// the listener or change chargeInfo.
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				feeEdit.setText("0.001425");
				discountEdit.setText("10.0");
				taxEdit.setText("0.003");
				taxLoanEdit.setText("0.0008");
			}
		});
	}

	/**
	 * Takes effect only if called before setupViews, because the fields are filled from chargeInfo
	 * there and never again.
	 */
	public void setChargeInfo(InvestProductChargeInfo chargeInfo) {
		this.chargeInfo = chargeInfo;
	}

	/**
	 * Can be set at any time before a confirm click, because the click handler reads the field
	 * when it runs.
	 */
	public void setListener(OnFeeConfirmListener listener) {
		this.listener = listener;
	}
}
