/*
 * Stand-in for the ByteDance AppLog (Rangers) SDK's OAID callback com.bytedance.applog.IOaidObserver
 * with its nested Oaid, which no public registry serves as a plain library. Only the members the
 * app's code uses are declared.
 */
package com.bytedance.applog;

public interface IOaidObserver {

    /**
     * Called once the SDK has read the device's OAID.
     */
    void onOaidLoaded(Oaid oaid);

    /**
     * The OAID as the SDK reports it.
     */
    class Oaid {
        /**
         * The identifier, or null when the device has none.
         */
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
