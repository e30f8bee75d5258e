package com.drateto.variable.object;

public class MenuBarInterface {

}
