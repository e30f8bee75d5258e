package com.drateto.trade.order;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataParser;
import com.drateto.trade.setup.TradeUtility;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.util.ConfigLoader;

/** The order screen: market, order kind, stock code, price and quantity, sent as a buy or a sell. */
public class BaseTrade extends Fragment {
	/** SO stock, FO futures, OP options, GO overseas securities, EO overseas futures, EOP overseas options. */
	protected String market;
	/** ROD (ordinary), ODD (odd lot), STOP or TOUCH. */
	protected String orderKind;
	protected EditText codeEdit;
	protected EditText priceEdit;
	protected EditText quantityEdit;
	protected TextView resultView;

	public BaseTrade() {
		this("SO", "ROD");
	}

	protected BaseTrade(String market, String orderKind) {
		this.market = market;
		this.orderKind = orderKind;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(requireContext());
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(requireContext());
		Bundle args = getArguments();
		title.setText(market + " " + orderKind + (args != null && args.getString("account") != null ? " " + args.getString("account") : ""));
		root.addView(title);
		// the bar names the form as the order menu does (the setting of its screen's name), else by its title
		TradeUtility.showTitle(this, inflater, container, ConfigLoader.getProperties(requireContext()).getProperty(String.valueOf(getTag()), title.getText().toString()));
		codeEdit = field(root, "code", InputType.TYPE_CLASS_TEXT);
		priceEdit = field(root, "price", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		quantityEdit = field(root, "quantity", InputType.TYPE_CLASS_NUMBER);
		if (args != null && args.getString("code") != null)
			codeEdit.setText(args.getString("code"));
		// a stock or options order's data (SODATA, FODATA: the IPO menu's buy and sell, an order link) starts with the code
		else if (args != null && args.getStringArray("SODATA") != null)
			codeEdit.setText(args.getStringArray("SODATA")[0]);
		else if (args != null && args.getStringArray("FODATA") != null)
			codeEdit.setText(args.getStringArray("FODATA")[0]);
		root.addView(button("B"));
		root.addView(button("S"));
		resultView = new TextView(requireContext());
		root.addView(resultView);
		return root;
	}

	private EditText field(LinearLayout root, String hint, int inputType) {
		EditText edit = new EditText(requireContext());
		edit.setHint(hint);
		edit.setInputType(inputType);
		root.addView(edit);
		return edit;
	}

	private Button button(final String side) {
		Button button = new Button(requireContext());
		button.setText(ACCInfo.getMessage(side.equals("B") ? "BUY" : "SELL", side.equals("B") ? "買進" : "賣出"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				placeOrder(side);
			}
		});
		return button;
	}

	/** The order request to the trade server, or null when a field is missing. */
	public String buildOrder(String side, String code, String price, String quantity) {
		if (code.isEmpty() || quantity.isEmpty() || (price.isEmpty() && !orderKind.equals("STOP")))
			return null;
		return "FUN=ORDER;BROKER=" + ACCInfo.getInstance().getBrokerId() + ";MKT=" + market + ";KIND=" + orderKind
				+ ";BS=" + side + ";STK=" + code + ";PRICE=" + price + ";QTY=" + quantity;
	}

	protected void placeOrder(String side) {
		String order = buildOrder(side, codeEdit.getText().toString().trim(), priceEdit.getText().toString().trim(),
				quantityEdit.getText().toString().trim());
		if (order == null) {
			resultView.setText(ACCInfo.getMessage("ORDER_INPUT_ERROR", "請輸入代碼、價格與數量"));
			return;
		}
		resultView.setText(ACCInfo.getMessage("ORDER_SENDING", "委託送出中"));
		PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getBrokerId(), order, new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				final TPTelegramData reply = TelegramDataParser.parse(getContext(), response);
				show(reply.isSuccess() ? ACCInfo.getMessage("ORDER_OK", "委託成功") + " " + reply.message : reply.message);
			}

			@Override
			public void onClosed() {
				show(ACCInfo.getMessage("ORDER_FAIL", "委託失敗，連線中斷"));
			}
		});
	}

	private void show(final String text) {
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resultView.setText(text);
				}
			});
	}
}
