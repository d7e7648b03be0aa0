/*
 * Stand-in server: an order of the billing server. It stays unpaid until a test marks it paid.
 */
package standin;

public class PayOrder {

    public static final int STATUS_UNPAID = 1;
    public static final int STATUS_PAID = 2;
    public static final int STATUS_FAILED = 3;

    public final String cno;
    public final String uid;
    public final String productid;
    public final String productName;
    /** Price in yuan. */
    public final int price;
    public final String channel;
    public final String paytype;
    public final String gameid;
    public final String roleid;
    public final String rolename;
    public final String rolelevel;
    public final String serverid;
    public final String gamecno;
    public final String extradata;
    public final String notifyurl;
    public final long createdAt;
    public volatile int status = STATUS_UNPAID;
    public volatile long paidAt;

    public PayOrder(String cno, String uid, Product product, String channel, String paytype, String gameid,
                    String roleid, String rolename, String rolelevel, String serverid, String gamecno,
                    String extradata, String notifyurl) {
        this.cno = cno;
        this.uid = uid;
        this.productid = product.id;
        this.productName = product.name;
        this.price = product.priceYuan();
        this.channel = channel;
        this.paytype = paytype;
        this.gameid = gameid;
        this.roleid = roleid;
        this.rolename = rolename;
        this.rolelevel = rolelevel;
        this.serverid = serverid;
        this.gamecno = gamecno;
        this.extradata = extradata;
        this.notifyurl = notifyurl;
        this.createdAt = System.currentTimeMillis() / 1000L;
    }

    public boolean isPaid() {
        return status == STATUS_PAID;
    }

    @Override
    public String toString() {
        return "PayOrder{cno=" + cno + ", uid=" + uid + ", product=" + productid + ", price=" + price
                + ", channel=" + channel + ", gamecno=" + gamecno + ", status=" + status + "}";
    }
}
