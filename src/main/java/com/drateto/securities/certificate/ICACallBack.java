package com.drateto.securities.certificate;

public interface ICACallBack {
}
