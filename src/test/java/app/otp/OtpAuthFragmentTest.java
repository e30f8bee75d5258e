package app.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.function.FunctionTestHost;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.NetworkManager;

/** The OTP screen against the replacement trade server: the account's media (W7014), the code sent (W7015) and checked (W7017), the certificate applied for (CAAPPLY). */
@RunWith(RobolectricTestRunner.class)
public class OtpAuthFragmentTest {
    private static Process server;
    private static int port;
    /** The codes the server sends in place of a text message: "otp GUID CODE". */
    private static final BlockingQueue<String> codes = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/quoteserver/QuoteServer.java", "0", "stubs/quoteserver/quotes.txt")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = out.readLine();
        assertTrue(line, line != null && line.startsWith("listening on "));
        port = Integer.parseInt(line.substring("listening on ".length()).trim());
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = out.readLine()) != null; ) if (l.startsWith("otp ")) codes.add(l.split(" ")[2]);
            } catch (java.io.IOException e) {
                // the server is gone
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopServer() {
        // signed out: the trade session (ActionHub.session) reads the sign-in's token
        ACCInfo.getInstance().setLoginToken("");
        UserGroup.reset();
        AppConfig.userId = null;
        // the trade server, and the quote servers the main activity reached for at its start
        for (String name : new String[] {"p", "S", "P"}) NetworkManager.getInstance().removeServer(name);
        NetworkManager.getInstance().removeConnectionListener("MainNetworkListener");
        if (server != null) server.destroy();
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    private static boolean latestDialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && views(dialog.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(view -> view.getText().toString().equals(text));
    }

    @Test
    public void codeSentToTheAccountsPhoneIsCheckedByTheServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS",
                "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE");
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
        FunctionTestHost.connect("p", port);

        // sign in through the trade login dialog
        TPLibAdapter adapter = TPLibAdapter.getInstance(main);
        adapter.setActivity(main);
        ACCInfo.getInstance().setLoginToken("");
        UserGroup.reset();
        Dialog login = adapter.loginHelper.createLoginDialog(null, null, null).show();
        shadowOf(Looper.getMainLooper()).idle();
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("A123456789");
        fields.get(1).setText("pass1234");
        ((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FunctionTestHost.waitFor(() -> ACCInfo.getInstance().isLoggedIn());
        assertTrue(ACCInfo.getInstance().isLoggedIn());

        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "OTPAuth");
        Bundle config = new Bundle();
        config.putString("CaStatus", "100");
        open.putBundle("Config", config);
        main.doFunctionEvent(open);
        shadowOf(Looper.getMainLooper()).idle();
        OtpAuthFragment otp = (OtpAuthFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(otp);
        View root = otp.getView();

        ((Spinner) root.findViewById(R.id.spinner_select_account)).setSelection(1);
        ListView media = root.findViewById(R.id.receive_otp_list);
        FunctionTestHost.waitFor(() -> media.getAdapter() != null && media.getAdapter().getCount() == 2
                && ((ReceiveOTP) media.getAdapter().getItem(0)).getTitle().contains("0912345678"));
        assertEquals(2, media.getAdapter().getCount());

        media.performItemClick(media.getAdapter().getView(0, null, media), 0, 0);
        Button send = root.findViewById(R.id.sendCode_btn);
        assertTrue(send.isEnabled());
        send.performClick();
        Button verify = root.findViewById(R.id.verificationCode_btn);
        FunctionTestHost.waitFor(verify::isEnabled);
        String code = codes.poll(30, TimeUnit.SECONDS);
        assertNotNull("code sent", code);

        EditText input = root.findViewById(R.id.code_input);
        input.setText(code.equals("000000") ? "111111" : "000000");
        verify.performClick();
        FunctionTestHost.waitFor(() -> latestDialogSays("驗證碼錯誤，請重新輸入"));
        assertTrue(latestDialogSays("驗證碼錯誤，請重新輸入"));

        // the right code starts the certificate application; its end stops the code's countdown while the code is valid
        input.setText(code);
        verify.performClick();
        TextView countdown = root.findViewById(R.id.time_tv);
        FunctionTestHost.waitFor(() -> {
            String shown = countdown.getText().toString();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shown.equals(countdown.getText().toString());
        });
        assertTrue(verify.isEnabled());
    }
}
