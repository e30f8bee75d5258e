package com.drateto.securities.widget;

public class DratetoWebViewExt {
}
