package com.drateto.securities.certificate;

/** Receives the results of certificate work; CAType names the certificate authority. */
public interface ICACallBack {
	enum CAType {
		TWCA
	}
}
