/*
 * Keeps the hidden state in a MySQL table that holds one name per row. readDataBase creates the
 * table and copies each stored name into Main.saveChanges, and the other methods check, add or
 * drop one name. Each call opens its own connection from the mysql.* config values and closes it
 * through try-with-resources, so no connection is kept between calls. A failed call changes
 * nothing, and containsData then reports the name as absent.
 */
package me.syteTra.HideItem.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import me.syteTra.HideItem.Main;

/**
 * Saved state in MySQL: a row in hideitem_players for each player who hides the others. Errors are
 * printed and not thrown, since the callers catch nothing.
 */
public class MySQL {

    private Connection connect(Main plugin) throws SQLException {
        String url = "jdbc:mysql://" + plugin.getConfig().getString("mysql.host") + ":" + plugin.getConfig().getInt("mysql.port") + "/"
                + plugin.getConfig().getString("mysql.database");
        return DriverManager.getConnection(url, plugin.getConfig().getString("mysql.username"), plugin.getConfig().getString("mysql.password"));
    }

    //Creates the table if it is absent and marks every stored name as hiding, as saved.txt does
    public void readDataBase(Main plugin) {
        try (Connection c = connect(plugin); Statement s = c.createStatement()) {
            // The name is the primary key, so a name is stored at most once, and INSERT IGNORE in
            // insertData turns a repeat into no change.
            s.executeUpdate("CREATE TABLE IF NOT EXISTS hideitem_players (name VARCHAR(36) NOT NULL PRIMARY KEY)");
            try (ResultSet rs = s.executeQuery("SELECT name FROM hideitem_players")) {
                while (rs.next()) {
                    Main.saveChanges.put(rs.getString(1), true);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean containsData(String name, Main plugin) {
        try (Connection c = connect(plugin); PreparedStatement ps = c.prepareStatement("SELECT 1 FROM hideitem_players WHERE name = ?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                // Only whether a row matched is asked, so one hit is enough for true.
                return rs.next();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void insertData(String name, Main plugin) {
        update("INSERT IGNORE INTO hideitem_players (name) VALUES (?)", name, plugin);
    }

    public void removeData(String name, Main plugin) {
        update("DELETE FROM hideitem_players WHERE name = ?", name, plugin);
    }

    /**
     * The SQL must have exactly one parameter, which receives the name.
     */
    private void update(String sql, String name, Main plugin) {
        try (Connection c = connect(plugin); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, name);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
