/*
 * Drives the OTP step that comes before a certificate apply or renew flow. The user picks an
 * account in a spinner, the fragment queries that account's receive channels (telegram 7014),
 * requests a one-time code for the checked channels (7015) and submits the typed code (7017).
 * Network callbacks post typed messages to messageHandler, and its main-looper branches update the
 * list, buttons, dialogs and countdown. The 7015 reply supplies the GUID that 7017 must carry, and
 * a passed 7017 builds the CA parameters and starts the CA order. Counters, button states, channel
 * rows and flags are saved on recreation and reapplied by onCreate and restoreState.
 */
package app.otp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import session.SessionUtil;

import com.drateto.function.BaseFragment;
import com.drateto.securities.certificate.CaOrderFactory;
import com.drateto.securities.certificate.CaOrderProcess;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TelegramBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W7014;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramDataParser;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.dralavia.PermissionsActivity;
import com.dralavia.R;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dialog.DialogUtil;
import cert.CaOrderParams;

/**
 * OTP 驗證與發送驗證碼畫面。
 *
 * <p>此 Fragment 負責：</p>
 * <ul>
 *     <li>顯示帳號下拉選單與接收方式清單</li>
 *     <li>向主機查詢接收方式 (7014)</li>
 *     <li>向主機申請動態驗證碼 (7015)</li>
 *     <li>向主機進行驗證碼驗證 (7017)</li>
 *     <li>驗證成功後觸發 CA 憑證流程</li>
 * </ul>
 *
 * <p>顯示流程：</p>
 *
 * <pre>
 * 選擇帳號
 *    ↓
 * 呼叫 7014 查詢接收方式
 *    ↓
 * 顯示 行動電話 / E-mail 選項
 *    ↓
 * 使用者選擇接收方式
 *    ↓
 * 點選 [發送驗證碼] → 呼叫 7015
 *    ↓
 * 使用者輸入 OTP
 *    ↓
 * 點選 [立即驗證] → 呼叫 7017
 *    ↓
 * 成功
 *    ↓
 * 啟動 CA 憑證流程
 * </pre>
 */
public class OtpAuthFragment extends BaseFragment implements ICAOrder.CaOrderCallback {

    /**
     * Shared account configuration fetched in onCreate. Its getProperty calls supply every
     * configurable text, limit and timer used here, each with an inline default as the second
     * argument.
     */
    private ACCInfo accInfo;
    private View rootView = null;
    private View actionBarView;

    // 驗證碼輸入框
    private EditText codeInput;

    /**
     * Created in onCreate and used only to schedule countdownRunnable, one tick per second.
     */
    private Handler uiHandler = null;
    private TextView countdownTv;
    private TextView noticeTitle;
    private TextView getWayTitle;
    private TextView codeInputTitle;
    private Button sendCodeBtn;
    private Button verifyCodeBtn;
    private TextView messageTv;

    /**
     * Code identifier taken from the last successful 7015 reply. It is sent back in 7017 and
     * replaces the GUID placeholder in the send-success template. It stays empty until a send
     * succeeds.
     */
    private String guid = "";
    /**
     * "100" means apply and "102" means renew. It selects the title, the verify button text and
     * which CA call startCaOrder makes. It must be non-null before onCreateView, because
     * updateTitle and loadTexts switch on it.
     */
    private String caStatus;
    /**
     * Rows of the channel list. Null means the rows are not built yet, and buildReceiveOtpList
     * then builds them from phone and email.
     */
    private ArrayList<ReceiveOTP> receiveOtpItems = null;
    private ReceiveOtpAdapter receiveOtpAdapter;
    private ListView receiveOtpList;

    /**
     * Each successful send reloads both counters from configuration, and countdownRunnable
     * decrements them together. With the defaults, sending reopens after 180 ticks and the code
     * expires after 300.
     */
    private int countdownSeconds; // 驗證碼倒數秒數(預設300秒)
    private int timeoutSeconds; // 可重新發送前的倒數秒數(預設180秒)
    /**
     * Counts successful 7015 replies only. The send handler compares it with OTP_SEND_MAX_COUNT
     * before each request.
     */
    private int sendCount = 0; // 發送次數
    private boolean canCheck = true; // 是否可勾選接收方式
    private boolean isSendCode = false; // 是否已點選發送驗證碼
    /**
     * Set when verify is clicked. It is cleared by a 7017 failure or timeout, or by countdown
     * expiry, which then skips the expired-code alert once.
     */
    private boolean isSend7017 = false; // 7017逾時不顯示錯誤訊息

    // 訊息型態事件
    private final int msgRelogin = 1;
    private final int msgAlert = 2;
    private final int msgCaStart = 3;
    private final int msgSendOk = 4;
    private final int msgAlertExit = 5;
    private final int msgShowAccounts = 6;
    private final int msgAlertReset = 7;
    private final int msgNoContact = 8;
    /**
     * True only when onCreate received saved state. onCreateView then calls restoreState after the
     * views exist.
     */
    private boolean isRestored = false;

    // Window orientation change
    private boolean sendBtnEnabled = false;
    private boolean verifyBtnEnabled = false;
    private boolean codeInputEnabled = false;
    /**
     * Saved View visibility of countdownTv. The 999 default matches no visibility constant, so
     * restoreState shows the countdown only when a saved value equals View.VISIBLE (0).
     */
    private int countdownVisibility = 999;

    /**
     * Built lazily by getCaOrderParams. startCaOrder passes this field directly to init, so
     * getCaOrderParams has to run first.
     */
    private CaOrderParams caOrderParams;
    private CaOrderProcess caOrder;
    /**
     * Contact values of the current account. They come from the arguments or from the latest 7014
     * reply, and clearReceiveState sets them to null before they are refilled.
     */
    private String phone = "";

    private String email = "";

    /**
     * The values actually passed to 7015. Each one is filled only while its row is checked and is
     * empty otherwise.
     */
    private String selectedPhone = "";
    private String selectedEmail = "";

    /**
     * When true, back asks the user to restart the app instead of leaving the screen.
     */
    private boolean backBtnReLogin = false;

