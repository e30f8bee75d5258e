package com.drateto.telegram.object.mtf;

/** The BRAUM server's login reply: code ("00000" = ok, "90085" = send again with ktime and kid), member id. */
public class GetLogin {
    public String code;
    public String mem;
    public String ktime;
    public String kid;
}
