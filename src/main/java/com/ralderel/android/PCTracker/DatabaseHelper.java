/*
 * Defines the SQLite schema for player records and builds or migrates it through SQLiteOpenHelper.
 * On a fresh database, onCreate runs the statements in order: player_types first, then players and
 * its four child tables keyed by player, then a view that joins each player to its type name, and
 * finally three seeded type rows. onUpgrade acts only on databases at version 50 or lower. There
 * it rebuilds the view and deletes Bloodied attribute rows.
 */
package com.ralderel.android.PCTracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private static final int DATABASE_VERSION = 51;
	private static final String DATABASE_NAME = "applicationdata";

	private static final String DATABASE_CREATE_PLAYERS = "CREATE table players "
			+ "(_id integer primary key autoincrement, " + " name text not null, "
			+ " description TEXT NOT NULL, "
			+ "player_type INTEGER, "
			+ " FOREIGN KEY (player_type) REFERENCES player_types"
			+ " (_id));";

	/**
	 * UNIQUE(player, attribute) ON CONFLICT REPLACE means a second insert for the same player and
	 * attribute replaces the earlier row rather than failing.
	 */
	private static final String DATABASE_CREATE_PLAYER_ATTRIBUTES = "CREATE TABLE player_attributes (" +
			"_id integer primary key autoincrement, "
			+ " player integer, "
			+ " attribute TEXT NOT NULL, "
			+ "value TEXT NOT NULL, "
			+ " FOREIGN KEY (player) REFERENCES players (_id) "
			+ " UNIQUE(player, attribute) ON CONFLICT REPLACE);";
	
	/**
	 * The same replace-on-conflict rule applies per player and condition, so inserting a condition
	 * again overwrites its stored value and temp.
	 */
	private static final String DATABASE_CREATE_PLAYER_CONDITIONS = "CREATE TABLE player_conditions (" +
			"_id integer primary key autoincrement, "
			+ " player INTEGER, "
			+ " condition TEXT NOT NULL, " 
			+ "temp INTEGER, "
			+ " value TEXT, "
			+ " FOREIGN KEY (player) REFERENCES players (_id) "
			+ " UNIQUE(player, condition) ON CONFLICT REPLACE);";
	
	/**
	 * Notes have no unique constraint, so a player can hold any number of them.
	 */
	private static final String DATABASE_CREATE_PLAYER_NOTES = "CREATE TABLE player_notes (" +
			"_id integer primary key autoincrement, "
			+ " player integer, "
			+ " note TEXT NOT NULL, " 
			+ "FOREIGN KEY (player) REFERENCES players (_id));";
	
	private static final String DATABASE_CREATE_PLAYER_SKILLS = "CREATE TABLE player_skills (" +
			"_id integer primary key autoincrement, "
			+ " player INTEGER, "
			+ " skill TEXT NOT NULL, " 
			+ "trained INTEGER, "
			+ " value TEXT, "
			+ " FOREIGN KEY (player) REFERENCES players (_id) "
			+ " UNIQUE(player, skill) ON CONFLICT REPLACE);";


	/*
	 * Views are used for light tables of convenience data.
	 */
	private static final String DATABASE_CREATE_PLAYER_VIEW = "CREATE VIEW player AS "
			+ " SELECT p._id as _id, name, description, ps.type as type "
			+ " FROM players p, player_types ps"
			+ " WHERE p.player_type = ps._id;";

	/*
	 *  Must be created before players, which references it.
	 */
	private static final String DATABASE_CREATE_PLAYER_TYPES = "CREATE TABLE player_types "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " type TEXT NOT NULL);";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_PLAYER_TYPES);
		
		database.execSQL(DATABASE_CREATE_PLAYERS);
		database.execSQL(DATABASE_CREATE_PLAYER_ATTRIBUTES);
		database.execSQL(DATABASE_CREATE_PLAYER_CONDITIONS);
		database.execSQL(DATABASE_CREATE_PLAYER_NOTES);
		database.execSQL(DATABASE_CREATE_PLAYER_SKILLS);

		//Views
		database.execSQL(DATABASE_CREATE_PLAYER_VIEW);
		// Seeding happens only in onCreate, so the type rows are written once, when the database
		// is first created, and upgrades do not add them again. On the fresh table they get ids 1,
		// 2 and 3 in insert order.
		seedData(database);
	}

	private void seedData(SQLiteDatabase database) {
		database.execSQL("INSERT INTO player_types (type) VALUES ('DnD 4e');");
		database.execSQL("INSERT INTO player_types (type) VALUES ('Eclipse Phase');");
		database.execSQL("INSERT INTO player_types (type) VALUES ('Pathfinder');");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Example: upgrading from 50 to 51 drops and re-creates the view and removes every
		// attribute row named Bloodied. Databases at version 51 or later skip this block.
		if (oldVersion <= 50) {
			// IF EXISTS lets the drop succeed even when the view is absent, so the re-create that
			// follows cannot clash with an older definition.
			database.execSQL("DROP VIEW IF EXISTS player");
			database.execSQL(DATABASE_CREATE_PLAYER_VIEW);
			database.execSQL("delete from player_attributes where attribute = 'Bloodied'");
		}
	}

}
