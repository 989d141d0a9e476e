// Stand-in for the Bukkit API: a YAML file read and written through dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Concrete and YAML-only here, while Bukkit's FileConfiguration is abstract with YamlConfiguration
 * as its YAML form.
 */
@SuppressWarnings("unchecked")
public class FileConfiguration{

	/**
	 * Sections are plain maps here, not Bukkit's MemorySection objects.
	 */
	private Map<String, Object> root = new LinkedHashMap<>();

	public void load(File file) throws IOException{
		try(Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)){
			Map<String, Object> loaded = new Yaml().load(in);
			root = loaded != null ? loaded : new LinkedHashMap<>();
		}
	}

	public void save(File file) throws IOException{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try(Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)){
			new Yaml(options).dump(root, out);
		}
	}

	private Object get(String path){
		Object node = root;
		for(String key : path.split("\\.")){
			if(!(node instanceof Map)) return null;
			node = ((Map<String, Object>) node).get(key);
		}
		return node;
	}

	public boolean contains(String path){
		return get(path) != null;
	}

	public int getInt(String path){
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path){
		Object value = get(path);
		return value != null ? value.toString() : null;
	}

	public void set(String path, Object value){
		String[] keys = path.split("\\.");
		Map<String, Object> node = root;
		for(int i = 0; i < keys.length - 1; i++){
			if(!(node.get(keys[i]) instanceof Map)){
				if(value == null) return;
				node.put(keys[i], new LinkedHashMap<String, Object>());
			}
			node = (Map<String, Object>) node.get(keys[i]);
		}
		if(value == null){
			node.remove(keys[keys.length - 1]);
		}else{
			node.put(keys[keys.length - 1], value);
		}
	}
}
