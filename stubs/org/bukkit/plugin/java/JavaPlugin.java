// Stand-in for the Bukkit API: a plug-in, its plugin.yml and its plugins/<name>/config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin{

	private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
	private FileConfiguration config;

	public void onEnable(){
	}

	public PluginDescriptionFile getDescription(){
		return description;
	}

	public Server getServer(){
		return Bukkit.getServer();
	}

	public PluginCommand getCommand(String name){
		return getServer().commands.get(name);
	}

	/**
	 * A plain named logger, not Bukkit's prefixing PluginLogger.
	 */
	public Logger getLogger(){
		return Logger.getLogger(description.getName());
	}

	private File getConfigFile(){
		return new File("plugins/" + description.getName(), "config.yml");
	}

	public FileConfiguration getConfig(){
		if(config == null) reloadConfig();
		return config;
	}

	/**
	 * Unlike Bukkit, no defaults from the jar's config.yml are set, so missing keys read as null
	 * or 0.
	 */
	public void reloadConfig(){
		config = new FileConfiguration();
		try{
			if(getConfigFile().exists()) config.load(getConfigFile());
		}catch(IOException e){
			getLogger().severe("Cannot load " + getConfigFile() + ": " + e);
		}
	}

	public void saveConfig(){
		try{
			config.save(getConfigFile());
		}catch(IOException e){
			getLogger().severe("Cannot save " + getConfigFile() + ": " + e);
		}
	}

	public void saveDefaultConfig(){
		if(getConfigFile().exists()) return;
		getConfigFile().getParentFile().mkdirs();
		try(InputStream in = getClass().getResourceAsStream("/config.yml")){
			Files.copy(in, getConfigFile().toPath());
		}catch(IOException e){
			getLogger().severe("Cannot save " + getConfigFile() + ": " + e);
		}
	}
}
