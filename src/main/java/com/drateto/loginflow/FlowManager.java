package com.drateto.loginflow;

import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.variable.object.AppConfig;

/** State of the trade login flow: the session state, the last step reached and the login's data. */
public class FlowManager {
	private static FlowManager instance = new FlowManager();

	public static FlowManager getInstance() {
		return instance;
	}

	/** The logged-in session: the user's id and the securities tag ("G:" + code) of the login. */
	public static class LoginData {
		public String securitiesTag = "";

		public String getId() {
			return AppConfig.userId;
		}
	}

	private int state;
	private int step;
	private FlowNetwork.FlowListener flowListener;
	private final TPLoginInfo loginInfo = new TPLoginInfo();
	private final LoginData loginData = new LoginData();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean hasState(int state) {
		return this.state == state;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public boolean isStepReached(int step) {
		return this.step >= step;
	}

	/** The network bridge through which FlowTask and LoginFlowRequest reach their servers. */
	public void setFlowListener(FlowNetwork.FlowListener listener) {
		flowListener = listener;
	}

	public FlowNetwork.FlowListener getFlowListener() {
		return flowListener;
	}

	public TPLoginInfo getLoginInfo() {
		return loginInfo;
	}

	public LoginData getLoginData() {
		return loginData;
	}

	/** The host of the trade server the login reached, which the rule and agreement links name as {SERVER}. */
	public String getServerHost() {
		return com.drateto.securities.object.ACCInfo.getInstance().getHeartbeatIp();
	}
}
