package fr.belsarix.shiplocking;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class ShipLocking extends JavaPlugin{

	public static boolean update;
	public static String name, type, version;

	public String prefix = ChatColor.GOLD + "[ShipLocking] " + ChatColor.RESET;
	public PluginDescriptionFile p;

	@Override
	public void onEnable(){
		p = getDescription();
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(new Events(this), this);
		Commands commands = new Commands(this);
		getCommand("shiplock").setExecutor(commands);
		getCommand("shiplocking").setExecutor(commands);
	}
}
