package com.drateto.loginflow;

public class FlowTask {
}
