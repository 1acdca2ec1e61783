// Stand-in for the JPush SDK 3.x (cn.jiguang, vendor SDK; not on Maven Central): the alias/tag result callback.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
