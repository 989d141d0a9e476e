// Stand-in for the Bukkit API: chat colours, written as § and their code.
package org.bukkit;

public enum ChatColor{
	/**
	 * Only three colours.
	 */
	GOLD('6'), YELLOW('e'), RESET('r');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	@Override
	public String toString(){
		return "§" + code;
	}
}
