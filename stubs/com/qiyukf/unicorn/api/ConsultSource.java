/*
 * Stand-in for the Qiyu (NetEase) customer-service SDK's consult source
 * com.qiyukf.unicorn.api.ConsultSource, which no public registry serves. Only the members the
 * app's code uses are declared.
 */
package com.qiyukf.unicorn.api;

/**
 * Where a chat was started from.
 */
public class ConsultSource {

    /**
     * The address of the page the chat was started from.
     */
    public final String uri;

    /**
     * The title of that page.
     */
    public final String title;

    /**
     * Free text passed on to the service staff.
     */
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
