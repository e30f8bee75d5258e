package com.drateto.securities.certificate;

/** Makes the certificate order process of a certificate authority. */
public class CaOrderFactory {
	public static CaOrderProcess create(ICACallBack.CAType caType) {
		return new CaOrderProcess(caType);
	}
}
