package com.drateto.securities.tpparser;

public class TPTelegramData {
}
