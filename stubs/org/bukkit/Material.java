// Stand-in for the Bukkit API: block types and their ids.
package org.bukkit;

public enum Material{
	AIR(0), LAPIS_BLOCK(22);

	private final int id;

	Material(int id){
		this.id = id;
	}

	public int getId(){
		return id;
	}

	public static Material getMaterial(int id){
		for(Material m : values()){
			if(m.id == id) return m;
		}
		return null;
	}
}
