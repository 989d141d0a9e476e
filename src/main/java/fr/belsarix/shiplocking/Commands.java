/*
 * Handles the plugin's chat commands: shiplock or slock places or removes a lock block for the
 * sender or for a named player, while shiplocking or slocking offers reload and version. A lock is
 * a block of the configured material put at the sender's position. It is recorded in the plugin
 * config under players.<uuid> with x, y, z, world and a formatted time, and saveConfig persists
 * each change. A players.<name> record is read and removed but never written here. Messages come
 * from config keys, with & colour codes turned into § codes, and the Events listener reads the
 * same records.
 */
package fr.belsarix.shiplocking;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Holds no state besides the plugin reference, so every call rereads the live config.
 */
public class Commands implements CommandExecutor{

	/**
	 * Supplies the config, the message prefix, the plugin description and the save and reload
	 * methods used by every branch.
	 */
	public ShipLocking plugin;
	
	public Commands(ShipLocking instance) {
		this.plugin = instance;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Labels other than shiplock or slock fall into the admin branch, and labels matching
		// neither pair return false.
		if(!label.equalsIgnoreCase("shiplock") && !label.equalsIgnoreCase("slock")){
			if(!label.equalsIgnoreCase("shiplocking") && !label.equalsIgnoreCase("slocking")) return false;
			// Only the one-argument forms reload and version are recognised; any other argument
			// count or word returns false, which Bukkit answers with the command's usage text.
			if(args.length == 1){
				if(args[0].equalsIgnoreCase("reload")){
					if(sender.hasPermission("shiplocking.reload")){
						// The path is relative to the server's working directory; a missing file
						// is written from the bundled default instead of reloaded.
						if(new File("plugins/ShipLocking/config.yml").exists()){
							plugin.reloadConfig();
							sender.sendMessage(this.plugin.prefix + "Reloaded config.yml !");
						}else{
							this.plugin.saveDefaultConfig();
							sender.sendMessage(this.plugin.prefix + "Created and loaded config.yml !");
						}
						
						
						// Reuses the static update flags, so a reloading admin sees the same
						// notice that joining players get.
						if(sender.hasPermission("shiplocking.update")){
							if(ShipLocking.update){
								sender.sendMessage(ChatColor.YELLOW + "An update is available: " + ShipLocking.name + " (" + ShipLocking.type + " for " + ShipLocking.version + ")");
							}
						}
						
					}else{
						// The regex turns each & plus a colour or format code into a § code,
						// case-insensitively, so "&cNo" becomes "§cNo".
						sender.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
					}
					return true;
				}
				if(args[0].equalsIgnoreCase("version")){
					if(sender.hasPermission("shiplocking.version")){
						sender.sendMessage(this.plugin.prefix + "Version: " + this.plugin.description.getVersion());
					}else{
						sender.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
					}
					return true;
				}
				return false;
			}
			return false;
		}
			
		// Console and other non-player senders only get the console message, since a lock needs a
		// sender position.
		if(sender instanceof Player){	
			Player player = (Player) sender;
			Location loc = player.getLocation();
			// Read as a numeric block ID and passed to the deprecated setTypeId when placing.
			int mat = plugin.getConfig().getInt("material");
		
			// With no argument the command toggles the sender's own lock: it removes existing
			// records, or places a new lock if there are none.
			if(args.length == 0){
				
				String uuid = player.getUniqueId().toString();
				String name = player.getName();
				String uuidpath = "players." + uuid;
				String namepath = "players." + name;
				
				if(plugin.getConfig().contains(namepath) || plugin.getConfig().contains(uuidpath)){
					
					// A name-keyed record is removed first; its block is set to air at the stored
					// coordinates and the whole key is cleared.
					if(plugin.getConfig().contains(namepath)){
						int lockX = plugin.getConfig().getInt(namepath + ".x");
						int lockY = plugin.getConfig().getInt(namepath + ".y");
						int lockZ = plugin.getConfig().getInt(namepath +".z");
						String worldName = plugin.getConfig().getString(namepath + ".world");
						World world = Bukkit.getServer().getWorld(worldName);
						
						if(player.hasPermission("shiplocking.remove")){
							Location loc2 = new Location(world, lockX, lockY, lockZ);
							loc2.getBlock().setType(Material.AIR);
							plugin.getConfig().set(namepath, null);
							plugin.saveConfig();
							
							player.sendMessage(plugin.getConfig().getString("unlock").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
						}else{
							player.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
						}
					}		
					// Checked after the name branch, so a sender with both records loses both in
					// one call when they have the remove permission.
					if(plugin.getConfig().contains(uuidpath)){
						int lockX = plugin.getConfig().getInt(uuidpath + ".x");
						int lockY = plugin.getConfig().getInt(uuidpath + ".y");
						int lockZ = plugin.getConfig().getInt(uuidpath + ".z");
						String worldName = plugin.getConfig().getString(uuidpath + ".world");
						World world = Bukkit.getServer().getWorld(worldName);
						
						if(player.hasPermission("shiplocking.remove")){
							Location loc2 = new Location(world, lockX, lockY, lockZ);
							loc2.getBlock().setType(Material.AIR);
							plugin.getConfig().set(uuidpath, null);
							plugin.saveConfig();
							
							player.sendMessage(plugin.getConfig().getString("unlock").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
						}else{
							player.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
						}
					}else{
						if(loc.getBlock() != null){
							Block b = loc.getBlock();
							// Only an air block is replaced, so the lock never overwrites an
							// existing block.
							if(b.getType() == Material.AIR){
								if(player.hasPermission("shiplocking.place")){
									b.setTypeId(mat);
									Date date = new Date();
									// The timestamp pattern comes from the date_format config key
									// and is stored as text for the left-click message.
									SimpleDateFormat format = new SimpleDateFormat(plugin.getConfig().getString("date_format"));
									plugin.getConfig().set(uuidpath + ".x", b.getX());
									plugin.getConfig().set(uuidpath + ".y", b.getY());
									plugin.getConfig().set(uuidpath + ".z", b.getZ());
									plugin.getConfig().set(uuidpath + ".world", player.getWorld().getName());
									plugin.getConfig().set(uuidpath + ".time", format.format(date));
									// Clearing the name key leaves the uuid key as the only record
									// for this player.
									plugin.getConfig().set(namepath, null);
									plugin.saveConfig();
									
									player.sendMessage(plugin.getConfig().getString("lock").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
								}else{
									player.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
								}
							}else{
								player.sendMessage(plugin.getConfig().getString("cant_place").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
							}
						}
					}
					
					
					
				}else{
					// Same placement as above, for a sender with no record under either key.
					if(loc.getBlock() != null){
						Block b = loc.getBlock();
						if(b.getType() == Material.AIR){
							if(player.hasPermission("shiplocking.place")){
								b.setTypeId(mat);
								Date date = new Date();
								SimpleDateFormat format = new SimpleDateFormat(plugin.getConfig().getString("date_format"));
								plugin.getConfig().set(uuidpath + ".x", b.getX());
								plugin.getConfig().set(uuidpath + ".y", b.getY());
								plugin.getConfig().set(uuidpath + ".z", b.getZ());
								plugin.getConfig().set(uuidpath + ".world", player.getWorld().getName());
								plugin.getConfig().set(uuidpath + ".time", format.format(date));
								plugin.getConfig().set(namepath, null);
								plugin.saveConfig();
								
								player.sendMessage(plugin.getConfig().getString("lock").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
							}else{
								player.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
							}
						}else{
							player.sendMessage(plugin.getConfig().getString("cant_place").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
						}
					}
				}
				return true;
			}else if(args.length == 1){
				
				// Resolves a uuid from the typed name first; an online player whose name or
				// display name matches overrides it below.
				String uuid = Bukkit.getOfflinePlayer(args[0]).getUniqueId().toString();
	
				Player target = null;
				// The loop does not stop at a match, so if several players match, the last one in
				// the online list wins.
				for(Player currentPlayer : Bukkit.getOnlinePlayers()){
					if(currentPlayer.getName().equalsIgnoreCase(args[0])){
						target = currentPlayer;
					}else if(currentPlayer.getDisplayName().equalsIgnoreCase(args[0])){
						target = currentPlayer;
					}
				}
				if(target != null)
					uuid = target.getUniqueId().toString();
	
				String name = args[0];
				String namepath = "players." + name;
				String uuidpath = "players." + uuid;

				
				// With no record for the target, the sender places a lock on the target's behalf
				// at the sender's own position, under the splace permission.
				if(!plugin.getConfig().contains(namepath) && !plugin.getConfig().contains(uuidpath)){
					if(loc.getBlock() != null){
						Block b = loc.getBlock();
						if(b.getType() == Material.AIR){
							if(player.hasPermission("shiplocking.splace")){
								b.setTypeId(mat);
								Date date = new Date();
								// Uses a fixed dd/MM/yy HH:mm:ss pattern here rather than the
								// date_format key.
								SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
								plugin.getConfig().set(uuidpath + ".x", b.getX());
								plugin.getConfig().set(uuidpath + ".y", b.getY());
								plugin.getConfig().set(uuidpath + ".z", b.getZ());
								plugin.getConfig().set(uuidpath + ".world", player.getWorld().getName());
								plugin.getConfig().set(uuidpath + ".time", format.format(date));
								plugin.getConfig().set(namepath, null);
								plugin.saveConfig();
								
								// %player% is filled with the argument as typed, not with the
								// resolved player's name.
								player.sendMessage(plugin.getConfig().getString("lock_player").replaceAll("&((?i)[0-9a-fk-or])", "§$1").replaceAll("%player%", name));
							}else{
								player.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
							}
						}else{
							player.sendMessage(plugin.getConfig().getString("cant_place").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
						}
					}
				}else{

					// The name and uuid records are each checked and removed separately under
					// sremove, and each removal sends its own message.
					if(plugin.getConfig().contains(namepath)){
						int lockX = plugin.getConfig().getInt(namepath + ".x");
						int lockY = plugin.getConfig().getInt(namepath + ".y");
						int lockZ = plugin.getConfig().getInt(namepath +".z");
						String worldName = plugin.getConfig().getString(namepath + ".world");
						World world = Bukkit.getServer().getWorld(worldName);
						
						if(player.hasPermission("shiplocking.sremove")){
							Location loc2 = new Location(world, lockX, lockY, lockZ);
							loc2.getBlock().setType(Material.AIR);
							plugin.getConfig().set(namepath, null);
							plugin.saveConfig();
							
							player.sendMessage(plugin.getConfig().getString("unlock_player").replaceAll("&((?i)[0-9a-fk-or])", "§$1").replaceAll("%player%", name));
						}else{
							player.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
						}
					}
					
					if(plugin.getConfig().contains(uuidpath)){


						int lockX = plugin.getConfig().getInt(uuidpath + ".x");
						int lockY = plugin.getConfig().getInt(uuidpath + ".y");
						int lockZ = plugin.getConfig().getInt(uuidpath + ".z");
						String worldName = plugin.getConfig().getString(uuidpath + ".world");
						World world = Bukkit.getServer().getWorld(worldName);
						
						if(player.hasPermission("shiplocking.sremove")){
							Location loc2 = new Location(world, lockX, lockY, lockZ);
							loc2.getBlock().setType(Material.AIR);
							plugin.getConfig().set(uuidpath, null);
							plugin.saveConfig();
							
							player.sendMessage(plugin.getConfig().getString("unlock_player").replaceAll("&((?i)[0-9a-fk-or])", "§$1").replaceAll("%player%", name));
						}else{
							player.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
						}
						
					}
				}
					
				
				
				return true;
			}
			
		}else{
			sender.sendMessage(plugin.getConfig().getString("console").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
			return true;
		}
		// Reached only by players who give two or more arguments, which Bukkit answers with usage
		// text.
		return false;
	}

}
