/*
 * Enables the plug-in: writes the default config.yml if absent, registers Events and one Commands
 * executor for both command names, then, when update_url is set, reads a JSON array of releases
 * and flags an update from its last entry; failures there are only logged.
 */
package fr.belsarix.shiplocking;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ShipLocking extends JavaPlugin{

	public static boolean update;
	public static String name, type, version;

	public String prefix = ChatColor.GOLD + "[ShipLocking] " + ChatColor.RESET;
	public PluginDescriptionFile description;

	@Override
	public void onEnable(){
		description = getDescription();
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(new Events(this), this);
		Commands commands = new Commands(this);
		getCommand("shiplock").setExecutor(commands);
		getCommand("shiplocking").setExecutor(commands);

		// Static, so reset on each enable; a skipped or failed check leaves it false.
		update = false;
		String url = getConfig().getString("update_url");
		if(url != null && !url.isEmpty()){
			try{
				URLConnection connection = new URL(url).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				try(Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)){
					JSONArray files = (JSONArray) JSONValue.parseWithException(in);
					// An empty array throws here and ends in the warning below.
					JSONObject newest = (JSONObject) files.get(files.size() - 1);
					name = (String) newest.get("name");
					type = (String) newest.get("releaseType");
					version = (String) newest.get("gameVersion");
					// E.g. ShipLocking v1.1 against version 1.0 flags an update; ShipLocking v1.0
					// does not.
					update = !name.endsWith(description.getVersion());
				}
			}catch(Exception e){
				getLogger().warning("Update check failed: " + e);
			}
		}
	}
}
