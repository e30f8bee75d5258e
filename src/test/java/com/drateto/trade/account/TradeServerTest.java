/*
 * Starts the quote server as a separate Java process and reads its port from the first line it
 * prints, then drives TPLibAdapter against it as trade server p. connect swaps the adapter's host
 * for a proxy that records each dismissProgressDialog call in handled, and signIn waits on that
 * queue for the server's answer. One test places an order through BaseTrade's form and reads it
 * back through AccountCommandExecutor. Another first refuses a password change made with a wrong
 * old password, then changes it and signs in with the new one. Teardown removes p, clears the
 * login token, user group and user id, and destroys the process.
 */
package com.drateto.trade.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drateto.function.FunctionTestHost;
import com.drateto.securities.accounts.AccountCommandExecutor;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.PasswordChangeView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.phone.login.TelegramCallback;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.net.NetworkManager;

/** The trade jobs through TPLibAdapter and the order screen against the replacement server's trade functions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeServerTest {
    /**
     * The id signed in for the order test.
     */
    private static final String ID = "A123456789";
    /**
     * Shared by every test in the class; started once and destroyed once.
     */
    private static Process server;
    private static int port;
    /** One entry per trade reply TPLibAdapter has handled (it dismisses the host's progress for each). */
    private static final BlockingQueue<String> handled = new ArrayBlockingQueue<>(10);

    @BeforeClass
    public static void startServer() throws Exception {
        // Uses the java launcher of the running runtime to run the server's source file.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The port is not fixed here; it is read back from the server's first line. Standard error
        // is merged into that stream, so an early error message becomes the line shown by the
        // assertion.
        server = new ProcessBuilder(java, "stubs/quoteserver/QuoteServer.java", "0", "stubs/quoteserver/quotes.txt")
                .redirectErrorStream(true).start();
        // Blocks until the first line is printed; readLine gives null if the process exits first.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line != null && line.startsWith("listening on "));
        // For example, "listening on 40123" trimmed after the prefix gives 40123.
        port = Integer.parseInt(line.substring("listening on ".length()).trim());
    }

    @AfterClass
    public static void stopServer() {
        // Drops the connection registered as p by connect.
        NetworkManager.getInstance().removeServer("p");
        // signed out: the trade session (ActionHub.session) reads the sign-in's token
        ACCInfo.getInstance().setLoginToken("");
        // UserGroup and AppConfig.userId are static state, reset so this sign-in does not carry
        // over to the next test class.
        UserGroup.reset();
        AppConfig.userId = null;
        if (server != null) server.destroy();
    }

    /** Hands TPLibAdapter a host whose progress calls are counted, and has the sign-in's connect step connect the trade server "p" at its address. */
    private static TPLibAdapter connect(FragmentActivity activity) throws Exception {
        TPLibAdapter adapter = TPLibAdapter.getInstance(activity);
        adapter.setActivity(activity);
        // An empty map first, so p at the local port is the only address registered.
        NetworkManager.getInstance().setServerIpMap(new java.util.Hashtable<>());
        NetworkManager.getInstance().addServerIp("p", "127.0.0.1:" + port);
        adapter.resetConnection();
        adapter.loginHelper.setCallback(message -> { });
        // Blocks until NetworkManager reports p as connected.
        FunctionTestHost.waitFor(() -> NetworkManager.getInstance().isConnected("p"));
        // The field is private, so it is reached by reflection and replaced with a dynamic proxy.
        Field function = TPLibAdapter.class.getDeclaredField("function");
        function.setAccessible(true);
        function.set(adapter, Proxy.newProxyInstance(IFunction.class.getClassLoader(), new Class<?>[] {IFunction.class},
                (proxy, method, args) -> {
                    // Only dismissProgressDialog is recorded. The queue holds 10 entries, and add
                    // throws once it is full.
                    if (method.getName().equals("dismissProgressDialog")) handled.add(method.getName());
                    // Boolean methods return false because a null result would throw when unboxed
                    // to boolean; every other method returns null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        // Clears anything recorded so far, so the next poll sees only replies that come after this
        // point.
        handled.clear();
        return adapter;
    }

    /** The views of a type under a view, in layout order. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        // Depth-first and pre-order: the root comes before its children, and children come in
        // index order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** Types the texts into the dialog's fields and presses its OK button. */
    private static void confirm(Dialog dialog, String... texts) {
        // Runs pending main-looper tasks so the dialog's views exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        // The texts fill the fields in order; more texts than fields throws an index error.
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Signs in through the trade login dialog and waits for the server's answer. */
    private static void signIn(TPLibAdapter adapter, String id, String password) throws InterruptedException {
        // Signs out first, so each sign-in starts without a token, including the second one in the
        // password test.
        ACCInfo.getInstance().setLoginToken("");
        UserGroup.reset();
        // show returns the dialog that confirm fills in and submits.
        confirm(new TPLoginDialog(adapter.loginHelper, null, null, new TPLoginInfo(), null).show(), id, password);
        // A reply counts as handled when the adapter dismisses the host's progress dialog.
        assertNotNull("sign-in reply", handled.poll(30, TimeUnit.SECONDS));
    }

    @Test
    public void orderIsPlacedFromTheOrderScreenAndListedInTheAccount() throws Exception {
        // An AppCompatActivity because the trade fragment is added through
        // getSupportFragmentManager.
        androidx.appcompat.app.AppCompatActivity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        TPLibAdapter adapter = connect(activity);
        signIn(adapter, ID, "pass1234");

        BaseTrade trade = new BaseTrade();
        // commitNow attaches the fragment at once, so getView returns its form on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, trade).commitNow();
        // Children are picked by position: 1 code, 2 price, 3 quantity, 4 the submit control, 6
        // the result text.
        ViewGroup form = (ViewGroup) trade.getView();
        ((EditText) form.getChildAt(1)).setText("2330");
        ((EditText) form.getChildAt(2)).setText("585");
        ((EditText) form.getChildAt(3)).setText("2");
        form.getChildAt(4).performClick();
        TextView result = (TextView) form.getChildAt(6);
        // Waits until the result shows an order number.
        FunctionTestHost.waitFor(() -> result.getText().toString().contains("00"));
        // The text must start with the success prefix followed by the order number label.
        assertTrue(result.getText().toString(), result.getText().toString().startsWith("委託成功 委託書號"));

        BlockingQueue<TPTelegramData> replies = new ArrayBlockingQueue<>(1);
        // Starts from an empty AccountsObject and AccountVariable.
        AccountCommandExecutor executor = new AccountCommandExecutor(adapter.loginHelper, new AccountsObject(), new AccountVariable());
        executor.setAccountCommandListener(new AccountCommandExecutor.AccountCommandListener() {
            @Override
            public void onCommandReady(String command, String telegram) {
                // Forwards each built telegram through the signed-in loginHelper and queues the
                // reply.
                adapter.loginHelper.sendRequest(new TelegramCallback() {
                    @Override
                    public void onResponse(TPTelegramData data) {
                        replies.add(data);
                    }

                    @Override
                    public void onTimeout(String ip, String command) {
                    }
                }, telegram);
            }
        });
        // Requests the orders of this branch and account.
        executor.requestAccount("9A95", "1234567", null);
        TPTelegramData account = replies.poll(30, TimeUnit.SECONDS);
        assertNotNull("account reply", account);
        // The reply's tp holds an AccountsObject whose data carries the order line.
        String orders = ((AccountsObject) account.tp).getData();
        // Five digits, then the side and the values typed into the form, for example
        // 00012,B,2330,585,2,ROD,SO.
        assertTrue(orders, orders.matches("\\d{5},B,2330,585,2,ROD,SO"));
    }

    @Test
    public void passwordChangeIsRefusedWithAWrongPasswordAndTheNewPasswordThenSignsIn() throws Exception {
        TPLibAdapter adapter = connect(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        UserInfo user = new UserInfo();
        // The password being changed belongs to this id, which signs in with the new password at
        // the end of the test.
        user.setId("B223456789");
        Dialog change = new PasswordChangeView(adapter.loginHelper, new TPLoginInfo(), user, null).getView();
        // The fields are the old password, the new password and its confirmation.
        confirm(change, "wrong", "newpass9", "newpass9");
        // Waits until a newer dialog, the error message, has been shown over the change dialog.
        FunctionTestHost.waitFor(() -> ShadowDialog.getLatestDialog() != change);
        List<TextView> texts = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        // Some text in that dialog must end with the server's wrong-id-or-password message.
        assertTrue(texts.stream().anyMatch(text -> text.getText().toString().endsWith("帳號或密碼錯誤")));
        // After the refusal the change dialog stays open, so it can be confirmed again.
        assertTrue(change.isShowing());

        // This time the old password is accepted, and the dialog closes once the change succeeds.
        confirm(change, "pass5678", "newpass9", "newpass9");
        FunctionTestHost.waitFor(() -> !change.isShowing());
        assertFalse(change.isShowing());
        // Signing in with the new password must succeed and leave the account logged in.
        signIn(adapter, "B223456789", "newpass9");
        assertTrue(ACCInfo.getInstance().isLoggedIn());
    }
}
