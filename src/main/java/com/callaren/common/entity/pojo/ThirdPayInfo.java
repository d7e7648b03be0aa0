/*
 * Base holder of a third-party payment: the order number and an int amount, both fixed at
 * construction with no setters.
 */
package com.callaren.common.entity.pojo;

/**
 * What every third-party payment result carries: the platform order number and the amount.
 * Each platform adds its own credentials in a subclass.
 */
public class ThirdPayInfo {

    private String cno;
    private int amt;

    public ThirdPayInfo(String cno, int amt) {
        this.cno = cno;
        this.amt = amt;
    }

    /**
     * The platform order number the payment belongs to.
     */
    public String getCno() {
        return cno;
    }

    /**
     * The amount paid.
     */
    public int getAmt() {
        return amt;
    }
}
