package app.otp;

import com.drateto.variable.object.IFunction;

/** The host activity as the OTP screen casts it: it hands out the host that refreshes the trade screens. */
public interface CustomListPicker {
    IFunction getTradeManager();
}
