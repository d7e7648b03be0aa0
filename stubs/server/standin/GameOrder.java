/*
 * Stand-in server: an order of the game server (login-server/order), delivered when the billing
 * order that carries its id as gamecno is paid.
 */
package standin;

public class GameOrder {

    public final int orderId;
    public final String uid;
    public final String packageId;
    public final String subPkgId;
    public final String serverId;
    public final String roleId;
    public final String productId;
    public final String productName;
    public final String productDesc;
    /** Amount as the game sent it (fen). */
    public final String money;
    public final String currency;
    public final String type;
    public final long createdAt;
    public volatile boolean delivered;
    /** The billing order that paid it, once paid. */
    public volatile String paidByCno;

    public GameOrder(int orderId, String uid, String packageId, String subPkgId, String serverId, String roleId,
                     String productId, String productName, String productDesc, String money, String currency,
                     String type) {
        this.orderId = orderId;
        this.uid = uid;
        this.packageId = packageId;
        this.subPkgId = subPkgId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.money = money;
        this.currency = currency;
        this.type = type;
        this.createdAt = System.currentTimeMillis() / 1000L;
    }

    @Override
    public String toString() {
        return "GameOrder{" + orderId + ", uid=" + uid + ", product=" + productId + ", money=" + money
                + ", delivered=" + delivered + "}";
    }
}
