// Stand-in for the Bukkit API: one block of a world and its type id.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block{

	private final World world;
	private final int x, y, z;
	private int typeId;

	public Block(World world, int x, int y, int z){
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType(){
		return Material.getMaterial(typeId);
	}

	public void setType(Material type){
		typeId = type.getId();
	}

	public int getTypeId(){
		return typeId;
	}

	/**
	 * Always true, unlike Bukkit's changed-or-not result.
	 */
	public boolean setTypeId(int id){
		typeId = id;
		return true;
	}

	public int getX(){
		return x;
	}

	public int getY(){
		return y;
	}

	public int getZ(){
		return z;
	}

	public World getWorld(){
		return world;
	}
}
