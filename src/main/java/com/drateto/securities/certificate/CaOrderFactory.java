package com.drateto.securities.certificate;

public class CaOrderFactory {
}
