package com.drateto.loginflow;

/** One login flow request to the login server. */
public class LoginFlowRequest {
}
