/*
 * Listens for player events that show, protect and remove the lock blocks recorded by Commands.
 * Joining players with the update permission see the update notice. Left-clicking a lock shows its
 * owner and lock time, and right-clicking lets the owner or a bypass holder remove it. Any break
 * event on a lock is cancelled. To find a lock, each handler first filters by the configured
 * material, then walks the server's offline players and compares the block with the coordinates
 * stored under that player's uuid key, or else the name key.
 */
package fr.belsarix.shiplocking;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class Events implements Listener{
	
	public ShipLocking plugin;
	
	public Events(ShipLocking instance) {
		this.plugin = instance;
	}
	
	/**
	 * Reads static update flags kept on ShipLocking.
	 */
	@EventHandler
	public void onJoinUpdater(PlayerJoinEvent e){
		Player player = e.getPlayer();
		if(player.hasPermission("shiplocking.update")){
			if(ShipLocking.update){
				player.sendMessage(ChatColor.YELLOW + "An update is available: " + ShipLocking.name + " (" + ShipLocking.type + " for " + ShipLocking.version + ")");
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onInteract(PlayerInteractEvent e){
		
		Player player = e.getPlayer();
		
		// LEFT_CLICK_BLOCK carries a clicked block, so the block is present in this branch.
		if(e.getAction() == Action.LEFT_CLICK_BLOCK){
			Block b = e.getClickedBlock();
			int mat = plugin.getConfig().getInt("material");
			
		
			
			// The material check is a quick filter before the per-player scan, which compares
			// against every stored record.
			if(b.getTypeId() == mat){
				// Cost grows with the number of players the server knows, and a record is only
				// matched if its owner appears in this list.
				for(OfflinePlayer owner : Bukkit.getOfflinePlayers()){
					String name = owner.getName();
					String uuid = owner.getUniqueId().toString();
					String namepath = "players." + name;
					String uuidpath = "players." + uuid;
					
					// The uuid record takes priority; the name record is consulted only when no
					// uuid record exists for that player.
					if(plugin.getConfig().contains(uuidpath)){
						
						
						World lockWorld = Bukkit.getWorld(plugin.getConfig().getString(uuidpath + ".world"));
						// The worlds are compared by reference, which works because Bukkit hands
						// out one World object per loaded world.
						if(b.getWorld() == lockWorld){
	
							Block lock = lockWorld.getBlockAt(plugin.getConfig().getInt(uuidpath + ".x"), plugin.getConfig().getInt(uuidpath + ".y"), plugin.getConfig().getInt(uuidpath + ".z"));
								
							// Block equality compares world and coordinates, so only the exact
							// stored block matches.
							if(b.equals(lock)){
								String lockDate = plugin.getConfig().getString(uuidpath + ".time");
								
								// %player% becomes the owner's name and %date% becomes the stored
								// time text.
								player.sendMessage(plugin.getConfig().getString("left_click").replaceAll("&((?i)[0-9a-fk-or])", "§$1").replaceAll("%player%", name).replaceAll("%date%", lockDate));
							}
						}

					}else if(plugin.getConfig().contains(namepath)){
			
						
						World lockWorld = Bukkit.getWorld(plugin.getConfig().getString(namepath + ".world"));
						if(b.getWorld() == lockWorld){
	
							Block lock = lockWorld.getBlockAt(plugin.getConfig().getInt(namepath + ".x"), plugin.getConfig().getInt(namepath + ".y"), plugin.getConfig().getInt(namepath + ".z"));
								
							if(b.equals(lock)){
								String lockDate = plugin.getConfig().getString(namepath + ".time");
								
								player.sendMessage(plugin.getConfig().getString("left_click").replaceAll("&((?i)[0-9a-fk-or])", "§$1").replaceAll("%player%", name).replaceAll("%date%", lockDate));
							}
						}
					}
				}
			}
			
			
			
		}
		// A separate check rather than an else, though a single event carries only one action.
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK){
			Block b = e.getClickedBlock();
			int mat = plugin.getConfig().getInt("material");
			if(b.getTypeId() == mat){
				for(OfflinePlayer owner : Bukkit.getOfflinePlayers()){
					String name = owner.getName();
					String uuid = owner.getUniqueId().toString();
					String namepath = "players." + name;
					String uuidpath = "players." + uuid;
					
					if(plugin.getConfig().contains(uuidpath)){
						
						
						World lockWorld = Bukkit.getWorld(plugin.getConfig().getString(uuidpath + ".world"));
						if(b.getWorld() == lockWorld){
	
							Block lock = lockWorld.getBlockAt(plugin.getConfig().getInt(uuidpath + ".x"), plugin.getConfig().getInt(uuidpath + ".y"), plugin.getConfig().getInt(uuidpath + ".z"));
								
							if(b.equals(lock)){
								
								// Ownership is decided by case-insensitive name, not by uuid.
								if(player.getName().equalsIgnoreCase(name)){
									if(player.hasPermission("shiplocking.break")){
										b.setType(Material.AIR);
										// Both keys are cleared so that no name-keyed record is
										// left behind after removal.
										plugin.getConfig().set(uuidpath, null);
										plugin.getConfig().set(namepath, null);
										plugin.saveConfig();
										
										player.sendMessage(plugin.getConfig().getString("unlock").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
										
									}else{
										player.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
									}
								}else if(player.hasPermission("shiplocking.bypass")){
									b.setType(Material.AIR);
									plugin.getConfig().set(uuidpath, null);
									plugin.getConfig().set(namepath, null);
									plugin.saveConfig();
									
									player.sendMessage(plugin.getConfig().getString("break_player").replaceAll("&((?i)[0-9a-fk-or])", "§$1").replaceAll("%player%", name));
								}else{
									player.sendMessage(plugin.getConfig().getString("cant_break").replaceAll("&((?i)[0-9a-fk-or])", "§$1").replaceAll("%player%", name));
								}
								
							}
						}

					}else if(plugin.getConfig().contains(namepath)){
			
						
						World lockWorld = Bukkit.getWorld(plugin.getConfig().getString(namepath + ".world"));
						if(b.getWorld() == lockWorld){
	
							Block lock = lockWorld.getBlockAt(plugin.getConfig().getInt(namepath + ".x"), plugin.getConfig().getInt(namepath + ".y"), plugin.getConfig().getInt(namepath + ".z"));
								
							if(b.equals(lock)){
								
								if(player.getName().equalsIgnoreCase(name)){
									if(player.hasPermission("shiplocking.break")){
										b.setType(Material.AIR);
										plugin.getConfig().set(namepath, null);
										plugin.saveConfig();
										
										player.sendMessage(plugin.getConfig().getString("unlock").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
										
									}else{
										player.sendMessage(plugin.getConfig().getString("dont_have_permission").replaceAll("&((?i)[0-9a-fk-or])", "§$1"));
									}
								}else if(player.hasPermission("shiplocking.bypass")){
									b.setType(Material.AIR);
									plugin.getConfig().set(namepath, null);
									plugin.saveConfig();
									
									player.sendMessage(plugin.getConfig().getString("break_player").replaceAll("&((?i)[0-9a-fk-or])", "§$1").replaceAll("%player%", name));
								}else{
									player.sendMessage(plugin.getConfig().getString("cant_break").replaceAll("&((?i)[0-9a-fk-or])", "§$1").replaceAll("%player%", name));
								}
								
							}
						}
							
					}
				}
			}
		}
	}
	
	/**
	 * Breaking a recorded lock is always cancelled, so locks go away only through the command or
	 * by right-clicking.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onBreak(BlockBreakEvent e){
		
		Block b = e.getBlock();
		int mat = plugin.getConfig().getInt("material");
		if(b.getTypeId() == mat){
			for(OfflinePlayer owner : Bukkit.getOfflinePlayers()){
				String name = owner.getName();
				String uuid = owner.getUniqueId().toString();
				String namepath = "players." + name;
				String uuidpath = "players." + uuid;
				
				if(plugin.getConfig().contains(uuidpath)){
					
					
					World lockWorld = Bukkit.getWorld(plugin.getConfig().getString(uuidpath + ".world"));
					if(b.getWorld() == lockWorld){

						Block lock = lockWorld.getBlockAt(plugin.getConfig().getInt(uuidpath + ".x"), plugin.getConfig().getInt(uuidpath + ".y"), plugin.getConfig().getInt(uuidpath + ".z"));
							
						if(b.equals(lock)){
							// The loop keeps scanning the remaining players after cancelling,
							// which has no further effect on the event.
							e.setCancelled(true);
						}
				
					}

				}else if(plugin.getConfig().contains(namepath)){
		
					
					World lockWorld = Bukkit.getWorld(plugin.getConfig().getString(namepath + ".world"));
					if(b.getWorld() == lockWorld){

						Block lock = lockWorld.getBlockAt(plugin.getConfig().getInt(namepath + ".x"), plugin.getConfig().getInt(namepath + ".y"), plugin.getConfig().getInt(namepath + ".z"));
							
						// Same cancel for a lock recorded only under the owner's name.
						if(b.equals(lock))
							e.setCancelled(true);
					}
				}
				
			}
		}
	}
}
