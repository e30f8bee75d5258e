package com.drateto.securities.certificate;

public interface CertificateCallback {
}
