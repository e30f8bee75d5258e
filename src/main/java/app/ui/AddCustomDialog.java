/*
 * Shows a dialog where the user types or speaks a stock code or name, checks it, sends a search
 * request and reports matches through a ResultCallback. The entry points store the callback and
 * call buildDialog, which saves the activity and edit field in static fields that submitQuery and
 * the handler also read, so only one dialog's state is held at a time. Confirm checks the text
 * against configured rules and calls submitQuery, which sends the search and routes network
 * outcomes to mHandler as message codes. The callback gets onSubmit before a request and onFinish
 * on every outcome that follows it.
 */
package app.ui;


import app.net.ByteCodec;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;
import network.QueryResult;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.StyledDialog;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.callback.ActivityResultCallback;
import charge.ChargeManager;
import app.customlist.CustomListStore;
import dialog.DialogUtil;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import theme.ThemeColors2;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

public class AddCustomDialog {
  //下載股票代號資料回的Handler
  private static Handler mHandler = new Handler(new Handler.Callback() {

    // Dispatches on msg.what: 0 finishes and toasts msg.obj as text (empty when null), 1 finishes
    // and shows a no-match alert, 2 focuses the edit field and opens the soft keyboard, and 17
    // writes the first speech match into the field; any other code returns false so the message is
    // not consumed.
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
      case 0:
        if (callback != null)
          callback.onFinish();
        ToastUtil.show(mActivity, msg.obj != null ? msg.obj.toString() : "");
        return true;
      case 1:
        if (callback != null)
          callback.onFinish();

        DialogUtil.createAlertDialog(mActivity, android.R.drawable.ic_dialog_alert,
            ConfigLoader.getMessages(mActivity).getProperty("MSG_NOTIFICATION", ""),
            ConfigLoader.getMessages(mActivity).getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
            ConfigLoader.getMessages(mActivity).getProperty("CLOSE", "關閉"), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }, false).show();
        return true;
      case 2:
        // With no edit field built yet there is nothing to focus, so the keyboard is toggled
        // instead.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null) {
          editText.requestFocus();
          imm.showSoftInput(editText, 0);
        } else {
          imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return true;
      case 17:
        if (msg.obj != null) {
          // The activity-result listener posts the recognizer's result list here, and its first
          // entry fills the field.
          ArrayList<String> matches = (ArrayList<String>) msg.obj;
          editText.setText(matches.get(0));
        } else {
          ToastUtil.show(mActivity, ConfigLoader.getMessages(mActivity).getProperty("SPEECH_TO_TEXT_ERROR"));
        }
        return true;
      }
      return false;
    }
  });
  /**
   * Set by buildDialog and replaced each time a dialog is built; the handler uses it for toasts,
   * alerts and the input service.
   */
  private static Activity mActivity;

  private static QueryResult stockResult;

  /**
   * Points at the edit field of the most recently built dialog, which the handler, confirm and
   * submitQuery all read.
   */
  private static DratetoEditText editText;

  /**
   * Stored by showWithScale before each dialog is built, so a later call replaces the listener for
   * any request still pending.
   */
  private static ResultCallback callback;

  /**
   * Allows one or more ASCII digits or letters, CJK characters from U+4E00 to U+9FA5, and the
   * symbols asterisk, dot and hyphen.
   */
  private static final Pattern namePattern = Pattern.compile("[0-9a-zA-Z\\u4e00-\\u9fa5\\*\\.\\-]+");
  
  /**
   * Rejects empty input, input whose estimated byte length exceeds 18, and input outside
   * namePattern, with a toast for the last two. The estimate adds the number of bytes in each
   * character's value, ignoring leading zero bytes, so an ASCII digit counts 1 and U+4E00 counts
   * 2: nine such characters give 18 and pass, ten give 20, which fails and clears the field.
   */
  private static boolean isValidInput(Activity activity, DratetoEditText editText, String number) {
    if (TextUtils.isEmpty(number))
      return false;

    int count = 0;
    for (int i = 0; i < number.length(); i++) {
      int byteValue = Character.codePointAt(number, i);
      while (byteValue > 0) {
        byteValue = byteValue >> 8;
        ++count;
      }
    }

    if (count > 18) {
      ToastUtil.show(activity, "輸入長度過長請重新輸入!");
      editText.setText("");
      return false;
    }
    
    if (!namePattern.matcher(number).matches()) {
      ToastUtil.show(activity, "商品名稱僅可輸入英數中文及符號 . - *");
      return false;
    }
    
    return true;
  }

  /**
   * Caller hooks: onSubmit before a search is sent, onResult with the matching items on success,
   * and onFinish when the search ends in any way.
   */
  public interface ResultCallback {
    public void onSubmit();

    public void onResult(ArrayList<STKItem> result);

    public void onFinish();
  }

  public static void showFullWidth(Activity activity, ResultCallback callback) {
    showWithScale(activity, callback, 1f);
  }

  public static void show(Activity activity, ResultCallback callback) {
    showFullWidth(activity, callback);
  }

  
  /**
   * scale is the fraction of screen width used for the title text, for example 0.8 on a 1080 px
   * wide screen gives 864 px; submitQuery reuses it when rebuilding the dialog.
   */
  public static void showWithScale(Activity activity, ResultCallback callback, float scale) {
    AddCustomDialog.callback = callback;
    buildDialog(activity, scale);
  }
  private static void buildDialog(Activity activity, final float scale) {

    mActivity = activity;

    final View layout = mActivity.getLayoutInflater().inflate(LayoutIds.add_custom_dialog, null);
    final TextView titleView = (TextView) layout.findViewById(IdRes.add_custom_dialog_content_title);
    layout.getWidth();

    // The hint is passed with a width of screen width times scale, a scaled size of 16 and white
    // color.
    DisplayUtil.fitText(titleView, ConfigLoader.getProperties(activity).getProperty("ADD_CUSTOM_EDITTEXT_HINT", "請輸入欲查詢的股票代號或名稱:"),
        (int) (DisplayUtil.getScreenWidth(activity) * scale), DisplayUtil.getScaledSize(activity, 16), Color.WHITE);

    editText = (DratetoEditText) layout.findViewById(IdRes.add_custom_dialog_content_edit_text);

    editText.setTextColor(SkinUtility.getSkinValue(ThemeColors2.editTextColors));

    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      // Undoes the error state set by confirm: as soon as the user edits, the error label hides
      // and the normal text color returns.
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (layout.findViewById(IdRes.error_text).getVisibility() == View.VISIBLE) {
          layout.findViewById(IdRes.error_text).setVisibility(View.GONE);
          editText.setTextColor(SkinUtility.getSkinValue(ThemeColors2.editTextColors));
        }
      }
    });
    // Voice input is set up only when the feature keyed by ChargeManager.getChargeCode() is
    // enabled. Otherwise the field uses 16 dip text.
    if (ConfigLoader.isSpeechSupported(activity, ChargeManager.getChargeCode())) {

      // Request code 1 matches the one passed to startActivityForResult below; a successful result
      // is posted as message 17 so the handler fills the field, and a cancel or missing data shows
      // the speech error toast.
      BaseActivity.setActivityResultListener(new ActivityResultCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

          if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
              ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
              Message msg = Message.obtain();
              msg.what = 17;
              msg.obj = result;
              mHandler.sendMessage(msg);
            } else {
              ToastUtil.show(activity, ConfigLoader.getMessages(activity).getProperty("SPEECH_TO_TEXT_ERROR"));
            }
          }
        }
      });
      final ImageButton buttonV = (ImageButton) layout.findViewById(IdRes.voice);
      // The voice button is forced to a 35-unit scaled square with center-cropped image.
      buttonV.getLayoutParams().width = (int) DisplayUtil.getScaledSize(activity, 35);
      buttonV.getLayoutParams().height = (int) DisplayUtil.getScaledSize(activity, 35);
      buttonV.setScaleType(ImageView.ScaleType.CENTER_CROP);
      buttonV.setBackgroundResource(SkinUtility.getSkinValue(ThemeColors2.voiceButtonBackgrounds));

      buttonV.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
          intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
          try {
            activity.startActivityForResult(intent, 1);
            // The field is cleared only after the recognizer starts, so when no recognizer exists
            // the typed text stays.
            editText.setText("");
          }
          catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, ConfigLoader.getMessages(activity).getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
          }
        }
      });

      buttonV.setVisibility(View.VISIBLE);

      editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      editText.setPrivateImeOptions("nm");
    }
    else {
      editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }

    StyledDialog dialog = DialogUtil.createViewDialog(activity, -999,
        ConfigLoader.getMessages(activity).getProperty("ADD_CUSTOM_LIST_TITLE", "加入自選"), layout,
        ConfigLoader.getMessages(activity).getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Three outcomes: empty text shows a toast and keeps the dialog; text failing the
            // configured KEY_IN_RULE5 byte limit and INPUT_RULE5 pattern turns red and shows the
            // error label; otherwise the query is sent and the dialog dismissed.
            if (TextUtils.isEmpty(AddCustomDialog.editText.getText())) {
              ToastUtil.show(activity, ConfigLoader.getMessages(activity).getProperty("ADD_CUSTOM_TOAST_MESSAGE", ""));
              
            } else if (!InputValidator.matchesRule(editText.getText().toString() , ConfigLoader.getConfig(activity)
                .getProperty("KEY_IN_RULE5"), ConfigLoader.getConfig(activity)
                .getProperty("INPUT_RULE5"))) {
              editText.setTextColor(SkinUtility.getSkinValue(ThemeColors2.errorTextColors));
              layout.findViewById(IdRes.error_text).setVisibility(View.VISIBLE);
              return;
            }else {
              submitQuery(activity, scale);
              dialog.dismiss();
            }
          }
        }, ConfigLoader.getMessages(activity).getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Hides the keyboard before dismissing so it does not stay open over the activity.
            AlertHelper.hideKeyboard(mActivity, editText);
            dialog.dismiss();
          }
        }, false);

    // Confirm decides about dismissal itself, so invalid input leaves the dialog open for
    // correction.
    dialog.setDismissOnConfirm(false);
    dialog.show();
    // Message 2 focuses the new field and opens the keyboard once the dialog is shown.
    mHandler.sendEmptyMessage(2);
  }

  /**
   * Sends a stock search for the field's text. Empty text only shows a toast; otherwise the
   * callback gets onSubmit, CHS input is checked by isValidInput, and the search is built with the
   * app's gid.
   */
  protected static void submitQuery(final Activity activity, float scale) {
    AlertHelper.hideKeyboard(mActivity, editText);
    if (editText.getText().toString().length() != 0) {

      if (callback != null)
        callback.onSubmit();

      String number = editText.getText().toString();
      String gid = AppConfig.getGid();

      if (AppConfig.getLanguage().equals("CHS"))
        if (!isValidInput(activity, editText, number)) {
          if (callback != null)
            callback.onFinish();

          // Invalid CHS input rebuilds a fresh dialog with the same scale, replacing the static
          // activity and field, so the user can retype.
          buildDialog(activity, scale);
          return;
        }

      int requestId = PublishTelegram.getInstance().send(
          "S",
          RequestBuilder.getInstance().buildSearch(number, "0123I", 0,
              gid),
          new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
              // A search counts as successful only when both code and subCode are 0.
              if (response.code == 0 && response.subCode == 0) {
                stockResult = new QueryResult();
                stockResult = ParserTelegram.parseSearch(ConfigLoader.readString(response.data));
                if (stockResult.count > 0) {

                  if (callback != null) {
                    // onFinish runs before onResult, and results reach the caller only when a
                    // callback is set.
                    callback.onFinish();

                    ((IFunction) activity).getCustomListStore().sortItems(CustomListStore.stockItems);

                    callback.onResult(stockResult.items);
                  }

                } else {
                  // Zero matches lead to the no-match alert through message 1.
                  mHandler.sendEmptyMessage(1);
                }
              } else {
                // The server's error text is toasted through message 0, which also calls onFinish.
                mHandler.obtainMessage(0, response.message).sendToTarget();
              }
            }

            @Override
            public void onClosed() {
              Message msg = Message.obtain();
              msg.what = 0;
              msg.obj = ConfigLoader.getMessages(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "");
              mHandler.sendMessage(msg);
            }
          });
      // A negative id means the request was not sent; the toast text comes from
      // AlertHelper.getErrorMessage.
      if (requestId < 0) {
        if (callback != null)
          callback.onFinish();
        ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, requestId));
      }

    } else {
      ToastUtil.show(activity, ConfigLoader.getMessages(activity).getProperty("ADD_CUSTOM_TOAST_MESSAGE", ""));
    }
  }

}
