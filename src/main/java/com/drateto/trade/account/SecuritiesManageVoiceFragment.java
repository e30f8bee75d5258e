package com.drateto.trade.account;

/** The voice-order screen: the securities firms and their order phone numbers. */
public class SecuritiesManageVoiceFragment extends SecuritiesManageFragment {
}
