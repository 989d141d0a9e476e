// Stand-in for the Bukkit API: static access to the one running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public class Bukkit{

	private static Server server;

	public static void setServer(Server s){
		server = s;
	}

	public static Server getServer(){
		return server;
	}

	public static World getWorld(String name){
		return server.getWorld(name);
	}

	public static OfflinePlayer getOfflinePlayer(String name){
		Player online = server.players.get(name);
		return online != null ? online : new OfflinePlayer(name);
	}

	/**
	 * Only this run's joined players; Bukkit also lists those who played before.
	 */
	public static OfflinePlayer[] getOfflinePlayers(){
		return server.players.values().toArray(new OfflinePlayer[0]);
	}

	public static Collection<Player> getOnlinePlayers(){
		return server.players.values();
	}
}
