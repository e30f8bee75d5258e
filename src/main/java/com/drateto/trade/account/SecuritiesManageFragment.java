/*
 * Lets the user pick frequently used securities brokers from a configured list and set a
 * voice-order phone number for each picked broker. onCreate loads broker codes and names (a
 * separate pair of config arrays when ChargeManager.isHami() is true) and matches them against the
 * comma-separated codes saved under LoginKeys.OFTEN_CODES. From these it builds three shared
 * vectors: the picked codes, all codes reordered with picked ones first, and a parallel "1"/"0"
 * flag per code. onCreateView binds the upper list to picked brokers with their phone number and a
 * button that opens an input dialog, and the lower list to every broker with a checkbox. Ticking
 * or clearing a checkbox moves entries within the vectors, rewrites the saved code string and
 * refreshes both lists.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import charge.ChargeManager;
import dialog.DialogUtil;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.LoginKeys;
import com.drateto.widget.DratetoEditText;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecuritiesManageFragment extends BaseTradeFragment {
    //帳號資訊
    private ACCInfo accInfo;

    /**
     * Picked broker codes in the order they were saved or ticked. When nothing is picked it holds
     * the single hint message instead, so the upper list still has one row to draw.
     */
    private Vector<String> oftenCodes = new Vector<>(); //常用證券商

    /**
     * Every configured code, with the oftenCount picked codes at the front and the rest after
     * them. Both adapters index rows into this vector by position.
     */
    private Vector<String> orderedCodes = new Vector<>(); //用ordered來存放證券商代號順序

    /**
     * Parallel to orderedCodes, one "1" (picked) or "0" entry per code. The service list reads it
     * to decide each checkbox state, so it must be moved whenever orderedCodes is moved.
     */
    private Vector<String> checkedFlags = new Vector<>(); //存放證券商是否為常用證券商

    //證券商代號與名稱
    private String[] securityCodes, securityNames;
    
    //onCreate用到的參數
    private int oftenCount = 0;
    /**
     * Placeholder stored in oftenCodes and shown as the only upper row while oftenCount is 0.
     */
    private final String noOftenMessage = "您尚未設定常用券商，請選擇常用券商!";
    private String title;
    private View manageView;
    private View actionBarView = null;
    
    //Widget
    private ListView oftenList;
    private ListView serviceList;
    private TextView oftenText;
    private TextView serviceText;

    
    private TextView orderTelText;
    private Button orderTelButton;

    private OftenListAdapter oftenAdapter = new OftenListAdapter();    //常用證券商的listview
    private ServiceListAdapter serviceAdapter = new ServiceListAdapter();

    private Button backButton;
    private Button rightButton;
    private TextView titleText;

    /**
     * Guards the text watcher against its own edit: set when a user change is reformatted, cleared
     * when the resulting replacement comes back through onTextChanged.
     */
    private boolean isComposing = false;

    /**
     * Text computed in onTextChanged and written back into the field in afterTextChanged.
     */
    private String formattedInput;

    /**
     * Last input that passed isValidInput; returned by filterInput when a new value fails, so a
     * rejected keystroke reverts the field to this text. Reset to "" each time the phone dialog
     * opens.
     */
    public String validInput = "";

    private final int msgLoad = 1;
    private final int msgCheck = 2;
    private final int msgPhone = 3;
    private boolean ready = false;


    /**
     * Shared by the action bar back button and the hardware back key; any exception from popping
     * the back stack is printed and swallowed.
     */
    private void goBack(){
        try {
            getFragmentManager().popBackStack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Consumes the load, check and phone messages without further action and returns false for any
     * other code so it falls through to Handler's default handling.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoad:
                case msgCheck:
                case msgPhone:
                    return true;
                default:
                    return false;
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accInfo = ACCInfo.getInstance();
        if (ChargeManager.isHami()) {
            securityCodes = getConfigArray("SECURITIES_Code_HAMI");
            securityNames = getConfigArray("SECURITIES_Name_HAMI");
        } else {
            securityCodes = getConfigArray("SECURITIES_Code");
            securityNames = getConfigArray("SECURITIES_Name");
        }
        // Only queues msgLoad, which the handler accepts and ignores; nothing below waits on it.
        handler.sendEmptyMessage(msgLoad);
        title = ACCInfo.getMessage("SECURITIES_MANAGER_TITLE");
        //初始化各項參數
        oftenCodes.clear();
        orderedCodes.clear();
        checkedFlags.clear();
        oftenCount = 0;
        String codes = "";

        // Saved codes are kept only if they appear in the configured code array, in saved order.
        // Example: config [A,B,C,D] and saved "C,X,A" give oftenCodes [C,A], with X dropped.
        if (!this.preferences.getString(LoginKeys.OFTEN_CODES, "").equals("")) {
            //初始化常用證券商代號
            String[] oftenCode = this.preferences.getString(LoginKeys.OFTEN_CODES, "").split(",");
            //判斷證券商代號是否存在
            for (int i = 0; i < oftenCode.length; i++) {
                for (int j = 0; j < securityCodes.length; j++) {
                    if (oftenCode[i].equals(securityCodes[j])) {
                        oftenCodes.addElement(oftenCode[i]);
                        break;
                    }
                }
            }
        }
        // Walks the configured codes in config order: picked ones are inserted at index oftenCount
        // so they stay together at the front, others are appended. Continuing the example, this
        // yields orderedCodes [A,C,B,D], flags [1,1,0,0] and oftenCount 2.
        if (oftenCodes.size() != 0) {
            for (int i = 0; i < securityCodes.length; i++) {
                boolean b = false;
                //判斷是否存在有證券商代號(常用證券商)
                for (int j = 0; j < oftenCodes.size(); j++) {
                    if (oftenCodes.get(j).equals(securityCodes[i])) {
                        b = true;
                        break;
                    }
                }
                if (b) {
                    //常用券商的順序
                    checkedFlags.insertElementAt("1", oftenCount);
                    orderedCodes.insertElementAt(securityCodes[i], oftenCount);
                    oftenCount++;
                } else {
                    checkedFlags.addElement("0");
                    orderedCodes.addElement(securityCodes[i]);
                }
            }
        } else {
            //沒有常用券商
            oftenCodes.addElement(noOftenMessage);
            for (int i = 0; i < securityCodes.length; i++) {
                checkedFlags.addElement("0");
                orderedCodes.addElement(securityCodes[i]);
            }
        }
        // Rejoins the first oftenCount entries of oftenCodes with commas and saves them, so
        // unknown codes are removed from the stored string. Duplicates are dropped too: saved
        // "A,A" gives oftenCodes [A,A] but oftenCount 1, so only "A" is written back.
        for (int i = 0; i < oftenCount; i++) {
            if (i == oftenCount - 1) {
                codes += oftenCodes.get(i);
            } else {
                codes += oftenCodes.get(i) + ",";
            }
        }
        this.preferences.putString(LoginKeys.OFTEN_CODES, codes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Header texts show counts taken from oftenCount and the full code array, so onCreate must
        // already have run.
        super.onCreateView(inflater, container, savedInstanceState);
        //設定ActionBar
        actionBarView = inflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
        // The action bar layout is looked up by tag; the left button becomes a back button and the
        // right button is hidden.
        backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        backButton.setText(strings.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });
        rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
        rightButton.setVisibility(View.GONE);
        titleText = (TextView) actionBarView.findViewWithTag("Text");
        titleText.setText(strings.getProperty("ORDER_VOICE"));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);
        //設定內容
        manageView = inflater.inflate(LayoutIds.securities_manage, container, false);
        oftenText = (TextView) manageView.findViewById(IdRes.OFTEN_TEXT);
        oftenText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 16));
        oftenText.setText(strings.getProperty("SECURITIES_MANAGE_OFTEN") + "(" + oftenCount + ")");
        oftenList = (ListView) manageView.findViewById(IdRes.OFTEN_LIST);
        oftenList.setAdapter(oftenAdapter);
        oftenList.setDividerHeight(1);
        serviceText = (TextView) manageView.findViewById(IdRes.SERVICE_TEXT);
        serviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 16));
        serviceText.setText(strings.getProperty("SECURITIES_MANAGE_SERVICE") + "(" + securityCodes.length + ")");
        serviceList = (ListView) manageView.findViewById(IdRes.SERVICE_LIST);
        serviceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        serviceList.setAdapter(serviceAdapter);
        serviceList.setDividerHeight(1);

        return manageView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Feeds the upper list; its row count is oftenCodes.size(), which is 1 with the placeholder
     * when nothing is picked.
     */
    private class OftenListAdapter extends BaseAdapter {
        public OftenListAdapter() {
        }

        public int getCount() {
            return oftenCodes.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new row on every call and ignores convertView. Row data comes from orderedCodes
         * at the same position, which works because the picked codes occupy its first oftenCount
         * slots.
         */
        public View getView(final int position, View convertView, ViewGroup container) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // With no picked broker the single row only shows the hint text, with no icon, name or
            // phone button.
            if (oftenCount == 0) {
                //沒有設定常用券商的hint message
                TextView textView = new TextView(activity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 16));
                textView.setText(noOftenMessage);
                linearLayout.addView(textView);
            } else {
                final LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(
                        (int) DisplayUtil.scale(activity, 40), (int) DisplayUtil.scale(activity, 40));
                layoutParamsImage.setMargins(10, 10, 0, 10);

                ImageView securitiesIcon = new ImageView(activity);
                try {
                    // Icons come from the app's private files named code + "_ICON.png"; a missing
                    // file is printed and the row is drawn without an icon.
                    securitiesIcon.setBackground(loadIcon(orderedCodes.get(position) + "_ICON.png"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                linearLayout.addView(securitiesIcon, layoutParamsImage);
                final LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                layoutParamsText.setMargins(10, 10, 0, 10);

                TextView textView = new TextView(activity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 16));
                textView.setText(getSecurityName(orderedCodes.get(position)) + strings.getProperty("SECURITIES_MANAGE_SECURITY"));
                linearLayout.addView(textView, layoutParamsText);
                final LinearLayout.LayoutParams layoutParamsText2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                layoutParamsText2.setMargins(10, 10, 0, 10);

                //設定下單電話號碼
                orderTelText = new TextView(activity);
                orderTelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 16));
                // Reading a row's number also copies it into "OrderTel", so after a layout pass
                // that key holds the number of whichever row was drawn last. orderTelText and
                // orderTelButton are likewise overwritten for each row.
                final String phoneNumber = PrefUtil.getString(activity, orderedCodes.get(position) + "_ORDER_TEL");
                PrefUtil.putString(activity, "OrderTel", phoneNumber);
                orderTelText.setText(phoneNumber);
                linearLayout.addView(orderTelText, layoutParamsText2);

                orderTelButton = new Button(activity);
                orderTelButton.setText("設定");
                orderTelButton.invalidate();
                orderTelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 16));
                orderTelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final View dialogView;

                        LayoutInflater inflater = (LayoutInflater) activity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        dialogView = inflater.inflate(LayoutIds.item_phone_setting, null);
                        validInput = "";

                        // Sizes the input to the screen width minus two scaled margins of 40 and
                        // 30 units so it fits inside the dialog.
                        dialogView.findViewById(IdRes.editText).getLayoutParams().width =
                                (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.scale(activity, 40) - DisplayUtil.scale(activity, 30));

                        ((DratetoEditText) dialogView.findViewById(IdRes.editText)).setHint(
                                ConfigLoader.getLanguage(activity).getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER",
                                        "請輸入電話號碼"));
                        ((DratetoEditText) dialogView.findViewById(IdRes.editText)).addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (TextUtils.isEmpty(s.toString())) {
                                    isComposing = false;
                                    return;
                                }
                                if (!isComposing) {
                                    isComposing = true;
                                    // The byte limit and the regular expression come from input
                                    // rule 8; an invalid new value yields the last valid one.
                                    formattedInput = filterInput(s.toString(), ConfigLoader.getInputRules(activity).getProperty("KEY_IN_RULE8"),
                                            ConfigLoader.getInputRules(activity).getProperty("INPUT_RULE8"));
                                } else {
                                    isComposing = false;
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (isComposing) {
                                    // Puts the filtered text into the field and moves the cursor
                                    // to its end so typing continues after it.
                                    s.replace(0, s.toString().length(), formattedInput);
                                    ((DratetoEditText) dialogView.findViewById(IdRes.editText)).setSelection(formattedInput.length());
                                }
                            }
                        });

                        DialogUtil.createDialog(activity, "語音下單設定", dialogView,
                                ConfigLoader.getInputRules(activity).getProperty("CONFIRM", "確定"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Stores the text as typed, both under this row's code key
                                        // and as the current "OrderTel", then redraws the upper
                                        // list so the new number appears.
                                        String editText = ((DratetoEditText) dialogView.findViewById(IdRes.editText))
                                                .getText().toString();
                                        PrefUtil.putString(activity, orderedCodes.get(position) + "_ORDER_TEL", editText);
                                        PrefUtil.putString(activity, "OrderTel", editText);
                                        oftenAdapter.notifyDataSetChanged();
                                    }
                                }, ConfigLoader.getLanguage(activity).getProperty("CANCEL", "取消"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });

                final LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsButton.setMargins(10, 10, 10, 10);
                linearLayout.addView(orderTelButton, layoutParamsButton);
            }
            return linearLayout;
        }
    }

    /**
     * Feeds the lower list with every configured broker, using orderedCodes for order and
     * checkedFlags for checkbox state.
     */
    private class ServiceListAdapter extends BaseAdapter {
        public ServiceListAdapter() {
        }

        public int getCount() {
            return orderedCodes.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through a tag-stored holder: new rows are inflated and sized once, while
         * recycled rows only get their data rebound.
         */
        public View getView(final int position, View convertView, ViewGroup container) {
            final ServiceItemHolder item;
            final View itemView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(LayoutIds.securities_manage_item, null);
                item = new ServiceItemHolder();
                item.row = (LinearLayout) itemView.findViewById(IdRes.bgLayout);
                item.icon = (ImageView) itemView.findViewById(IdRes.securitiesIcon);
                item.nameText = (TextView) itemView.findViewById(IdRes.securitiesName);
                item.checkBox = (CheckBox) itemView.findViewById(IdRes.securitiesCheck);
                item.row.setOrientation(LinearLayout.HORIZONTAL);
                item.row.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(
                        (int) DisplayUtil.scale(activity, 40), (int) DisplayUtil.scale(activity, 40));
                layoutParamsImage.setMargins(10, 10, 0, 10);

                item.icon.setLayoutParams(layoutParamsImage);

                LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                layoutParamsText.setMargins(10, 10, 0, 10);

                item.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 16));
                item.nameText.setLayoutParams(layoutParamsText);

                LinearLayout.LayoutParams layoutParamsCheckBox = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsCheckBox.setMargins(10, 10, 10, 10);

                item.checkBox.setLayoutParams(layoutParamsCheckBox);

                itemView.setTag(item);
            } else {
                itemView = convertView;
                item = (ServiceItemHolder) itemView.getTag();
                // Clears the old listener before setChecked below; otherwise rebinding a recycled
                // row would fire the listener captured for its previous position and move the
                // vectors.
                item.checkBox.setOnCheckedChangeListener(null);
            }

            // Clears the old background first so a recycled row whose icon file is missing does
            // not keep the previous broker's icon.
            item.icon.setBackgroundDrawable(null);
            try {
                item.icon.setBackgroundDrawable(loadIcon(orderedCodes.get(position) + "_ICON.png"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            item.nameText.setText(getSecurityName(orderedCodes.get(position))
                    + strings.getProperty("SECURITIES_MANAGE_SECURITY"));
            // Checkboxes are enabled in both branches; only the checked state follows the flag.
            if (checkedFlags.get(position).equals("1")) {
                item.checkBox.setChecked(true);
                item.checkBox.setEnabled(true);
            } else {
                item.checkBox.setChecked(false);
                item.checkBox.setEnabled(true);
            }
            item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String codes = "";
                    // Moves the ticked code to index oftenCount in orderedCodes and its flag there
                    // as "1", then increments the count. From no picks: ordered [A,B,C], flags
                    // [0,0,0], tick C gives [C,A,B], [1,0,0], count 1, and the placeholder in
                    // oftenCodes is replaced by C.
                    if (isChecked) {
                        // When something is already picked, the flag at index 0 is cleared and the
                        // count lowered first, and the first entry of oftenCodes is removed below,
                        // so after the final increment the count returns to its previous value.
                        if (oftenCount > 0) {
                            checkedFlags.setElementAt("0", 0);
                            oftenCount--;
                        }
                        String tempString = orderedCodes.get(position);
                        orderedCodes.removeElementAt(position);
                        orderedCodes.insertElementAt(tempString, oftenCount);

                        oftenCodes.removeElementAt(0);
                        oftenCodes.addElement(tempString);

                        checkedFlags.setElementAt("1", position);
                        String flag = checkedFlags.get(position);
                        checkedFlags.removeElementAt(position);
                        checkedFlags.insertElementAt(flag, oftenCount);
                        oftenCount++;

                        //設定新增的券商號碼
                        String orderTel = PrefUtil.getString(
                                activity, tempString + "_ORDER_TEL");
                        // Makes the ticked broker's stored number the current "OrderTel" and posts
                        // it as msgPhone, which the handler consumes.
                        PrefUtil.putString(activity, "OrderTel", orderTel);

                        Message msg = Message.obtain();
                        msg.what = msgPhone;
                        msg.obj = orderTel;
                        handler.sendMessage(msg);
                    } else {
                        // Unticking moves the code and its flag, set to "0", to the end of both
                        // vectors. The code is removed from oftenCodes; if the count reaches 0 the
                        // first entry is dropped instead and the hint placeholder takes its place.
                        oftenCount--;
                        String tempString = orderedCodes.get(position);
                        orderedCodes.removeElementAt(position);
                        orderedCodes.addElement(tempString);

                        if (oftenCount != 0) {
                            for (int i = 0; i < oftenCodes.size(); i++) {
                                if (tempString.equals(oftenCodes.get(i))) {
                                    oftenCodes.removeElementAt(i);
                                    break;
                                }
                            }
                        } else {
                            oftenCodes.removeElementAt(0);
                            oftenCodes.addElement(noOftenMessage);
                        }
                        checkedFlags.setElementAt("0", position);
                        tempString = checkedFlags.get(position);
                        checkedFlags.removeElementAt(position);
                        checkedFlags.addElement(tempString);

                        //移除下單電話
                        PrefUtil.remove(activity, "OrderTel");
                    }

                    //刷新清單
                    oftenText.setText(strings.getProperty("SECURITIES_MANAGE_OFTEN") + "(" + oftenCount + ")");
                    serviceText.setText(strings.getProperty("SECURITIES_MANAGE_SERVICE") + "(" + securityCodes.length + ")");
                    for (int i = 0; i < oftenCount; i++) {
                        if (i == oftenCount - 1) {
                            codes += oftenCodes.get(i);
                        } else {
                            codes += oftenCodes.get(i) + ",";
                        }
                    }
                    preferences.putString(LoginKeys.OFTEN_CODES, codes);
                    oftenAdapter.notifyDataSetChanged();
                    serviceAdapter.notifyDataSetChanged();
                }
            });
            return itemView;
        }

        private class ServiceItemHolder {
            LinearLayout row;
            ImageView icon;
            TextView nameText;
            CheckBox checkBox;
        }
    }

    /**
     * The first argument is the text to check, the second a byte limit and the third a regular
     * expression, passed on to isValidInput. Empty text is returned as is; valid text is stored in
     * validInput and returned; invalid text is replaced by the last valid value.
     */
    public String filterInput(String colorType, String ruleNumber, String inputData) {
        if (TextUtils.isEmpty(colorType)) return colorType;
        if (isValidInput(colorType, ruleNumber, inputData)) {
            validInput = colorType;
        } else {
            return validInput;
        }
        return colorType;
    }

    /**
     * Opens the named file from the app's private storage and decodes it as a drawable; the stream
     * is closed in finally even if decoding fails, and a missing file surfaces as
     * FileNotFoundException to the caller.
     */
    private Drawable loadIcon(String fileName) throws FileNotFoundException {
        InputStream in = activity.openFileInput(fileName);
        try {
            return Drawable.createFromStream(in, fileName);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search relying on securityNames being parallel to securityCodes; an unknown code
     * yields "".
     */
    public String getSecurityName(String securityCode) {
        String securityName = "";
        for (int i = 0; i < securityCodes.length; i++) {
            if (securityCodes[i].equals(securityCode)) {
                securityName = securityNames[i];
                break;
            }
        }
        return securityName;
    }

    /**
     * Counts each character as the number of non-zero bytes in its code point value, then requires
     * that total to be at most byteCount and the whole input to match inputRule. Example: "A1"
     * counts 1 + 1 = 2, while a character at U+4E2D counts 2 because its value needs two bytes.
     */
    public boolean isValidInput(String input, String byteCount, String inputRule) {
        int length = 0;
        int code;
        String regulation = inputRule;
        // counts the bytes of each code point
        for (int i = 0; i < input.length(); i++) {
            code = Character.codePointAt(input, i);
            while (code > 0) {
                length++;
                code >>= 8;
            }
        }
        // byteCount is parsed on every call, so a non-numeric limit throws NumberFormatException.
        if (length <= Integer.parseInt(byteCount)) {
            Pattern p = Pattern.compile(regulation);
            Matcher m = p.matcher(input);
            return m.matches();
        } else {
            return false;
        }
    }
}
