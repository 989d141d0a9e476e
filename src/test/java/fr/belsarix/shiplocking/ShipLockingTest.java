/*
 * Runs scripted lines through Main.run, captures what is printed, and checks messages, block type
 * ids and the config.yml on disk. @Before deletes that file so each test starts from the bundled
 * default, and the helpers read or rewrite it between runs.
 */
package fr.belsarix.shiplocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.Main;
import org.junit.Before;
import org.junit.Test;

public class ShipLockingTest{

	/**
	 * The plug-in's own config path, relative to the working directory.
	 */
	private static final File CONFIG = new File("plugins/ShipLocking/config.yml");
	private static final String DATE = "\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d";

	@Before
	public void removeConfig(){
		// delete just returns false when there is no file.
		CONFIG.delete();
	}

	private static String run(String... lines) throws Exception{
		return runEditing(() -> {}, lines);
	}

	/** Runs the lines on the stand-in server, applying the edit just before each reload line, and returns what was printed. */
	private static String runEditing(Runnable edit, String... lines) throws Exception{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try{
			// The edit runs as the line is read, before Main acts on it; a join line granting
			// shiplocking.reload matches too, so edits here run twice and must give the same
			// result when repeated.
			Main.run(new BufferedReader(new StringReader(String.join("\n", lines))){
				@Override
				public String readLine() throws IOException{
					String line = super.readLine();
					if(line != null && line.contains("reload")) edit.run();
					return line;
				}
			});
		}finally{
			System.setOut(console);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Unchecked, so these helpers can run inside Runnable edits.
	 */
	private static String config(){
		try{
			return new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8);
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}

	private static void write(String yml){
		try{
			Files.write(CONFIG.toPath(), yml.getBytes(StandardCharsets.UTF_8));
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads the static server the last run left, so call it only after a run.
	 */
	private static String uuid(String name){
		return Bukkit.getOfflinePlayer(name).getUniqueId().toString();
	}

	@Test
	public void startWritesTheDefaultConfigAndKeepsAnExistingOne() throws Exception{
		// A run with no lines only enables the plug-in, which writes the default config.
		run();
		assertTrue(config().contains("material: 22"));
		// A config lacking most keys is kept as written, as the custom lock message then proves.
		write("material: 22\ndate_format: yyyy\nlock: kept\n");
		assertEquals("[a] kept\n", run("join a shiplocking.place", "cmd a slock"));
	}

	@Test
	public void lockPlacesTheBlockAndSavesTheEntry() throws Exception{
		// Location floors each coordinate, so standing at 3.5 70 -2.5 locks 3 70 -3.
		assertEquals("[a] §aYour ship is locked !\n22\n", run("join a shiplocking.place", "tp a 3.5 70 -2.5", "cmd a slock", "block 3 70 -3"));
		String config = config();
		assertTrue(config.contains(uuid("a") + ":\n    x: 3\n    y: 70\n    z: -3\n    world: world\n    time: "));
		assertTrue(config.matches("(?s).*time: " + DATE + "\n.*"));
	}

	@Test
	public void secondLockRemovesIt() throws Exception{
		// The same lock command a second time removes the lock, and the block goes back to 0.
		assertEquals("[a] §aYour ship is locked !\n[a] §aYour ship is unlocked !\n0\n", run("join a shiplocking.place shiplocking.remove", "cmd a slock", "cmd a shiplock", "block 0 64 0"));
		assertFalse(config().contains(uuid("a")));
	}

	@Test
	public void lockForAnotherPlayerUnderHisUuidIsShownOnLeftClick() throws Exception{
		// Bob is locked before he joins; his name-based UUID is the same either way.
		String out = run("join admin shiplocking.splace shiplocking.sremove", "cmd admin shiplock bob", "join bob", "left bob 0 64 0", "cmd admin shiplock bob", "block 0 64 0");
		assertTrue(out, out.matches("\\[admin] §aThe ship of bob is locked !\n\\[bob] §eLocked by bob on " + DATE + "\n\\[admin] §aThe ship of bob is unlocked !\n0\n"));
	}

	@Test
	public void lockRefusalsLeaveTheBlocks() throws Exception{
		// b's spot is taken, c lacks place and splace, a lacks remove; so 0 64 0 stays 22 and 5 64
		// 5 stays 0.
		String out = run("join a shiplocking.place", "cmd a slock", "join b shiplocking.place", "cmd b slock", "join c", "tp c 5 64 5", "cmd c slock", "cmd c slock a", "cmd a slock", "block 0 64 0", "block 5 64 5");
		assertEquals("[a] §aYour ship is locked !\n[b] §cYou can't place a lock here !\n[c] §cYou don't have permission !\n[c] §cYou don't have permission !\n[a] §cYou don't have permission !\n22\n0\n", out);
		assertEquals("[admin] §aThe ship of bob is locked !\n[admin] §cYou don't have permission !\n22\n", run("join admin shiplocking.splace", "cmd admin slock bob", "cmd admin slock bob", "block 0 64 0"));
	}

	@Test
	public void consoleCannotLock() throws Exception{
		assertEquals("[console] §cOnly a player can lock a ship !\n", run("cmd console shiplock"));
	}

	@Test
	public void reloadAppliesAnEditedConfigAndRewritesADeletedOne() throws Exception{
		// The edit changes the locked message before reload, so the next lock shows the new text.
		String out = runEditing(() -> write(config().replace("Your ship is locked", "Locked")), "join a shiplocking.reload shiplocking.place", "cmd a slocking reload", "cmd a slock");
		assertEquals("[a] §6[ShipLocking] §rReloaded config.yml !\n[a] §aLocked !\n", out);
		// With the file deleted before reload, the plug-in writes it again.
		assertEquals("[a] §6[ShipLocking] §rCreated and loaded config.yml !\n", runEditing(CONFIG::delete, "join a shiplocking.reload", "cmd a shiplocking reload"));
		assertTrue(CONFIG.exists());
		assertEquals("[a] §cYou don't have permission !\n", run("join a", "cmd a slocking reload"));
	}

	@Test
	public void versionAndUsage() throws Exception{
		String out = run("join a shiplocking.version", "join b", "cmd a shiplocking version", "cmd b slocking version", "cmd a shiplocking", "cmd a shiplocking other", "cmd a slock x y");
		// Usage lines come from plugin.yml, sent by PluginCommand when the executor returns false.
		assertEquals("[a] §6[ShipLocking] §rVersion: 1.0\n[b] §cYou don't have permission !\n[a] /shiplocking <reload|version>\n[a] /shiplocking <reload|version>\n[a] /shiplock [player]\n", out);
	}

	@Test
	public void rightClickRemovesTheLockForItsOwnerOrABypass() throws Exception{
		// c is refused and the block stays 22; the owner with break, then b with bypass, remove
		// it.
		String out = run("join a shiplocking.place shiplocking.break", "join b shiplocking.bypass", "join c", "cmd a slock", "right c 0 64 0", "block 0 64 0", "right a 0 64 0", "block 0 64 0",
				"cmd a slock", "right b 0 64 0", "block 0 64 0");
		assertEquals("[a] §aYour ship is locked !\n[c] §cThis lock belongs to a !\n22\n[a] §aYour ship is unlocked !\n0\n[a] §aYour ship is locked !\n[b] §aYou removed the lock of a !\n0\n", out);
		assertEquals("[a] §aYour ship is locked !\n[a] §cYou don't have permission !\n22\n", run("join a shiplocking.place", "cmd a slock", "right a 0 64 0", "block 0 64 0"));
	}

	@Test
	public void breakingALockIsCancelled() throws Exception{
		// Main clears the block only for an uncancelled break, so 22 shows the cancel.
		assertEquals("[a] §aYour ship is locked !\n22\n", run("join a shiplocking.place", "cmd a slock", "break a 0 64 0", "block 0 64 0"));
	}

	private static void setUpdateUrl(String url) throws Exception{
		// Needs the default config to contain update_url: '' for the replace to apply.
		run();
		write(config().replace("update_url: ''", "update_url: '" + url + "'"));
	}

	@Test
	public void updateNoticeNamesTheNewestFile() throws Exception{
		Path files = Files.createTempFile("files", ".json");
		setUpdateUrl(files.toUri().toString());
		// Read only at the next enable; the last entry, v1.1, does not end with version 1.0, so it
		// is an update.
		Files.write(files, "[{\"name\": \"ShipLocking v1.0\"}, {\"name\": \"ShipLocking v1.1\", \"releaseType\": \"beta\", \"gameVersion\": \"1.12\"}]".getBytes(StandardCharsets.UTF_8));
		String notice = "[a] §eAn update is available: ShipLocking v1.1 (beta for 1.12)\n";
		// The notice goes to a on join and again after reload, and never to b.
		assertEquals(notice + "[a] §6[ShipLocking] §rReloaded config.yml !\n" + notice, run("join a shiplocking.update shiplocking.reload", "join b", "cmd a slocking reload"));
		Files.write(files, "[{\"name\": \"ShipLocking v1.0\"}]".getBytes(StandardCharsets.UTF_8));
		assertEquals("", run("join a shiplocking.update"));
	}

	@Test(timeout = 30000)
	public void failedUpdateCheckWarnsOnceAndLocksStillWork() throws Exception{
		// A missing file makes the check throw, which must log one warning and still let locks
		// work.
		setUpdateUrl(new File("missing.json").toURI().toString());
		List<LogRecord> warnings = new ArrayList<>();
		Logger logger = Logger.getLogger("ShipLocking");
		Handler handler = new Handler(){
			@Override
			public void publish(LogRecord record){
				warnings.add(record);
			}

			@Override
			public void flush(){
			}

			@Override
			public void close(){
			}
		};
		logger.addHandler(handler);
		assertEquals("[a] §aYour ship is locked !\n", run("join a shiplocking.update shiplocking.place", "cmd a slock"));
		assertEquals(1, warnings.size());
		// The socket accepts but never answers, so the 5000 ms read timeout gives the second
		// warning.
		try(ServerSocket silent = new ServerSocket(0)){
			// Deleted first because the earlier edit removed the empty update_url that
			// setUpdateUrl replaces.
			CONFIG.delete();
			setUpdateUrl("http://localhost:" + silent.getLocalPort() + "/files");
			assertEquals("", run("join a shiplocking.update"));
		}
		logger.removeHandler(handler);
		assertEquals(2, warnings.size());
	}
}
