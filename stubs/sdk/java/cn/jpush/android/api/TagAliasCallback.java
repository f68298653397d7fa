/*
 * Stand-in for the JPush Android SDK's TagAliasCallback, which no registry here serves: the answer to
 * JPushInterface.setAlias, called on the main thread.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
