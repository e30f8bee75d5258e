/*
 * Holds one entry of an investment portfolio, with most amounts kept as strings and the closed
 * totals and price kept as doubles. The class is Serializable, so instances can be stored or
 * passed whole. Its only logic is compareTo, which picks its sort rule from the calculateType of
 * the object it is compared with.
 */
package com.drateto.widget.invest;

import java.io.Serializable;

/**
 * 投資組合選項資料物件
 */
public class InvestProductDataObject implements Serializable,
        Comparable<InvestProductDataObject> {

    /**
     * Fixed so that serialized instances stay readable; changing it breaks deserialization of data
     * written before the change.
     */
    private static final long serialVersionUID = -7468471985708717766L;
    /** 性質 **/
    private String type;
    /** 已實現性質 **/
    private String calculateType;
    /** 商品ID **/
    private String productId;
    /** 商品名稱 **/
    private String productName;
    /** 用於投資組合中**/
    private String[] productName2;
    /** 損益 **/
    private String profitAndLoss;
    /** 損益比例 **/
    private String profitAndLossRate;
    /** 持股數量 **/
    private String stockAmount;
    /** 股權淨值 **/
    private String stocksNetValue;
    /** 買回日期 **/
    private String closePositionDate;
    /** 總成本 **/
    private String totalCost;
    /** 總金額 **/
    private double price;
    /** 賣出價格 **/
    private String closePrice;
    /** 已實現淨損益 **/
    private double closedNetProfit;
    /** 買進成本 **/
    private String costPrice;
    /** 目前市價 **/
    private String currPrice;
    /** 已實現總成本 **/
    private double closedTotalCost;
    /** 編號 **/
    private int id;


    public String getProductId() {
        return productId;
    }



    public void setProductId(String productId) {
        this.productId = productId;
    }



    public void setProductName(String productName) {
        this.productName = productName;
    }



    public String getProductName() {
        return productName;
    }



    /**
     * Returns the stored array itself rather than a copy, so a caller that edits it changes this
     * object.
     */
    public String[] getProductName2() {
        return productName2;
    }



    public String getProfitAndLoss() {
        return profitAndLoss;
    }



    /**
     * Keeps the caller's array reference, so later edits to that array show up here.
     */
    public void setProductName2(String[] productName2) {
        this.productName2 = productName2;
    }



    public String getProfitAndLossRate() {
        return profitAndLossRate;
    }



    public String getStockAmount() {
        return stockAmount;
    }



    public String getStocksNetValue() {
        return stocksNetValue;
    }



    public void setProfitAndLoss(String profitAndLoss) {
        this.profitAndLoss = profitAndLoss;
    }



    public String getTotalCost() {
        return totalCost;
    }



    public void setProfitAndLossRate(String profitAndLossRate) {
        this.profitAndLossRate = profitAndLossRate;
    }

    /**
     * The rule is chosen by obj.getCalculateType(), not by this object's own type; a null type on
     * obj throws NullPointerException.
     */
    @Override
    public int compareTo(InvestProductDataObject obj) {
        if (obj.getCalculateType().equals("1")) {
            // Both dates must parse as whole numbers; a null or non-numeric string throws
            // NumberFormatException.
            long date = Long.valueOf(obj.getClosePositionDate());
            long thisDate = Long.valueOf(getClosePositionDate());
            if (thisDate == date) {
                return 0;
            } else {
                // The larger value sorts first: thisDate 5 and date 3 give -1, so closed positions
                // sort newest first.
                if (thisDate > date) {
                    return -1;
                }
                return 1;
            }

        } else if (obj.getCalculateType().equals("0")) {
            String productId = obj.getProductId();
            // Plain String order ascending: "A1" against "B2" gives a negative result, so "A1"
            // comes first; a null own id throws.
            return getProductId().compareTo(productId);
        }
        // Any calculateType other than "1" or "0" makes the two objects compare as equal, so
        // sorting leaves their order unchanged.
        return 0;

    }



    public String getType() {
        return type;
    }



    public String getCalculateType() {
        return calculateType;
    }



    public void setStockAmount(String stockAmount) {
        this.stockAmount = stockAmount;
    }



    public void setStocksNetValue(String stocksNetValue) {
        this.stocksNetValue = stocksNetValue;
    }



    public String getClosePositionDate() {
        return closePositionDate;
    }



    public void setCalculateType(String calculateType) {
        this.calculateType = calculateType;
    }



    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }



    public void setClosePositionDate(String closePositionDate) {
        this.closePositionDate = closePositionDate;
    }



    public void setType(String type) {
        this.type = type;
    }



    public void setClosePrice(String closePrice) {
        this.closePrice = closePrice;
    }



    public void setClosedNetProfit(double closedNetProfit) {
        this.closedNetProfit = closedNetProfit;
    }



    public String getClosePrice() {
        return closePrice;
    }



    public void setClosedTotalCost(double closedTotalCost) {
        this.closedTotalCost = closedTotalCost;
    }



    public double getClosedNetProfit() {
        return closedNetProfit;
    }



    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }



    public void setCurrPrice(String currPrice) {
        this.currPrice = currPrice;
    }



    public double getClosedTotalCost() {
        return closedTotalCost;
    }



    public void setId(int id) {
        this.id = id;
    }



    public String getCostPrice() {
        return costPrice;
    }



    public String getCurrPrice() {
        return currPrice;
    }



    /**
     * Defaults to 0 until setId is called.
     */
    public int getId() {
        return id;
    }



    public void setPrice(double price) {
        this.price = price;
    }



    public double getPrice() {
        return price;
    }



}
