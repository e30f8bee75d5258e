package com.drateto.loginflow;

public class LoginFlowRequest {
}
