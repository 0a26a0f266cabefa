// Stand-in for the Bukkit API, because that API is not served here.
package org.bukkit;

public interface OfflinePlayer {

	String getName();

}
