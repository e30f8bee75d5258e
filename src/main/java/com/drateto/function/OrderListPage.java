package com.drateto.function;

/** A trade screen that lists the orders. */
public interface OrderListPage {
}
