/*
 * Shows a broker list capped at five rows on top of the inherited buy/sell screen, with a see-more
 * footer. onCreateView lets the parent build the view, then attaches a BrokerAdapter and a footer
 * whose click notifies the grandparent fragment and then dispatches a function event carrying the
 * stock id, stock item and the fun_id read from the arguments. showSummary puts the dealer data's
 * date into the summary text.
 */
package app.brokerage;

import android.content.Context;
import app.util.ScreenUtil;
import app.util.DeviceUtil;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

public class BrokerFragment extends BrokerageBuySellFragment {
    private String funId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fun_id is kept for the footer click, which passes it on inside the event's Config
        // bundle; it is null if the arguments lack the key.
        funId = arguments.getString("fun_id");

        // rootView is read only after the parent's onCreateView has run.
        super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
        dealerAdapter = new BrokerAdapter();
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = layoutInflater.inflate(LayoutIds.diagram_footer, null, false);

        footerView.setOnClickListener(moreClickListener);

        // The footer is restyled: one text is hidden, and the hint text fills the width at 32
        // scaled pixels high, centred, showing the SEE_MORE message at 12 scaled pixels.
        footerView.findViewById(IdRes.notification_patent_text).setVisibility(View.GONE);

        TextView messageTextView = (TextView)footerView.findViewById(IdRes.hint_message);
        messageTextView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        messageTextView.getLayoutParams().height = (int) ScreenUtil.scaleSize(activity, 32);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setTextColor(0xFF848F93);
        messageTextView.setText(DeviceUtil.getMessageProperties(activity).getProperty("SEE_MORE"));
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.scaleSize(activity, 12));
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        listView.addFooterView(footerView);

        listView.setAdapter(dealerAdapter);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        return rootView;
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The grandparent fragment is notified with request code 1002 before the event is
            // sent.
            BrokerFragment.this.getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
            Bundle catchData = new Bundle();
            catchData.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
            catchData.putString("FunctionType", "EventManager");
            Bundle bundle = new Bundle();
            bundle.putString("stkID", stockId);
            bundle.putParcelable("stkItem", stockItem);
            bundle.putBoolean("isSeeMore", true);
            bundle.putBoolean("NewStockDetail", false);
            bundle.putBoolean("back", true);
            bundle.putString("fun_id", funId);
            catchData.putBundle("Config", bundle);
            // The event type and handler go in the outer bundle, and the screen's parameters go
            // nested under Config.
            loadingIndicator.doFunctionEvent(catchData);
        }
    };

    @Override
    public void showSummary(NativeSpNewDealer data) {
        summaryText.setText(data.date);
        summaryText.setGravity(Gravity.RIGHT);
    }

    private class BrokerAdapter extends DealerListAdapter {
        @Override
        public int getCount() {
            int count = 0;
            // The list is cut to five rows: with 8 items getCount returns 5, while with 3 items or
            // a null list the parent's count is used.
            if (items != null && items.size() > 5) count = 5;
            else count = super.getCount();
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View v = super.getView(position, convertView, viewGroup);
            // Each row is a sixth of the list's current height, so a 600 px list gives 100 px
            // rows.
            v.getLayoutParams().height = listView.getHeight() / 6;
            return v;
        }
    }
}
