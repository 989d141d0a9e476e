// Stand-in for the Bukkit server's start: one world, the plug-in that plugin.yml names, then typed lines (see README).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main{

	public static void main(String[] args) throws Exception{
		run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public static void run(BufferedReader in) throws Exception{
		Server server = new Server();
		Bukkit.setServer(server);
		World world = new World("world");
		server.worlds.put(world.getName(), world);
		PluginDescriptionFile description = new PluginDescriptionFile(Main.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
		for(Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()){
			PluginCommand command = new PluginCommand((String) entry.getValue().get("usage"));
			server.commands.put(entry.getKey(), command);
			for(Object alias : (List<?>) entry.getValue().get("aliases")) server.commands.put((String) alias, command);
		}
		plugin.onEnable();

		CommandSender console = new CommandSender(){
			@Override
			public void sendMessage(String message){
				System.out.println("[console] " + message);
			}

			@Override
			public boolean hasPermission(String permission){
				return true;
			}
		};
		PluginManager events = server.getPluginManager();
		for(String line; (line = in.readLine()) != null;){
			String[] w = line.trim().split(" +");
			Player player = w.length > 1 ? server.players.get(w[1]) : null;
			try{
				switch(w[0]){
				case "join":
					// Permissions here are the join line's extra words, not ops or permission
					// plug-ins as on a Bukkit server.
					player = new Player(w[1], new Location(world, 0, 64, 0), new HashSet<>(Arrays.asList(w).subList(2, w.length)));
					server.players.put(w[1], player);
					events.callEvent(new PlayerJoinEvent(player));
					break;
				case "tp":
					player.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
					break;
				case "cmd":
					// An unknown command throws here and prints as an error line; Bukkit would
					// report an unknown command instead.
					server.commands.get(w[2].toLowerCase()).execute(w[1].equals("console") ? console : player, w[2], Arrays.copyOfRange(w, 3, w.length));
					break;
				case "left":
				case "right":
					Action action = w[0].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
					events.callEvent(new PlayerInteractEvent(player, action, blockAt(world, w, 2)));
					break;
				case "break":
					BlockBreakEvent event = new BlockBreakEvent(blockAt(world, w, 2));
					events.callEvent(event);
					if(!event.isCancelled()) event.getBlock().setType(Material.AIR);
					break;
				case "block":
					System.out.println(blockAt(world, w, 1).getTypeId());
					break;
				default:
					System.out.println("Unknown line: " + line);
				}
			}catch(RuntimeException e){
				System.out.println("Error on line: " + line + ": " + e);
			}
		}
	}

	private static Block blockAt(World world, String[] w, int i){
		return world.getBlockAt(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
	}
}
