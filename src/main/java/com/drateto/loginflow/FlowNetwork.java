package com.drateto.loginflow;

public class FlowNetwork {
}
