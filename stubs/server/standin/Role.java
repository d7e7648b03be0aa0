/*
 * Stand-in server: a game role as the client reports it (role create / role login).
 */
package standin;

public class Role {

    /** The platform user id the role belongs to; "" while no report has named it. */
    public volatile String userid;
    public final String roleid;
    public final String serverid;
    public volatile String roleName;
    public volatile String roleLevel;
    public volatile String vipLevel;
    /** "create" or "login": the type of the last report. */
    public volatile String lastType;
    public volatile int createReports;
    public volatile int loginReports;
    public final long firstReportAt;
    public volatile long lastReportAt;

    public Role(String userid, String roleid, String serverid) {
        this.userid = userid;
        this.roleid = roleid;
        this.serverid = serverid;
        this.firstReportAt = System.currentTimeMillis() / 1000L;
        this.lastReportAt = firstReportAt;
    }

    @Override
    public String toString() {
        return "Role{userid=" + userid + ", roleid=" + roleid + ", serverid=" + serverid + ", name=" + roleName
                + ", level=" + roleLevel + ", vip=" + vipLevel + ", last=" + lastType + "}";
    }
}
