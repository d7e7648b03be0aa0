/*
 * Stand-in for the ByteDance AppLog (Rangers) SDK's init options com.bytedance.applog.InitConfig,
 * which no public registry serves as a plain library. Only the members the app's code calls are
 * declared; the values are kept and shown by toString() (AppLog keeps the config it was given).
 */
package com.bytedance.applog;

public class InitConfig {

    private final String aid;
    private final String channel;
    private int uriConfig;
    private boolean enablePlay;

    /**
     * @param aid     the app id given by the statistics console
     * @param channel the distribution channel
     */
    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    /**
     * Chooses the report region: 0 China (default), 1 Singapore, 2 USA.
     */
    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    /**
     * Turns on the play-time (heartbeat) report.
     */
    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    @Override
    public String toString() {
        return "InitConfig{aid=" + aid + ", channel=" + channel + ", uriConfig=" + uriConfig
                + ", enablePlay=" + enablePlay + "}";
    }
}
