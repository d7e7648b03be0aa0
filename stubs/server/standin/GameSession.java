/*
 * Stand-in server: a player's session on the game server (login-server/login).
 */
package standin;

public class GameSession {

    public final String uid;
    public final String token;
    public final long loginTime;
    public final String device;
    public final String packageId;
    public final String subPkgId;
    public final String auditState;

    public GameSession(String uid, String token, long loginTime, String device, String packageId,
                       String subPkgId, String auditState) {
        this.uid = uid;
        this.token = token;
        this.loginTime = loginTime;
        this.device = device;
        this.packageId = packageId;
        this.subPkgId = subPkgId;
        this.auditState = auditState;
    }

    @Override
    public String toString() {
        return "GameSession{uid=" + uid + ", loginTime=" + loginTime + ", package=" + packageId + "}";
    }
}
