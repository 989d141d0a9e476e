// Stand-in for the Bukkit API: an online player; his messages print as "[Name] message".
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender{

	private final Set<String> permissions;
	private Location location;

	public Player(String name, Location location, Set<String> permissions){
		super(name);
		this.location = location;
		this.permissions = permissions;
	}

	public String getDisplayName(){
		return getName();
	}

	public Location getLocation(){
		return location;
	}

	public void teleport(Location location){
		this.location = location;
	}

	public World getWorld(){
		return location.getWorld();
	}

	@Override
	public void sendMessage(String message){
		System.out.println("[" + getName() + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission){
		// Listed names only; Bukkit also applies permission defaults.
		return permissions.contains(permission);
	}
}
