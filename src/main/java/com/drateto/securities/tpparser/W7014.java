package com.drateto.securities.tpparser;

public class W7014 {
}
