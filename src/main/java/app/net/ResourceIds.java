/*
 * Int constants for resource lookups: the first two are copied from R.drawable when the class
 * loads, while the rest are fixed integer literals that do not follow later changes to the
 * generated R class.
 */
package app.net;

import com.dralavia.R;

public final class ResourceIds {
    public static final int active_message_guide_view_1 = R.drawable.active_message_guide_view_1;
    public static final int active_message_guide_view_2 = R.drawable.active_message_guide_view_2;
    public static final int app_name = 2131689532;
    public static final int prod_id = 2131689971;
    public static final int so_name = 2131690001;
    public static final int so_ver = 2131690005;
    public static final int status_bar_notification_info_overflow = 2131690006;
    public static final int test_ipb_ip = 2131690045;
    public static final int test_osf_push_ip = 2131690046;
    public static final int test_osf_query_ip = 2131690047;
    public static final int test_tp_ip = 2131690048;
    public static final int test_tw_push_ip = 2131690049;
    public static final int test_tw_query_ip = 2131690050;
}
