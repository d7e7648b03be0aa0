/*
 * Mutable bean for one message list entry, with a getter and a setter for each field. Type and
 * read state are int codes, not enums or booleans.
 */
package com.callaren.sdk.entity;

/**
 * 消息列表项
 */
public class MrMessageEntity {

    /** 消息id */
    private int id;

    /** 消息类型：1 礼包 */
    private int type;

    /** 标题 */
    private String title;

    /** 摘要 */
    private String digest;

    /** 1 已读 */
    private int isRead;

    /** 创建时间（秒） */
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    /**
     * An int flag, not a boolean, so compare it with 1 instead of testing for nonzero.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Seconds, while java.util.Date and System.currentTimeMillis use milliseconds, so multiply by
     * 1000; for example, 60 s becomes 60000 ms.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
