/*
 * Shows a list of notice settings built from two comma-separated config entries, one row per name,
 * each row tagged with its code. onCreate pairs names and codes by index and reads the text sizes.
 * onCreateView installs a custom action bar whose back button pops the back stack, then builds the
 * rows. A row tap maps its code onto one of three EventManager events through the IFunction; codes
 * that match none of them do nothing.
 */
package app.popup;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AlertHelper;
import app.util.DisplayUtil;

import com.drateto.function.BaseFragment;
import com.drateto.function.DimenIds2;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * 通知設定清單頁：依設定檔列出通知項目，點選後轉交對應事件處理。
 */
public class NoticeSettingFragment extends BaseFragment {
	private LinearLayout listLayout = null;
	private DratetoActionBarButton backButton;
	private DratetoActionBarButton actionRightButton;
	private DratetoTextView titleText;
	private View actionBarView = null;
	/**
	 * Parallel lists: the name at index i is shown with the code at the same index as its row tag.
	 */
	private ArrayList<String> noticeNames = new ArrayList<String>();
	private ArrayList<String> noticeCodes = new ArrayList<String>();
	private int mainTextSize;
	private int hintTextSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			String noticeNamesAll = "";
			String noticeCodesAll = "";

			noticeCodesAll = properties.getProperty("NOTICE_SET_CODE", "");
			noticeNamesAll = properties.getProperty("NOTICE_SET_NAME", "");
			// Both lists split on commas, and an empty property still yields one empty entry. The
			// loop follows the names, so codes needs at least as many entries; e.g. names A,B with
			// codes X,Y give row A tagged X and row B tagged Y.
			String[] noticeCodesList = noticeCodesAll.split(",");
			String[] noticeNamesList = noticeNamesAll.split(",");

			for (int i = 0; i < noticeNamesList.length; i++) {
				noticeCodes.add(i, noticeCodesList[i]);
				noticeNames.add(i, noticeNamesList[i]);
			}

			mainTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.system_setting_custom_main_text_size);//主文字size
			hintTextSize = AlertHelper.getIntegerValue(activity, DimenIds2.system_setting_custom_hint_text_size);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated here and set as the support action bar's custom view, so it is replaced each
		// time the view is created.
		actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		backButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
		backButton.setText(getMessageProperties(activity).getProperty("BACK", ""));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		actionRightButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_right);
		titleText = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
		titleText.setTextSize(DisplayUtil.toPixel(activity, 20));
		titleText.setGravity(Gravity.CENTER);
		titleText.setText(getMessageProperties(activity).getProperty("NOTICEINFORMATION"));//設定視窗抬頭文字
		// Shows only the custom view, hiding the default title and home display.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);

		listLayout = new LinearLayout(activity);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setBackgroundColor(Color.BLACK);
		listLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		for (int i = 0, l = noticeNames.size(); i < l; i++) {
			View vi = inflater.inflate(LayoutIds.system_setting_custom_item, container, false);
			TextView item = (TextView) vi.findViewById(IdRes.item);
			// The label width is three quarters of the screen width less 10 converted by toPixel,
			// e.g. 810 minus that margin on a 1080-wide screen; the float cast keeps 3/4 from
			// becoming integer 0.
			int Length = (int) (((float) 3 / 4 * DisplayUtil.getScreenWidth(activity)) - DisplayUtil.toPixel(activity, 10));
			DisplayUtil.fitText(item, noticeNames.get(i), Length, DisplayUtil.getScaledSize(activity, mainTextSize), Color.WHITE);
			TextView hint = (TextView) vi.findViewById(IdRes.hint);
			hint.setVisibility(View.GONE);

			LinearLayout right = (LinearLayout) vi.findViewById(IdRes.right);
			// The arrow icon is fixed at 15 by 15 converted by toPixel and centred in the right
			// slot.
			LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams((int) DisplayUtil.toPixel(activity, 15), (int) DisplayUtil.toPixel(activity, 15));
			rightLp.gravity = Gravity.CENTER;
			ImageView rightIcon = new ImageView(activity);
			rightIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			rightIcon.setImageResource(DrawableIds.btn_more_right);
			right.addView(rightIcon, rightLp);

			vi.setOnClickListener(itemClickListener);
			// The tag carries the row's code, which the click listener reads back with toString.
			vi.setTag(noticeCodes.get(i));
			listLayout.addView(vi);
		}

		return listLayout;
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String code = v.getTag().toString();
			// Either the fixed MTK code or the one built from this app's code starts event
			// L_MB_MTK1; the label is looked up under L_MB_MTK1, while functionID keeps the code
			// actually tapped.
			if (code.equals("L_MB_MTK1") || code.equals("L_MB_" + AppConfig.appCode + "1")) {
				Bundle event = new Bundle();
				event.putString("FunctionType", "EventManager");
				event.putString("FunctionEvent", "L_MB_MTK1");
				Bundle bundle = new Bundle();
				bundle.putString("functionName", getMessageProperties(activity).getProperty(("L_MB_MTK1")));
				bundle.putString("functionID", code);
				event.putBundle("Config", bundle);
				function.doFunctionEvent(event);
			} else if (code.equals("L_MB_MTK2") || code.equals("L_MB_" + AppConfig.appCode + "2")) {
				// Same as above for the second item, using L_MB_MTK2.
				Bundle event = new Bundle();
				event.putString("FunctionType", "EventManager");
				event.putString("FunctionEvent", "L_MB_MTK2");
				Bundle bundle = new Bundle();
				bundle.putString("functionName", getMessageProperties(activity).getProperty(("L_MB_MTK2")));
				bundle.putString("functionID", code);
				event.putBundle("Config", bundle);
				function.doFunctionEvent(event);
			}
			// Checked separately from the two branches above; it sends SECURITIES_NOTIFICATION
			// with the current login data's id as the only Param entry.
			if (code.equals("LoginHtml")) {
				Bundle event = new Bundle();
				event.putString("FunctionType", "EventManager");
				event.putString("FunctionEvent", "SECURITIES_NOTIFICATION");
				Bundle bundle = new Bundle();
				bundle.putStringArray("Param", new String[] { FlowManager.getInstance().getLoginData().getId() });
				event.putBundle("Config", bundle);
				function.doFunctionEvent(event);
			}
		}
	};
}
