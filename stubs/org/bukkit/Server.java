// Stand-in for the Bukkit server: its worlds, players, commands and plugin manager.
package org.bukkit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * A class with public maps; Bukkit's Server is an interface.
 */
public class Server{

	public final Map<String, World> worlds = new HashMap<>();
	public final Map<String, Player> players = new LinkedHashMap<>();
	public final Map<String, PluginCommand> commands = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();

	public World getWorld(String name){
		return worlds.get(name);
	}

	public PluginManager getPluginManager(){
		return pluginManager;
	}
}
