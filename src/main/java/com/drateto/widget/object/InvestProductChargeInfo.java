/*
 * Holds a product's trading fee settings as decimal strings with preset defaults. The getters
 * return the strings as stored, and the setters store them without parsing or range checks.
 */
package com.drateto.widget.object;

import java.io.Serializable;

/**
 * 產品的費用資訊
 */
public class InvestProductChargeInfo implements Serializable {

    /** 每筆交易手續費 **/
    private String charge = "0.001425";

    /** 手續費折扣 **/
    private String discount = "10.0";

    /** 交易稅 **/
    private String transactionTax = "0.003";

    /** 借券稅 **/
    private String loanTax = "0.0008";

    public String getCharge() {
        return charge;
    }



    public String getDiscount() {
        return discount;
    }



    public String getLoanTax() {
        return loanTax;
    }



    public String getTransactionTax() {
        return transactionTax;
    }



    /**
     * Any string is accepted here, including null or non-numeric text; callers that parse it must
     * handle that.
     */
    public void setCharge(String charge) {
        this.charge = charge;
    }



    public void setDiscount(String discount) {
        this.discount = discount;
    }



    public void setLoanTax(String loanTax) {
        this.loanTax = loanTax;
    }



    public void setTransactionTax(String transactionTax) {
        this.transactionTax = transactionTax;
    }

}
