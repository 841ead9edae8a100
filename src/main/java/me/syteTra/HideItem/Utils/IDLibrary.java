package me.syteTra.HideItem.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.bukkit.Material;

/**
 * The bundled ids.txt: each line holds an "id:data" and the name of the material it stands for on
 * servers without numeric ids.
 */
public class IDLibrary {
    private static HashMap<String, String> ids = new HashMap<String, String>();

    public IDLibrary() {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(IDLibrary.class.getResourceAsStream("/ids.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2) {
                    ids.put(parts[0], parts[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Gives the material for a config value such as 351:10; an id without data means data 0, and a value the table lacks gives AIR
    public static Material getMaterial(String value) {
        String name = ids.get(value.contains(":") ? value : value + ":0");
        return name == null ? Material.AIR : Material.getMaterial(name);
    }
}
