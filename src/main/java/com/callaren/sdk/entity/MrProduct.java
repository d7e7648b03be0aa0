/*
 * Describes one purchasable product by id, name, description, charge amount and the matching game
 * currency, all kept as strings exactly as passed.
 */
package com.callaren.sdk.entity;

public class MrProduct {
    /**
     * #parameter id:商品 id
     * #parameter name:商品名字
     * #parameter desc:商品描述
     * #parameter charge:充值金额
     * #parameter gold:充值金额对应的游戏币
     */
    public MrProduct(String id, String name, String desc, String charge, String gold) {
        // There are no setters, so these five values are fixed once the constructor returns; no
        // field is parsed or checked, so a null or non-numeric charge is stored as it is.
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.charge = charge;
        this.gold = gold;
    }

    /** 商品 id */
    private String id;

    /** 商品名字 */
    private String name;

    /** 商品描述 */
    private String desc;

    /** 充值金额 */
    private String charge;

    /**
     * 充值金额对应的游戏币
     */
    private String gold;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getCharge() {
        return charge;
    }

    public String getGold() {
        return gold;
    }

    @Override
    public String toString() {
        return "MrProduct [id=" + id + ", name=" + name + ", desc=" + desc
                + ", charge=" + charge + ", gold=" + gold + "]";
    }

}
