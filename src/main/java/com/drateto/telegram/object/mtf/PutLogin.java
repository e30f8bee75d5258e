package com.drateto.telegram.object.mtf;

/** The login request of the BRAUM server, sent as JSON. */
public class PutLogin {
    public String id;
    public String password;
    public String authCode;
    public String tpType;
    public String ktime;
    public String kid;
}
