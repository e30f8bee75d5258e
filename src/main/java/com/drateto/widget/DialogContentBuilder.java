/*
 * Builds the content view for a popup dialog and shows its title and trade buttons depending on a
 * flag and a code string. The constructor stores the code, then inflates a TitlePopupContent,
 * whose updateVisibility reads that code through the outer instance. getContent and build both
 * return the same PopupContent.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogContentBuilder {
    String code;
    Context context;
    PopupContent content;

    /**
     * code is assigned before createContent runs, because the inner content reads it when
     * updateVisibility is called from there.
     */
    public DialogContentBuilder(Context context, String code, boolean isNihonActive) {
        this.code = code;
        this.context = context;
        createContent(isNihonActive);
    }

    private void createContent(boolean isNihonActive) {
         content = new TitlePopupContent(context);
        // With the flag false, the inflated layout keeps whatever visibility its XML gives the
        // title and the buttons.
        if (isNihonActive)
            content.updateVisibility(isNihonActive);
    }

    public PopupContent getContent() {
        return this.content;
    }

    /** The content, under the name the warrant dialog asks for it. */
    public PopupContent build() {
        return getContent();
    }

    public interface PopupContent {
        void updateVisibility(boolean isNihonActive);

        View getView();
    }

    /**
     * As an inner class, each instance reads the outer builder's code field, so it exists only
     * through a builder.
     */
    class TitlePopupContent implements PopupContent {
        Context context;
        View view;

        private TextView titleText;
        private Button buyButton, sellButton;

        public TitlePopupContent(Context context) {
            this.context = context;
            view = LayoutInflater.from(context).inflate(LayoutIds.pop_window_dialog, null);

            titleText = (TextView) view.findViewById(IdRes.title_text);
            buyButton = (Button) view.findViewById(IdRes.title_button_buy);
            sellButton = (Button) view.findViewById(IdRes.title_button_sell);
        }

        @Override
        public void updateVisibility(boolean isNihonActive) {
            // Passing false changes nothing, so it never hides views that an earlier call made
            // visible.
            if (isNihonActive) {

                // A null, empty or whitespace-only code leaves every view as it was.
                if (code != null && !code.trim().equals("")) {
                    titleText.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.VISIBLE);
                    sellButton.setVisibility(View.VISIBLE);

                    // These are substring matches anywhere in the code, so "A01" or "1020" reveal
                    // buttons 03 and 04, while "105" does not.
                    if (code.indexOf("01") > -1 || code.indexOf("02") > -1 || code.indexOf("06") > -1) {
                        ((Button) view.findViewById(IdRes.button03)).setVisibility(View.VISIBLE);
                        ((Button) view.findViewById(IdRes.button04)).setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        @Override
        public View getView() {
            return view;
        }
    }
}
