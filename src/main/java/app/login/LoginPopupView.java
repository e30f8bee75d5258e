package app.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drateto.variable.object.IFunction;

/** A full-screen popup that asks for the trade login (id and password) and hands them to its callback. */
public class LoginPopupView {

	/** Told the id and password the user entered. */
	public interface LoginCallback {
		void onLogin(String id, String password);
	}

	private final LinearLayout view;

	public LoginPopupView(Activity activity, IFunction function, Bundle config, final LoginCallback callback) {
		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		final EditText id = new EditText(activity);
		id.setHint("身分證字號");
		final EditText password = new EditText(activity);
		password.setHint("密碼");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button login = new Button(activity);
		login.setText("登入");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onLogin(id.getText().toString(), password.getText().toString());
			}
		});
		view.addView(id);
		view.addView(password);
		view.addView(login);
	}

	public View getView() {
		return view;
	}
}