    // For Spinner logic
    private List<UserDetailInfo> userDetails = null;
    private Spinner accountSpinner;
    /**
     * Index into userDetails, which is the spinner position minus one for the placeholder row. It
     * is -1 while the placeholder is selected.
     */
    private int selectedIndex = 0;
    private W7014.ReceiveInfo receiveInfo = null;
    /**
     * Map from trade number to 7014 receive info. onItemSelected checks it before sending a query.
     */
    private HashMap<String, W7014.ReceiveInfo> receiveInfoCache = null;

    /**
     * Maps caStatus to the action bar title: "100" gives the apply title, "102" the renew title,
     * and anything else the generic OTP title. The size argument is three sevenths of the screen
     * width from DisplayUtil. For example, a width of 1080 gives 462.86, passed on truncated to
     * 462.
     */
    private void updateTitle() {
        String title;
        switch (caStatus) {
            case "100":
                title = "憑證申請";
                break;
            case "102":
                title = "憑證展期";
                break;
            default:
                title = "OTP驗證";
                break;
        }
        TextView titleTextView = actionBarView.findViewWithTag("Text");
        float textSize = DisplayUtil.getScreenWidth(activity) * 3.0f / 7.0f;
        int padding = DisplayUtil.dpToPxInt(activity, 16);
        DisplayUtil.setTitleText(titleTextView, title, (int) textSize, padding);
    }

