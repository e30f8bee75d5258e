package com.drateto.loginflow;

import android.app.Activity;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The login flow's version and file check: asks the server for the flow's file at the app's version, keeps a
 * newer one in the app's files, and reports 2 (loading), then 0 (a newer file, its name) or 1 (current, its name),
 * or neither when the newer file can't be written, then 3 (done).
 */
public class FlowTask {
	public interface FlowTaskListener {
		void onMessage(Message message);
	}

	private final Activity activity;
	private final FlowTaskListener listener;
	private final String name;
	private final String version;

	public FlowTask(Activity activity, FlowTaskListener listener, String name, String version) {
		this.activity = activity;
		this.listener = listener;
		this.name = name;
		this.version = version;
	}

	public void start() {
		FlowNetwork.FlowListener network = FlowManager.getInstance().getFlowListener();
		send(2, null);
		network.setFileCallback(new FlowNetwork.FileCallback() {
			@Override
			public void onFileReceived(String fileName, byte status, byte[] fileVersion, byte[] data) {
				boolean failed = false;
				if (status == 1 && data != null) {
					try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), fileName))) {
						out.write(data);
					} catch (IOException e) {
						failed = true;
					}
				}
				if (!failed) {
					send(status == 1 ? 0 : 1, fileName);
				}
				send(3, null);
			}
		});
		network.requestFile(name, version, "", "");
	}

	private void send(int what, Object obj) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = obj;
		listener.onMessage(message);
	}
}
