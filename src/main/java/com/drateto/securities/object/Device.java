/*
 * Ranks device kinds phone 1, pad 2, tv 3; isPadOrTv is true for any rank above phone, isPhone
 * only for phone.
 */
package com.drateto.securities.object;

/**
 * Device enumerator
 */
public enum  Device {
    phone(1),
    pad(2),
    tv(3);

    private int value;
    
    Device(int value) {
        this.value = value;
    }
  
    public boolean isPadOrTv() {
        if (this.value > phone.value) return true;
        return false;
    }
    
    public boolean isPhone() {
        if (this.value == phone.value) return true;
        return false;
    }
}
