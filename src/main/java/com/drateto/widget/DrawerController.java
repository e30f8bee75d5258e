package com.drateto.widget;

/** What closes the side menu drawer. */
public interface DrawerController {
}
