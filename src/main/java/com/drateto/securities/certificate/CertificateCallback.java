package com.drateto.securities.certificate;

/** Told of the certificate check at login; the host receives it with a relogin callback. */
public interface CertificateCallback {
}
