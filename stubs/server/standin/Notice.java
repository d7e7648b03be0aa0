/*
 * Stand-in server: a broadcast notice shown after login (an HTML message and its id); a player
 * who ticks "do not show again" hides it for himself.
 */
package standin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Notice {

    public final String id;
    public final String title;
    public final String html;
    public final long createdAt;
    public final Set<String> hiddenBy = Collections.synchronizedSet(new HashSet<String>());

    public Notice(String id, String title, String html) {
        this.id = id;
        this.title = title;
        this.html = html;
        this.createdAt = System.currentTimeMillis() / 1000L;
    }

    @Override
    public String toString() {
        return "Notice{" + id + ", " + title + ", hiddenBy=" + hiddenBy + "}";
    }
}
