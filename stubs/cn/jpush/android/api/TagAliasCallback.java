// STAND-IN, not the real JPush SDK. Callback for JPushInterface.setAlias / setAliasAndTags in this
// stand-in; code 0 means the alias (and tags) were accepted.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
