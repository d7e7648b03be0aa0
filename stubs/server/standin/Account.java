/*
 * Stand-in server: one player account of the sign-in server (kept in memory).
 */
package standin;

public class Account {

    /** Guest account (device login, no name, no password). */
    public static final String TYPE_GUEST = "0";
    /** Account registered with a user name and password. */
    public static final String TYPE_ACCOUNT = "1";
    /** Account made from a phone number (phone registration or SMS-code login). */
    public static final String TYPE_PHONE = "2";

    /** The user id the client calls "rid" / uid. */
    public final String uid;
    /** "" for a guest until it binds a phone. */
    public volatile String username;
    /** Plain password; null when the account has none (guest, SMS-code account). */
    public volatile String password;
    /** "" when no phone is bound. */
    public volatile String phone;
    public volatile String usertype;
    /** Open-login id and type ("1" guest = device id, "2", "3", or a platform name); null if none. */
    public volatile String openid;
    public volatile String opentype;
    /** Device id of the request that made the account. */
    public volatile String deviceid;
    public final long createdAt;
    /** Real-name data, set by a successful real-name submit. */
    public volatile String fullname = "";
    public volatile String idcardnum = "";
    public volatile boolean realnameVerified;
    /** A banned account is refused at login with 111. */
    public volatile boolean banned;
    /** Wrong passwords in a row; at the server's limit logins are refused with 110. */
    public volatile int passwordErrors;

    public Account(String uid, String username, String password, String phone, String usertype) {
        this.uid = uid;
        this.username = username == null ? "" : username;
        this.password = password;
        this.phone = phone == null ? "" : phone;
        this.usertype = usertype;
        this.createdAt = System.currentTimeMillis() / 1000L;
    }

    public boolean isGuest() {
        return TYPE_GUEST.equals(usertype);
    }

    @Override
    public String toString() {
        return "Account{uid=" + uid + ", username=" + username + ", phone=" + phone
                + ", usertype=" + usertype + ", openid=" + openid + ", realname=" + realnameVerified + "}";
    }
}
