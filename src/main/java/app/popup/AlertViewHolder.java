/*
 * Lays out and fills one row of an alert list. The constructor sizes the delete icon and the
 * message and date labels from the screen width and integer dimension resources, then attaches two
 * click targets. bind copies the row's position and item code from a Bundle into fields and writes
 * the message and a type-name-plus-time line. The two click listeners read those fields, so each
 * click reports whatever the latest bind stored and forwards it to the AlertListener given at
 * construction.
 */
package app.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drateto.function.IdRes;
import com.drateto.function.DimenIds2;
import com.drateto.widget.DratetoTextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.ui.AlertHelper;
import app.util.DisplayUtil;

public class AlertViewHolder extends ViewHolder {
    Activity activity;
    DratetoTextView statusView;
    DratetoTextView dateView;
    /**
     * A quarter of the screen width, truncated to int; each label gets 2.75 quarters, e.g. a 1080
     * px screen gives 270 and labels 742 px wide.
     */
    private int quarterWidth;
    private int childPosition;
    private String itemCode;
    private AlertListener listener;
    /**
     * ARGB colors: the orange-red one is used for the message label, the gray one for the date
     * label.
     */
    private int redColor = 0xffff6c00, grayColor = 0xffa3aeb2;

    public AlertViewHolder(View itemView, Activity activity, AlertListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;

        quarterWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0f);

        statusView = (DratetoTextView) itemView.findViewById(IdRes.text_alert_status);
        dateView = (DratetoTextView) itemView.findViewById(IdRes.text_alert_date);
        RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams)itemView
                .findViewById(IdRes.ic_alert_delete).getLayoutParams();
        // The integer resource is read as a dp count and converted to pixels; width and height use
        // the same resource, so the icon stays square.
        imgLp.width =(int)DisplayUtil.dpToPx(activity, activity.getResources().getInteger(DimenIds2.list_Alert_Pic_size));
        imgLp.height = (int)DisplayUtil.dpToPx(activity, activity.getResources().getInteger(DimenIds2.list_Alert_Pic_size));
        itemView.findViewById(IdRes.ic_alert_delete).setLayoutParams(imgLp);

        //status view
        statusView.setGravity(Gravity.LEFT);
        statusView.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(DimenIds2.list_font_size)));
        statusView.setTextColor(redColor);
        // The cast needs the label's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) statusView.getLayoutParams();
        lp1.width = (int) (quarterWidth*2.75);
        lp1.height = (int)DisplayUtil.dpToPx(activity, activity.getResources().getInteger(DimenIds2.list_data_height2));
        statusView.setLayoutParams(lp1);
        //date view
        dateView.setGravity(Gravity.LEFT);
        dateView.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(DimenIds2.system_setting_custom_hint_text_size)));
        dateView.setTextColor(grayColor);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) dateView.getLayoutParams();
        lp2.width = (int) (quarterWidth*2.75);
        lp2.height = (int)DisplayUtil.dpToPx(activity, activity.getResources().getInteger(DimenIds2.list_data_height2));
        dateView.setLayoutParams(lp2);

        // The row spans the full screen width and has the same list_data_height2 height as each
        // label.
        itemView.setLayoutParams(new AbsListView.LayoutParams((int) DisplayUtil
                .getScreenWidth(activity), (int) DisplayUtil.dpToPx(activity,
                activity.getResources().getInteger(DimenIds2.list_data_height2))));

        // Stores this holder on the row view, so code that has only the view can get the holder
        // back.
        itemView.setTag(this);
        itemView
            .findViewById(IdRes.alert_name_layout)
            .setBackgroundResource(
                    android.R.drawable.list_selector_background);
        // Field initializers run before the constructor body, so both listener fields are already
        // set when they are attached here.
        itemView.findViewById(IdRes.alert_name_layout).setOnClickListener(
            nameClickListener);
        itemView.findViewById(IdRes.text_alert).setOnClickListener(
                statusClickListener);

    }

    /**
     * Missing keys give 0 for childPosition and null for strings, and a null string is formatted
     * as "null". The date line is the mail-center name for TYPE followed by month/day
     * hour:minute:second.
     */
    public void bind(Bundle data){
        childPosition = data.getInt("childPosition");
        itemCode = data.getString("ITEM_CODE");
        // UI label binding
        statusView.setText(String.format("%s", data.getString("MESSAGE")));
        dateView.setText(String.format("%s %s/%s %s:%s:%s",AlertHelper.getMailCenterName(activity, data
                        .getString("TYPE")),data.getString("MONTH"), data.getString("DAY"), data.getString("HOUR"), data.getString("MINUTE"), data.getString("SECOND")));
        statusView.invalidate();
        dateView.invalidate();
    }

    View.OnClickListener nameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reports the values stored by the latest bind, so a recycled holder reports its
            // current row.
            listener.onNameClick(childPosition, itemCode);
        }
    };
    // listener for status click callback
    View.OnClickListener statusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            listener.onStatusClick(childPosition, itemCode);
        }
    };

    /**
     * Receives the row position and item code stored by bind when the name area or the status area
     * is tapped.
     */
    public interface AlertListener {
        void onNameClick(int childPosition, String itemCode);

        void onStatusClick(int childPosition, String itemCode);
    }
}
