package com.dralavia;

public class TBB_TPLoginDialog {
}
