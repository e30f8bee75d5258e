package com.drateto.function;

/** A trade screen that shows one order. */
public interface OrderDetailPage {
}
