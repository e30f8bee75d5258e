package com.drateto.loginflow;

import android.app.Activity;

/**
 * One login flow request to the login server: posts to the given address through the flow's network bridge and
 * reports the reply as the result of step 1 (status 0 with the body, or the HTTP code with its message).
 */
public class LoginFlowRequest implements Runnable {
	public interface Config {
		boolean isHallMode();

		void onToken(String token);

		boolean isLoggedIn();
	}

	public static class Progress {
	}

	public static class Result {
		public int status;
		public String data;
		public String message;
		public String extra;
	}

	public interface Listener {
		void onProgress(int step, Progress progress);

		void onResult(int step, Result result);
	}

	private final String url;
	private final Config config;
	private Listener listener;

	public LoginFlowRequest(Activity activity, String url, Config config) {
		this.url = url;
		this.config = config;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.onProgress(0, new Progress());
		FlowManager.getInstance().getFlowListener().request(url, true, new FlowNetwork.ResponseCallback() {
			@Override
			public void onSuccess(Object header, Object body) {
				Result result = new Result();
				result.data = body instanceof byte[] ? new String((byte[]) body) : String.valueOf(body);
				if (header instanceof String[][]) {
					for (String[] field : (String[][]) header) {
						if ("Token".equalsIgnoreCase(field[0])) {
							config.onToken(field[1]);
							result.extra = field[1];
						}
					}
				}
				listener.onResult(1, result);
			}

			@Override
			public void onError(String code, String message) {
				Result result = new Result();
				result.status = Integer.parseInt(code);
				result.message = message;
				listener.onResult(1, result);
			}
		});
	}
}
