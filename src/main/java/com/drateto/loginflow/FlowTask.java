package com.drateto.loginflow;

/** The login flow's version and file check. */
public class FlowTask {
}
