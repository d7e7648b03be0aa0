/*
 * Stand-in server: a message of the user-centre message box (type 0 HTML text, type 1 gift whose
 * content is JSON text with detail, start_time, end_time and cdk).
 */
package standin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Message {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_GIFT = 1;

    public final int id;
    /** Receiver uid; null for every player. */
    public final String uid;
    public final int type;
    public final String title;
    public final String digest;
    public final String content;
    /** Seconds since the epoch. */
    public final long createTime;
    /** Uids that opened the message. */
    public final Set<String> readBy = Collections.synchronizedSet(new HashSet<String>());

    public Message(int id, String uid, int type, String title, String digest, String content) {
        this.id = id;
        this.uid = uid;
        this.type = type;
        this.title = title;
        this.digest = digest;
        this.content = content;
        this.createTime = System.currentTimeMillis() / 1000L;
    }

    public boolean isFor(String someUid) {
        return uid == null || uid.equals(someUid);
    }

    @Override
    public String toString() {
        return "Message{" + id + ", to=" + uid + ", type=" + type + ", title=" + title + "}";
    }
}