    /**
     * Pairs the enabled state with opacity, so disabled buttons draw at 40%. onSaveInstanceState
     * reads isEnabled back, so the saved state follows the last call.
     */
    private void setButtonEnabled(Button btn, boolean enabled) {
        btn.setEnabled(enabled);
        btn.setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * 綁定「發送驗證碼」與「驗證驗證碼」按鈕事件。
     */
    private void bindClickListeners() {
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the login dialog is open, so a relogin prompt and a
                // send cannot overlap.
                if (TPLoginDialog.isShowing())
                    return;

                codeInput.setText("");
                // isSendCode is set before the channel check below, and it is the flag the verify
                // handler tests.
                isSendCode = true;
                // Counting starts at -1, so after the loop the value is the checked count minus
                // one. No checked rows leave -1, one gives 0, two give 1.
                int sendPeople = -1;

                for (int i = 0; i < receiveOtpItems.size(); i++) {
                    if (receiveOtpItems.get(i).getCheckState() == 1) {
                        sendPeople++;
                    }
                }
                // A negative count means no channel is checked. The dialog only informs, and its
                // button does nothing.
                if (sendPeople < 0) {
                    DialogUtil.createTitledDialog(
                            getActivity(),
                            -999,
                            "訊息",
                            "請勾選欲接收認證碼之管道",
                            "確定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            },
                            false).show();
                } else {
                    // 判斷發送次數是否超過上限
                    String maxCountMsg = accInfo.getProperty(
                            "OTP_SEND_MAX_COUNT_MSG",
                            "您已到達發送認證碼上限次數，為確保您個資安全，請洽客服處理。");

                    // The limit is configurable with default 4. The test is strictly greater than,
                    // so with the default, counts 0 through 4 still send; after five successful
                    // sends, the sixth attempt is the first refused.
                    int maxCount = Integer.parseInt(
                            accInfo.getProperty("OTP_SEND_MAX_COUNT", "4"));

                    if (sendCount > maxCount) {

                        // Over the limit, the alert restarts the app once it is dismissed.
                        // Meanwhile the send button and the channel checkboxes are locked.
                        messageHandler.sendMessage(
                                messageHandler.obtainMessage(msgAlertExit, maxCountMsg));

                        setButtonEnabled(sendCodeBtn, false);
                        canCheck = false;

                    } else {

                        // The 7015 callback dismisses this progress dialog on every outcome. The
                        // request relies on selectedIndex pointing at a real account row.
                        host.showProgressDialog();

                        // W7015 發送 OTP 驗證碼
                        sendOtpRequest(
                                UserGroup.getInstance().getCurrentUser(),
                                userDetails.get(selectedIndex),
                                selectedPhone,
                                selectedEmail);
                    }
                }
            }
        });

        verifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TPLoginDialog.isShowing())
                    return;
                // Verification needs a send attempt first, in this screen or in the restored
                // state. The hint alert goes through messageHandler.
                if (!isSendCode) {
                    showMessage("請點選發送驗證碼");
                    return;
                }
                // Surrounding whitespace is trimmed. An empty result shows a direct alert instead
                // of sending.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    DialogUtil.createAlertDialog(getContext(), "請輸入驗證碼", null, false).show();
                } else {
                    // Set before the request so that, if the countdown reaches zero while 7017 is
                    // in flight, the expiry alert is skipped. The 7017 failure paths clear it
                    // again.
                    isSend7017 = true;
                    host.showProgressDialog();

                    // W7017 驗證 OTP 驗證碼
                    verifyOtp(UserGroup.getInstance().getCurrentUser(), userDetails.get(selectedIndex), code);
                }
            }
        });
    }

    /**
     * Creates a fresh adapter over receiveOtpItems, building the rows from phone and email first
     * when the list is null. It then sizes the ListView so every row shows at once. It needs
     * rootView, so it runs after inflation. applyReceiveInfo calls it after replacing the rows.
     */
    private void buildReceiveOtpList() {
        if (receiveOtpItems == null) {
            buildReceiveOptions();
        }

        receiveOtpList = rootView.findViewById(R.id.receive_otp_list);
        receiveOtpAdapter = new ReceiveOtpAdapter(getContext(), receiveOtpItems);
        receiveOtpList.setAdapter(receiveOtpAdapter);

        // Each row is inflated and measured unconstrained. The height is the row sum plus one
        // divider between each pair; for example, two 120 px rows with a 2 px divider give 242 px.
        int totalHeight = 0;
        for (int i = 0; i < receiveOtpAdapter.getCount(); i++) {
            View listItem = receiveOtpAdapter.getView(i, null, receiveOtpList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = receiveOtpList.getLayoutParams();
        params.height = totalHeight + (receiveOtpList.getDividerHeight() * (receiveOtpAdapter.getCount() - 1));
        receiveOtpList.setLayoutParams(params);
        receiveOtpList.setItemsCanFocus(false);

        receiveOtpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looks up, inside the tapped row, the view whose id equals the row position, and
                // treats it as that row's checkbox.
                CheckBox cbChecked = view.findViewById(position);

                // Taps do nothing while canCheck is false, which holds from a send until resending
                // reopens. Rows built without a contact value are also ignored.
                if (canCheck && receiveOtpItems.get(position).isCheckable()) { // 只處理可勾選項目
                    if (receiveOtpItems.get(position).getCheckState() == 1) { // 取消勾選
                        cbChecked.setChecked(false);
                        receiveOtpItems.get(position).setCheckState(0);
                        // updateSendButtonState only ever disables. The button turns off once the
                        // last checked row is cleared and otherwise stays as it was.
                        updateSendButtonState(); // 更新[發送驗證碼]狀態
                        if (receiveOtpItems.get(position).getType().equals("P")) {
                            selectedPhone = ""; // 清理手機號碼
                        }
                        if (receiveOtpItems.get(position).getType().equals("E")) {
                            selectedEmail = ""; // 清理E-Mail
                        }
                    } else {
                        // Checking copies the current contact value into the selected field by row
                        // type, "P" for phone and "E" for email, and always enables sending.
                        if (receiveOtpItems.get(position).getType().equals("P")) {
                            selectedPhone = phone;
                        }
                        if (receiveOtpItems.get(position).getType().equals("E")) {
                            selectedEmail = email;
                        }
                        setButtonEnabled(sendCodeBtn, true); // 啟用發送驗證碼按鈕
                        cbChecked.setChecked(true);
                        receiveOtpItems.get(position).setCheckState(1);
                    }
                }
            }
        });
    }

    /**
     * Replaces the rows according to which contact values are empty, with null counting as empty.
     * Both empty gives two uncheckable labels with no value. One empty gives a single checkable
     * row for the other. Neither empty gives a phone row followed by an email row. Rows start
     * unchecked.
     */
    private void buildReceiveOptions() {
        receiveOtpItems = new ArrayList<>();
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
            addReceiveOption("行動電話：", false, "P");
            addReceiveOption("E-mail：", false, "E");
        } else if (TextUtils.isEmpty(phone)) {
            addReceiveOption("E-mail：" + email, true, "E");
        } else if (TextUtils.isEmpty(email)) {
            addReceiveOption("行動電話：" + phone, true, "P");
        } else {
            addReceiveOption("行動電話：" + phone, true, "P");
            addReceiveOption("E-mail：" + email, true, "E");
        }
    }

    /**
     * Reapplies the button and input states read in onCreate and, if a send was attempted,
     * restarts the countdown from the saved seconds. It touches views, so onCreateView calls it
     * last, after bindViews and buildReceiveOtpList.
     */
    private void restoreState() {
        setButtonEnabled(sendCodeBtn, sendBtnEnabled);
        setButtonEnabled(verifyCodeBtn, verifyBtnEnabled);
        setButtonEnabled(verifyCodeBtn, verifyBtnEnabled);
        codeInput.setEnabled(codeInputEnabled);
        // The tick decrements before displaying, so the restored countdown continues one second
        // below the saved value.
        if (isSendCode)
            uiHandler.post(countdownRunnable);

        // 回復倒數計時顯示狀態
        if (countdownVisibility == 0) {
            countdownTv.setVisibility(View.VISIBLE);
        } else {
            countdownTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up every view field from rootView. Later setup methods dereference these fields, so
     * onCreateView calls this first.
     */
    private void bindViews() {
        codeInput = rootView.findViewById(R.id.code_input);
        countdownTv = rootView.findViewById(R.id.time_tv);
        noticeTitle = rootView.findViewById(R.id.notice_title);
        getWayTitle = rootView.findViewById(R.id.get_way_title);
        codeInputTitle = rootView.findViewById(R.id.code_input_title);
        sendCodeBtn = rootView.findViewById(R.id.sendCode_btn);
        verifyCodeBtn = rootView.findViewById(R.id.verificationCode_btn);
        messageTv = rootView.findViewById(R.id.message_tv);
        accountSpinner = rootView.findViewById(R.id.spinner_select_account);
    }

    private void loadTexts() {
        String titleText = accInfo.getProperty(
                "OTP_TEXT_TITLE",
                "申請憑證前，請完成OTP驗證, 請選擇欲接收之方式：, 請輸入驗證碼：");

        // The title property must hold at least three comma-separated parts, used as the notice,
        // channel and code-input labels; fewer parts make the indexing below throw.
        String[] titleParts = titleText.split(",");

        noticeTitle.setText(titleParts[0]);
        getWayTitle.setText(titleParts[1]);
        codeInputTitle.setText(titleParts[2]);

        String btnText = accInfo.getProperty(
                "OTP_SEND_BTN_MSG",
                "發送驗證碼,立即驗證 / 申請,立即驗證 / 展期");

        // Parts 1 and 2 are the verify labels for apply and renew. Any other caStatus uses a fixed
        // label and needs only part 0.
        String[] btnTextParts = btnText.split(",");

        sendCodeBtn.setText(btnTextParts[0]);
        switch (caStatus) {
            case "100":
                verifyCodeBtn.setText(btnTextParts[1]);
                break;
            case "102":
                verifyCodeBtn.setText(btnTextParts[2]);
                break;
            default:
                verifyCodeBtn.setText("立即驗證 / 申請");
                break;
        }

        String instructionText = accInfo.getProperty(
                "OTP_INSTRUCTION_MSG",
                "1.請輸入手機簡訊或E-mail之動態密碼，密碼有效時間為10分鐘，如您3分鐘後未收到請再點選一次重新發送，請勿將該密碼告知他人。\n\n" +
                        "2.提醒您，行動裝置如申請「拒收企業簡訊」或手機安裝攔截簡訊APP(如：Whoscall..等)，有可能導致自動封鎖或攔截本系統所發送之簡訊，導致動態密碼無法正常接收。\n\n" +
                        "3.提醒您，請避免使用免費電子信箱(如YAHOO..等)，以免遭封鎖或被視為垃圾郵件而無法收到電子郵件。\n\n" +
                        "4.如您無留存上述基本資料或非您正確資料，請臨櫃辦理變更，否則無法申請憑證。");

        // Configuration may store line breaks as a literal backslash followed by n. These are
        // converted into real newlines before display.
        instructionText = instructionText.replace("\\n", "\n");

        messageTv.setText(instructionText);
    }

    /**
     * Routes an alert through messageHandler, so a caller on any thread gets the dialog on the
     * main looper. Dismissing the dialog clears the code input.
     */
    private void showMessage(String msg) {
        messageHandler.sendMessage(messageHandler.obtainMessage(msgAlert, msg));
    }

    /**
     * Uses the same minus-one count as the send handler. It can only disable the send button;
     * enabling happens when a row is checked.
     */
    private void updateSendButtonState() {
        int sendPeople = -1;
        for (int i = 0; i < receiveOtpItems.size(); i++) {
            if (receiveOtpItems.get(i).getCheckState() == 1) {
                sendPeople++;
            }
        }
        if (sendPeople < 0) {
            setButtonEnabled(sendCodeBtn, false);
        }
    }

    /**
     * The canCheck parameter is the row's checkability, not the field of the same name. Each row
     * starts in state 0, unchecked.
     */
    private void addReceiveOption(String title, boolean canCheck, String key) {
        ReceiveOTP item = new ReceiveOTP(
                title,
                0,
                canCheck,
                key);
        receiveOtpItems.add(item);
    }

    /**
     * One tick per second. It decrements both counters, shows the remaining code seconds and
     * reposts itself until the code counter reaches zero. Separately, it reopens sending once the
     * resend counter reaches zero. With the defaults 300 and 180, sending reopens on tick 180 and
     * the code expires on tick 300.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            timeoutSeconds--;

            countdownTv.setText("驗證碼倒數：" + countdownSeconds + "秒");

            // 倒數計時結束
            if (countdownSeconds <= 0) {
                // On expiry the input is wiped and locked, verification is disabled, and sending
                // and channel checking reopen.
                setButtonEnabled(sendCodeBtn, true);
                setButtonEnabled(verifyCodeBtn, false);
                canCheck = true;
                codeInput.setText("");
                codeInput.setEnabled(false);
                countdownTv.setVisibility(View.INVISIBLE);
                // Not reposting ends the loop, and removeCallbacks also drops any pending
                // duplicate post.
                uiHandler.removeCallbacks(this);

                if (isSend7017) {
                    // 已送出7017時不顯示驗證碼失效訊息
                    isSend7017 = false;
                } else {
                    showMessage("驗證碼已失效，請重新點選發送驗證碼按鈕");
                }
            } else {
                uiHandler.postDelayed(this, 1000);
            }
            // 可重新發送驗證碼
            if (timeoutSeconds <= 0) {
                setButtonEnabled(sendCodeBtn, true);
                canCheck = true;
            }
        }
    };

    /**
     * Main-looper handler that runs every UI reaction to network callbacks. msg.what selects one
     * branch, and obj carries the alert text, the contact type or the 7014 result. Returning false
     * passes the message on to Handler.handleMessage, which does nothing for a plain Handler.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        private int lastWhat = 99;

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            lastWhat = msg.what;

            if (lastWhat == msgRelogin) {
                SessionUtil.relogin(activity);
            } else if (lastWhat == msgCaStart) {
                // 啟動CA申請流程
                getCaOrderParams();
                // getCaOrderParams fills the field that startCaOrder passes to init, so these two
                // calls must stay in this order.
                startCaOrder();
            } else if (lastWhat == msgAlert) {
                // Generic alert; dismissing it clears the code input.
                DialogUtil.createAlertDialog(getContext(), msg.obj.toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        codeInput.setText("");
                    }
                }, false).show();
            } else if (lastWhat == msgSendOk) {

                // 發送成功後，設定介面狀態並顯示後續驗證提示訊息

                String contactType = "";
                // obj names the channels used, "ALLInclude", "phone" or "email"; with no obj, none
                // of the per-channel confirmations below is shown.
                if (msg.obj != null) {
                    contactType = msg.obj.toString();
                }
                // 控制項設定
                codeInput.setEnabled(true);
                // After a send the code can be typed and verified, while sending and channel
                // changes stay locked until the resend counter expires. Both counters restart from
                // configuration, and the running countdown is removed before a new one is posted,
                // so two loops never tick together.
                setButtonEnabled(verifyCodeBtn, true);
                setButtonEnabled(sendCodeBtn, false);
                canCheck = false;
                // 驗證碼倒數秒數
                countdownSeconds = Integer.parseInt(accInfo.getProperty("OTP_TIME_SECONDS", "300"));
                // 可重新發送前的倒數秒數
                timeoutSeconds = Integer.parseInt(accInfo.getProperty("OTP_TIME_OUT_SECONDS", "180"));
                // 停止尚在進行的倒數計時
                uiHandler.removeCallbacks(countdownRunnable);

                // The template is a flag, a ">" separator and a text. GUID is replaced with the
                // 7015 identifier, and the word seconds with whole minutes of the code timer, so
                // 300 becomes 5. A "Y" flag shows this text; otherwise the confirmation depends on
                // the channels used.
                String unityMsg = accInfo.getProperty("OTP_UNITY_MSG",
                        "N>範例公司憑證申請動態密碼為「GUID」，密碼有效時間為seconds分鐘，請勿將該密碼告知他人，感謝您。");
                unityMsg = unityMsg.replace("GUID", guid).replace("seconds", countdownSeconds / 60 + "");
                String[] unityMsgList = unityMsg.split(">");

                if (unityMsgList[0].equals("Y")) {
                    DialogUtil.createAlertDialog(getContext(), unityMsgList[1], (DialogInterface.OnClickListener) null,
                            false).show();
                } else if (contactType.equals("ALLInclude")) {
                    String message = accInfo.getProperty("OTP_CONTACT_SENDED_MSG", "驗證碼發送完成，請至簡訊或E-mail信箱取得驗證碼");
                    DialogUtil.createAlertDialog(getContext(), message, null, false).show();
                } else if (contactType.equals("phone")) {
                    String message = accInfo.getProperty("OTP_PHONE_SENDED_MSG", "驗證碼發送完成，請至簡訊取得驗證碼。");
                    DialogUtil.createAlertDialog(getContext(), message, null, false).show();
                } else if (contactType.equals("email")) {
                    String message = accInfo.getProperty("OTP_EMAIL_SENDED_MSG", "驗證碼發送完成，請至E-mail信箱取得驗證碼");
                    DialogUtil.createAlertDialog(getContext(), message, null, false).show();
                }

                // 開始倒數計時
                uiHandler.post(countdownRunnable);
                // The countdown posted just above runs its first tick without the one-second
                // delay, so the label first reads one less than the configured seconds.
                countdownTv.setVisibility(View.VISIBLE);
            } else if (lastWhat == msgAlertExit) {
                // Sent when the send limit is exceeded. Dismissing the dialog restarts the app
                // process.
                DialogUtil.createAlertDialog(getContext(), msg.obj.toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        codeInput.setText("");
                        restartApp();
                    }
                }, false).show();
            } else if (lastWhat == msgShowAccounts) {
                // obj is the 7014 ReceiveInfo that requestReceiveInfo stored.
                W7014.ReceiveInfo items = (W7014.ReceiveInfo) msg.obj;
                applyReceiveInfo(items);
            } else if (lastWhat == msgAlertReset) {
                // Used when 7014 fails or times out. Returning the spinner to the placeholder
                // fires onItemSelected with position 0 when the selection changes, and that clears
                // the channel rows.
                DialogUtil.createAlertDialog(getContext(), msg.obj.toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accountSpinner.setSelection(0);
                    }
                }, false).show();
            }

            return false;
        }
    });

    /**
     * Ignored while a progress dialog is showing, so back cannot leave during a pending request.
     * With backBtnReLogin, the configurable text holds the message, confirm label and cancel label
     * separated by commas. Confirm restarts the app, and cancel only closes the dialog.
     */
    private void onBackRequested() {
        if (loadingIndicator.isProgressDialogShowing())
            return;

        // 返回時需重新登入
        if (backBtnReLogin) {
            String messageText = accInfo.getProperty(
                    "OTP_BACK_BTN", "使用本APP需要申請有效憑證,重登,知道了");
            String[] messageTexts = messageText.split(",");

            DialogInterface.OnClickListener btn1Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    restartApp();
                }
            };

            DialogInterface.OnClickListener btn2Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            };

            DialogUtil.createConfirmDialog(getContext(), messageTexts[0],
                    messageTexts[1], btn1Listener, messageTexts[2], btn2Listener).show();
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Resets the rows and contacts before applyReceiveInfo refills them. phone and email become
     * null, which TextUtils.isEmpty treats as empty, and the selected values go back to empty
     * strings.
     */
    private void clearReceiveState() {
        receiveOtpItems = null;
        receiveOtpList = null;
        receiveOtpAdapter = null;
        phone = null;
        email = null;
        selectedPhone = "";
        selectedEmail = "";
    }

    /**
     * Builds the CA parameters once and returns the cached instance on later calls, so later
     * changes to the account info are not picked up. The bridge id is "G:" followed by the broker
     * id and the app id, the same form the telegrams use.
     */
    private CaOrderParams getCaOrderParams() {
        if (caOrderParams != null)
            return caOrderParams;
        String account = accInfo.getBrokerId();
        caOrderParams = new CaOrderParams();
        caOrderParams.brokerId = account;
        caOrderParams.brokerName = accInfo.getBrokerName();
        caOrderParams.bridgeId = "G:" + account
                + AppConfig.getAppId();
        caOrderParams.channel = AppConfig.channel;
        caOrderParams.deviceId = DeviceInfo.deviceId;
        caOrderParams.serialNo = DeviceInfo.serialNo;
        return caOrderParams;
    }

    /**
     * Rebuilds the channel rows from a 7014 result. A null result, sent when the placeholder is
     * selected, leaves both contacts null and yields the two uncheckable rows.
     */
    private void applyReceiveInfo(W7014.ReceiveInfo receiveInfo) {
        clearReceiveState();

        if (receiveInfo == null) {
            buildReceiveOtpList();
            return;
        }

        // Every medium of each enabled group is scanned. A phone entry with a non-empty uri sets
        // phone; any other entry, including a phone entry with an empty uri, overwrites email. The
        // last matching entry of each kind wins.
        for (W7014.OtpMediaInfo otpMediaInfo : receiveInfo.mediaInfoList) {
            if (otpMediaInfo.isEnabled()) {
                for (W7014.MediaUri mediaUri : otpMediaInfo.mediaList) {
                    if (mediaUri.isPhone() && !TextUtils.isEmpty(mediaUri.uri)) {
                        phone = mediaUri.uri;
                    } else {
                        email = mediaUri.uri;
                    }
                }
            }
        }

        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            messageHandler.sendEmptyMessage(msgNoContact);
        }

        // The rows are built here, so the following buildReceiveOtpList skips its own build and
        // only rebinds the adapter and height.
        buildReceiveOptions();
        buildReceiveOtpList();
    }

    /**
     * 載入可用帳號清單
     */
    private List<UserDetailInfo> loadUserDetails() {
        // Refills the shared list in place, so selectedIndex keeps indexing the same object. It
        // keeps the current user's detail entries with broker type "S" or "F", in their original
        // order.
        if (userDetails == null) {
            userDetails = new ArrayList<>();
        }
        userDetails.clear();
        UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
        for (UserDetailInfo detail : userInfo.getDetailList()) {
            String brokerType = detail.getBrokerType();
            if (brokerType.equals("S") || brokerType.equals("F")) {
                userDetails.add(detail);
            }
        }
        return userDetails;
    }

    /**
     * 建立 Spinner 顯示的帳號名稱列表
     */
    private List<String> buildAccountNames() {
        // 更新userDetails
        List<UserDetailInfo> details = loadUserDetails();

        // Row 0 is the placeholder, so account i shows at spinner row i + 1. Each label is a
        // one-character market prefix for "S" or "F", an ideographic space (U+3000) and the
        // account number.
        List<String> spinnerAccounts = new ArrayList<>();
        spinnerAccounts.add("請選擇");
        for (UserDetailInfo detail : details) {
            // 此變數用來判斷是否為證或期
            String brokerStr = detail.getBrokerType();
            if (detail.getBrokerType().equals("S")) {
                brokerStr = "證";
            } else if (detail.getBrokerType().equals("F")) {
                brokerStr = "期";
            }
            spinnerAccounts.add(brokerStr + "\u3000" + detail.getAccountNo());
        }
        return spinnerAccounts;
    }

    /**
     * Creates a TWCA order from the CA config, the current user and caOrderParams, and registers
     * this fragment for onCaEvent. Every request hook returns false except onFinish, which stops
     * the countdown and leaves the screen. Status "100" applies, "102" renews, and any other
     * status creates the order without starting it.
     */
    public void startCaOrder() {
        // 啟動憑證流程
        caOrder = CaOrderFactory.create(ICACallBack.CAType.TWCA)
                .init(TPLibAdapter.getInstance(activity).settings.getCaConfig(),
                        UserGroup.getInstance().getCurrentUser(),
                        caOrderParams)
                .setCallback(this)
                .setRequest(new ICAOrder.CAOrderRequest() {
                    @Override
                    public boolean onTelegram(TPTelegramData tpTelegramData, ICAOrder icaOrder) {
                        return false;
                    }

                    @Override
                    public boolean onStatus(ICAOrder.Status status) {
                        return false;
                    }

                    @Override
                    public void onFinish() {
                        if (uiHandler != null)
                            uiHandler.removeCallbacks(countdownRunnable);
                        activity.onBackPressed();
                    }

                    @Override
                    public boolean onStatusError(ICAOrder.Status status) {
                        return false;
                    }

                    @Override
                    public boolean onStatusMessage(ICAOrder.Status status, String s) {
                        return false;
                    }
                });

        if (caStatus.equals("100")) {
            caOrder.apply();
        } else if (caStatus.equals("102")) {
            caOrder.renew();
        }
    }

    /**
     * 發送 OTP 驗證碼
     * <p>
     * 主要目的：申請或展期憑證前，須透過 OTP 驗證碼驗證身份。
     *
     * @param userInfo 使用者資訊
     * @param detail   使用者細部資訊
     */
    public void sendOtpRequest(UserInfo userInfo, UserDetailInfo detail, String phone, String email) {
        // phone and email here are the selected contact values and shadow the fields; an empty
        // value means that channel is not used. The account's identity and birthday fill all four
        // number and country pairs of the 7015 telegram, and the apply method is sent empty.
        String bridgeId = "G:" + accInfo.getBrokerId() + AppConfig.getAppId();
        String serialno = DeviceInfo.serialNo;
        String channel = AppConfig.channel;

        String applyMethod = "";
        String phoneNo = detail != null ? detail.getIdentity() : "";
        String phoneCountry = detail != null ? detail.getBirthday() : "";
        String emailNo = detail != null ? detail.getIdentity() : "";
        String emailCountry = detail != null ? detail.getBirthday() : "";
        String applyPhoneNo = detail != null ? detail.getIdentity() : "";
        String applyPhoneCountry = detail != null ? detail.getBirthday() : "";
        String applyEmailNo = detail != null ? detail.getIdentity() : "";
        String applyEmail = detail != null ? detail.getBirthday() : "";
        String message = TelegramBuilder.buildW7015(
                userInfo,
                bridgeId,
                serialno,
                channel,
                phone,
                email,
                applyMethod,
                phoneNo,
                phoneCountry,
                emailNo,
                emailCountry,
                applyPhoneNo,
                applyPhoneCountry,
                applyEmailNo,
                applyEmail);
        // Targets the TP server for the current broker. Every callback path dismisses the progress
        // dialog shown by the click handler.
        PublishTelegram.getInstance().send(
                "p",
                "TP_SERVER",
                accInfo.getBrokerId(), message, new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        host.dismissProgressDialog();
                        if (response.isSuccess()) {
                            // Only successful replies count toward the send limit.
                            sendCount++;
                            TelegramDataParser parser = new TelegramDataParser();
                            TPTelegramData tpTelegramData = TelegramDataParser.parse(getContext(), response);
                            // When the reply and the stored server check code are both present and
                            // differ, the stored code is cleared and a relogin is requested
                            // instead of using the reply. If either one is empty, the comparison
                            // is skipped.
                            if (!TextUtils.isEmpty(tpTelegramData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)) {
                                if (!tpTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
                                    accInfo.ServerCHKCODE = "";
                                    messageHandler.sendEmptyMessage(msgRelogin);
                                    return;
                                }
                            }

                            // Kept for the 7017 request and for the confirmation template.
                            guid = tpTelegramData.getOtpGUID;

                            // Both values non-empty gives "ALLInclude"; otherwise the type of the
                            // one present is sent.
                            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(msgSendOk, "ALLInclude"));
                            } else if (TextUtils.isEmpty(phone)) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(msgSendOk, "email"));
                            } else if (TextUtils.isEmpty(email)) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(msgSendOk, "phone"));
                            }
                        } else {
                            // The server text is preferred. A null or empty message falls back to
                            // the fixed send-failure text.
                            String errorMsg = !TextUtils.isEmpty(response.message)
                                    ? response.message
                                    : "驗證碼發送失敗";
                            showMessage(errorMsg);
                        }
                    }

                    @Override
                    public void onClosed() {
                        host.dismissProgressDialog();
                        // Reached when the connection closes without a reply, and reported as a
                        // timeout.
                        showMessage("驗證碼發送逾時");
                    }
                });
    }

    /**
     * 驗證 OTP
     */
    public void verifyOtp(
            UserInfo userInfo,
            UserDetailInfo detail,
            String code) {
        // Builds the 7017 telegram with the same identity and birthday fields as 7015. It adds the
        // typed code, the user's login token and the GUID from the last successful 7015, so before
        // any successful send the GUID is empty.
        String bridgeId = "G:" + accInfo.getBrokerId() + AppConfig.getAppId();
        String serialno = DeviceInfo.serialNo;
        String channel = AppConfig.channel;
        String phoneNo = detail != null ? detail.getIdentity() : "";
        String phoneCountry = detail != null ? detail.getBirthday() : "";
        String emailNo = detail != null ? detail.getIdentity() : "";
        String emailCountry = detail != null ? detail.getBirthday() : "";
        String applyPhoneNo = detail != null ? detail.getIdentity() : "";
        String applyPhoneCountry = detail != null ? detail.getBirthday() : "";
        String applyEmailNo = detail != null ? detail.getIdentity() : "";
        String applyEmail = detail != null ? detail.getBirthday() : "";
        String applyMethod = "";
        String reIssueCert = "";

        String msg = TelegramBuilder.buildW7017(
                userInfo,
                bridgeId,
                serialno,
                channel,
                phoneNo,
                phoneCountry,
                emailNo,
                emailCountry,
                applyPhoneNo,
                applyPhoneCountry,
                applyEmailNo,
                applyEmail,
                applyMethod,
                reIssueCert,
                code,
                userInfo.getLoginToken(),
                guid,
                "");

        PublishTelegram.getInstance().send(
                "p",
                "TP_SERVER",
                accInfo.getBrokerId(), msg, new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        host.dismissProgressDialog();
                        if (response.isSuccess()) {
                            TelegramDataParser parser = new TelegramDataParser();
                            TPTelegramData parserResult = TelegramDataParser.parse(getContext(), response);

                            // Same check-code rule as the 7015 reply: a mismatch clears the stored
                            // code and requests relogin.
                            if (!TextUtils.isEmpty(parserResult.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)) {
                                if (!parserResult.checkCode.equals(accInfo.ServerCHKCODE)) {
                                    accInfo.ServerCHKCODE = "";
                                    messageHandler.sendEmptyMessage(msgRelogin);
                                    return;
                                }
                            }
                            // 7017 otp驗證結果
                            if (parserResult.isOtpVerificationSuccess) {
                                // 開始憑證認證
                                messageHandler.sendEmptyMessage(msgCaStart);
                            } else {
                                // A well-formed reply with a failed verification keeps the
                                // countdown running, so the user can retry within the code
                                // lifetime.
                                showMessage("驗證碼錯誤，請重新輸入");
                            }
                        } else {
                            // A failed reply clears the flag, so expiry can alert again. A null
                            // message falls back to the wrong-code text, while an empty message is
                            // shown as it is.
                            isSend7017 = false;
                            String errorMsg = response.message != null
                                    ? response.message
                                    : "驗證碼錯誤，請重新輸入";
                            showMessage(errorMsg);
                        }
                    }

                    @Override
                    public void onClosed() {
                        host.dismissProgressDialog();
                        // A timeout also clears the flag, so the expiry alert is not skipped
                        // afterwards.
                        isSend7017 = false;
                        showMessage("驗證碼驗證逾時");
                    }
                });
    }

    /**
     * Answers CA order events. For the date-input request it takes the order passed in arg, fills
     * inputValue, and continues with renew when orderType is 3 or submit otherwise, returning
     * true. After a successful registration, it refreshes the hosting context's trade manager only
     * when the registered user is the group's first user.
     */
    @Override
    public boolean onCaEvent(ICAOrder.Status status, Object arg, Bundle bundle) {
        if (ICAOrder.Status.showCaDateInputDialog == status) {
            if (arg != null) {
                caOrder = (CaOrderProcess) arg;
                caOrder.inputValue = "1234";
                // 3 為展期
                if (caOrder.orderType == 3) {
                    caOrder.renew();
                } else {
                    caOrder.submit();
                }
            }
            return true;
        } else if (ICAOrder.Status.caRegSuccess == status) {
            if (((CaOrderProcess) arg).userInfo.getId().equals(UserGroup.getInstance().getUser(0).getId())) {
                ((CustomListPicker) requireContext()).getTradeManager().refresh();
            }
        }
        return false;
    }

    /**
     * A fresh start reads the status, contacts and back mode from the arguments. A recreation
     * reads the saved flags, counters, GUID and rows instead, leaving phone and email at their
     * empty defaults. The handler, account info and cache are set up in both cases.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment回復時由savedInstanceState取值
        if (savedInstanceState == null) {
            // 憑證申請狀態碼
            caStatus = arguments.getString("CaStatus");
            phone = arguments.getString("phone");
            email = arguments.getString("email");
            backBtnReLogin = arguments.getBoolean("backBtnReLogin");
        } else {
            // 憑證申請狀態碼
            caStatus = savedInstanceState.getString("CaStatus");
            isRestored = true;
            // Non-null rows make buildReceiveOtpList reuse them instead of rebuilding.
            receiveOtpItems = savedInstanceState.getParcelableArrayList("receiveInfo");
            canCheck = savedInstanceState.getBoolean("canChecked");
            // 恢復控制項
            sendBtnEnabled = savedInstanceState.getBoolean("sendCode_btn_isEnabled");
            verifyBtnEnabled = savedInstanceState.getBoolean("verificationCode_btn_isEnabled");
            codeInputEnabled = savedInstanceState.getBoolean("codeInput_isEnabled");
            isSendCode = savedInstanceState.getBoolean("isSendCode");
            sendCount = savedInstanceState.getInt("w7015SendNum");
            guid = savedInstanceState.getString("GUID7015");
            // OTP 發送倒數
            countdownSeconds = savedInstanceState.getInt("seconds");
            timeoutSeconds = savedInstanceState.getInt("timeOutSeconds");
            countdownVisibility = savedInstanceState.getInt("countdownTimer_isVisibility");
            isSend7017 = savedInstanceState.getBoolean("isSend7017");
            backBtnReLogin = savedInstanceState.getBoolean("backBtnReLogin");
        }

        // new Handler() binds to the looper of the thread running onCreate, which is where
        // countdownRunnable touches views.
        uiHandler = new Handler();
        accInfo = ACCInfo.getInstance();
        if (receiveInfoCache == null) {
            receiveInfoCache = new HashMap<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and a custom action bar, then wires the views in a fixed order.
        // bindViews runs before loadTexts and the listeners that use the views. The spinner is
        // filled after buildAccountNames refills userDetails. The channel list comes after that,
        // and restoreState runs last.
        rootView = (View) inflater.inflate(R.layout.otp_auth_layout, container,
                false);

        ActionBar aBar = getSupportActionBar();
        actionBarView = (View) inflater.inflate(R.layout.tbb_actionbar_normal, container,
                false);
        aBar.setDisplayShowCustomEnabled(true);
        aBar.setDisplayShowHomeEnabled(false);
        aBar.setBackgroundDrawable(null);
        aBar.setCustomView(actionBarView);

        // Needs actionBarView, inflated just above, and caStatus from onCreate.
        updateTitle();

        Button btnRight = actionBarView.findViewWithTag("BtnRight");
        btnRight.setVisibility(View.INVISIBLE);

        View btnLeft = actionBarView.findViewWithTag("BtnLeft");
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackRequested();
            }
        });

        loadingIndicator.setBackKeyEnabled(false);

        bindViews();

        loadTexts();

        bindClickListeners();

        List<String> spinnerAccounts = buildAccountNames();

        accountSpinner.setBackgroundResource(R.drawable.bg_spinner_with_round_coner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                requireActivity(),
                R.layout.otp_auth_account_non_selector_textview,
                spinnerAccounts
        );
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(adapter);

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both buttons are disabled on every selection change. Sending returns when a row
                // is checked, and verify returns after a successful send.
                sendCodeBtn.setEnabled(false);
                verifyCodeBtn.setEnabled(false);

                if (position == 0) { // 若選「請選擇」
                    // -1 marks the placeholder. applyReceiveInfo(null) leaves only the uncheckable
                    // rows.
                    selectedIndex = -1;
                    applyReceiveInfo(null);

                    // 更新[發送驗證碼]狀態
                    updateSendButtonState();
                    return;
                }

                // 使用者選取的帳號
                int userSelectedIndex = position - 1;
                // Position 1 maps to userDetails index 0, because row 0 is the placeholder.
                final UserDetailInfo detail = userDetails.get(userSelectedIndex);
                final String tradeNo = detail.getTradeNo();
                // 暫存使用者選取的帳號索引
                selectedIndex = userSelectedIndex;

                // 檢查是否已有此帳號的接收資訊
                W7014.ReceiveInfo cache = receiveInfoCache.get(tradeNo);
                // A cache miss queries 7014, whose reply arrives later through msgShowAccounts. A
                // hit applies the stored info at once.
                if (cache == null) {
                    // 呼叫 7014
                    UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
                    requestReceiveInfo(userInfo, detail);

                } else {
                    applyReceiveInfo(cache);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 初始化資料
        buildReceiveOtpList();

        // Runs after the channel list exists, because restoreState reapplies states on views that
        // are already built.
        if (isRestored) {
            restoreState();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so that no tick touches views after the fragment is gone.
        if (uiHandler != null) {
            uiHandler.removeCallbacks(countdownRunnable);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is consumed and routed to onBackRequested. Other
        // keys, and the back key's up event, go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                onBackRequested();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回 Fragment 時更新接收方式清單
     */
    @Override
    public void onResume() {
        // Refreshes the rows while they can still be checked. receiveOtpAdapter is created in
        // onCreateView, which precedes onResume.
        if (canCheck) {
            receiveOtpAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 預防旋轉螢幕
        outState.putParcelableArrayList("receiveInfo", receiveOtpItems);
        outState.putBoolean("canChecked", canCheck);
        outState.putBoolean("sendCode_btn_isEnabled", sendCodeBtn.isEnabled());
        outState.putBoolean("verificationCode_btn_isEnabled", verifyCodeBtn.isEnabled());
        outState.putBoolean("codeInput_isEnabled", codeInput.isEnabled());
        outState.putBoolean("isSendCode", isSendCode);
        outState.putBoolean("isSend7017", isSend7017);
        outState.putBoolean("backBtnReLogin", backBtnReLogin);
        // OTP
        outState.putString("GUID7015", guid);
        outState.putString("CaStatus", caStatus);
        outState.putInt("w7015SendNum", sendCount);
        outState.putInt("seconds", countdownSeconds);
        outState.putInt("timeOutSeconds", timeoutSeconds);
        outState.putInt("countdownTimer_isVisibility", countdownTv.getVisibility());

        super.onSaveInstanceState(outState);
    }

    /**
     * Emulates leaving the app and invoking the app process again
     * Runs in separate thread
     */
    public void restartApp() {
        // On a new thread, starts the permissions activity as a new task and then kills the
        // current process, so the app comes back up from that activity with fresh state.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Intent mainIntent = new Intent(activity, PermissionsActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).start();
    }

    /**
     * 透過電文取得該帳號的OTP接收資訊
     */
    public void requestReceiveInfo(UserInfo userInfo, UserDetailInfo detail) {
        // Builds a 7014 query from the account's identity, birthday and broker type, with the
        // account and query fields empty. It shows progress before sending, and every callback
        // dismisses it.
        String bridgeId = "G:" + accInfo.getBrokerId() + AppConfig.getAppId();
        String serialno = DeviceInfo.serialNo;
        String channel = AppConfig.channel;
        String account = "";
        String identity = detail.getIdentity();
        String birthday = detail.getBirthday();
        String brokerType = detail.getBrokerType();
        String queryObtained = "";
        String msg = TelegramBuilder.buildW7014(userInfo, bridgeId, serialno, channel, account, identity, birthday, brokerType,
                queryObtained);

        loadingIndicator.showProgressDialog();

        PublishTelegram.getInstance().send(
                "p",
                "TP_SERVER", accInfo.getBrokerId(), msg, new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        host.dismissProgressDialog();
                        if (response.isSuccess()) { // 成功
                            TelegramDataParser parser = new TelegramDataParser();
                            TPTelegramData tpTelegramData = TelegramDataParser.parse(getContext(), response);
                            // The parsed payload is treated as a W7014.ReceiveInfo. Its checkCode
                            // decides whether the comparison runs, while the comparison itself
                            // uses the telegram's checkCode. A mismatch calls relogin directly
                            // instead of going through messageHandler.
                            W7014.ReceiveInfo receiveInfo = (W7014.ReceiveInfo) tpTelegramData.tp;
                            if (!TextUtils.isEmpty(receiveInfo.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)) {
                                if (!tpTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
                                    accInfo.ServerCHKCODE = "";
                                    SessionUtil.relogin(getContext());
                                    return;
                                }
                            }

                            // 保存接收資訊並交由 messageHandler 更新畫面
                            OtpAuthFragment.this.receiveInfo = receiveInfo;
                            // The result is kept in receiveInfo and handed to messageHandler,
                            // whose msgShowAccounts branch rebuilds the rows on the main looper.
                            messageHandler.sendMessage(messageHandler.obtainMessage(msgShowAccounts, OtpAuthFragment.this.receiveInfo));

                        } else { // fail
                            // Failure and timeout both send msgAlertReset, whose dialog returns
                            // the spinner to the placeholder. The failure text prefers the server
                            // message and otherwise uses the configured default.
                            messageHandler.sendMessage(
                                    messageHandler.obtainMessage(msgAlertReset, response.message != null ?
                                            response.message : ACCInfo.getInstance().getProperty("OTP_GET_LIST_FAIL", "取得 接收方式資訊 失敗")));
                        }
                    }

                    @Override
                    public void onClosed() {
                        host.dismissProgressDialog();
                        messageHandler.sendMessage(messageHandler.obtainMessage(msgAlertReset, "查詢基本資料逾時"));
                    }
                });
    }
}
