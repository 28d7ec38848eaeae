package com.ralderel.android.PCTracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ListFragment;

/**
 * Thin wrapper over the app's SQLite database. Call open() before any fetch, create, update or
 * delete method, because they all use the database field it sets.
 */
public class DatabaseAdapter {
	// Database fields
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DESCRIPTION = "description";
	public static final String PLAYERS = "players";
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public DatabaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Takes the fragment's activity as the context, so the fragment must be attached.
	 */
	public DatabaseAdapter(ListFragment context) {
		this.context = context.getActivity();
	}

	/**
	 * Each call builds a new helper, and close() closes only the most recent one.
	 */
	public DatabaseAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Throws NullPointerException if open() was never called.
		dbHelper.close();
	}

	/**
	 * Create a new player using the name and description provided. If the player
	 * is successfully created return the new rowId for that player, otherwise
	 * return a -1 to indicate failure.
	 */
	public long createPlayer(String name, String description, long type) {
		ContentValues initialValues = createContentValues(name, description, type);

		// SQLiteDatabase.insert returns -1 when the row could not be written.
		return database.insert(PLAYERS, null, initialValues);
	}

	/**
	 * Update the player.
	 */
	public boolean updatePlayer(long rowId, String name, String description, long type) {
		ContentValues updateValues = createContentValues(name, description, type);

		// True when at least one row matched rowId.
		return database.update(PLAYERS, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteDnd4ePlayer(long rowId) {
		boolean pcDel = true;
		boolean attDel = true;
		boolean condDel = true;
		boolean noted = true;

		// Child rows go first, so no attribute, condition or note is left pointing at a removed
		// player.
		attDel = (database.delete("player_attributes", "player =" + rowId, null) > 0);
		condDel = (database.delete("player_conditions", "player =" + rowId, null) > 0);
		noted = (database.delete("player_notes", "player =" + rowId, null) > 0);
		pcDel = (database.delete(PLAYERS, KEY_ROWID + "=" + rowId, null) > 0);
		
		// True when the player row is gone. A player with no notes, attributes or conditions has
		// no child rows to remove.
		return pcDel;
	}

	/**
	 * Update the player.
	 */
	public boolean updateDnd4ePlayer(long rowId, String[] statNames, String[] statVals, int updateCount) {
		ContentValues updateValues;
		
		// updateCount must not exceed the length of either array. Entries beyond it are ignored.
		for(int i = 0; i < updateCount ; i++){
			// "name" and "description" update the players row. Any other stat name is treated as
			// an attribute.
			if(statNames[i].equals("name")){
				//create a content values object with just the name and value 
				updateValues = createCV("name",statVals[i]);
				database.update(PLAYERS, updateValues,KEY_ROWID + " = " + rowId, null);
			} else if(statNames[i].equals("description")) {
				//create a content values object with just the name and value 
				updateValues = createCV("description",statVals[i]);
				database.update(PLAYERS, updateValues,KEY_ROWID + " = " + rowId, null);
			} else if(!statVals[i].equals("")){
				//create a content values object with just the name and value 
				updateValues = createCV("value",statVals[i]);
				int ret = database.update("player_attributes", updateValues,"attribute = ? and player = " + rowId, new String[] {statNames[i]});
				// Update first, insert if nothing matched. For example, "Str" with no row yet: the
				// update returns 0, so a new row (rowId, "Str", value) is inserted.
				if (ret < 1) {
					//we should insert since no previous record 
					//create a content values object with just the name and value 
					updateValues = createCV(rowId,statNames[i],statVals[i]);
					database.insert("player_attributes", null, updateValues);
				}
			}
		}
		// Always true, whatever the row counts were.
		return true;
	}

	/**
	 * Update the player.
	 */
	public boolean updatePlayer(long rowId, String[] statNames, String[] statVals, int updateCount) {
		ContentValues updateValues;
		
		for(int i = 0; i < updateCount ; i++){
			if(statNames[i].equals("name")){
				//create a content values object with just the name and value 
				updateValues = createCV("name",statVals[i]);
				database.update(PLAYERS, updateValues,KEY_ROWID + " = " + rowId, null);
			} else if(statNames[i].equals("description")) {
				//create a content values object with just the name and value 
				updateValues = createCV("description",statVals[i]);
				database.update(PLAYERS, updateValues,KEY_ROWID + " = " + rowId, null);
			} else if(statNames[i].equals("player_type")) {
				//create a content values object with just the name and value 
				updateValues = createCV("player_type",Long.parseLong(statVals[i]));
				// Long.parseLong throws NumberFormatException on a non-numeric player_type.
				// Entries before it in the loop are already written by then.
				database.update(PLAYERS, updateValues,KEY_ROWID + " = " + rowId, null);
			} else if(!statVals[i].equals("")){
				//create a content values object with just the name and value 
				updateValues = createCV("value",statVals[i]);
				int ret = database.update("player_attributes", updateValues,"attribute = ? and player = " + rowId, new String[] {statNames[i]});
				if (ret < 1) {
					//we should insert since no previous record 
					//create a content values object with just the name and value 
					updateValues = createCV(rowId,statNames[i],statVals[i]);
					database.insert("player_attributes", null, updateValues);
				}
			}
		}
		return true;
	}

	/**
	 * Delete the player with the given rowId
	 * 
	 * @param rowId
	 *            return true if deleted, false otherwise
	 */
	public boolean deletePlayer(long rowId) {
		return database.delete(PLAYERS, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor fetchAllPlayerTypes() {
		return database.query("player_types", new String[]{KEY_ROWID, "type"},null, null, null, null, null);
	}

	/**
	 * Return a Cursor over the list of all players in the database
	 * 
	 * @return Cursor over all players
	 */
	public Cursor fetchAllPlayers() {
		// Reads the "player" view, which joins players to player_types. A player whose player_type
		// matches no type row does not appear.
		return database.query("player", new String[] {KEY_ROWID, KEY_NAME, KEY_DESCRIPTION, "type"}, null, null, null, null, null);
	}

	/**
	 * Return a Cursor positioned at the player that matches the given rowId
	 * 
	 * @param rowId
	 * @return Cursor positioned to matching player, if found
	 * @throws SQLException
	 *             if player could not be found/retrieved
	 */
	public Cursor fetchPlayer(long rowId) throws SQLException {
		Cursor mCursor = database.query(true, PLAYERS,
				new String[] {KEY_ROWID, KEY_NAME,
						KEY_DESCRIPTION, "player_type" }, KEY_ROWID + "=" + rowId,
				null, null, null, null, null);
		if (mCursor != null) {
			// With no matching row the cursor is empty and moveToFirst returns false, so callers
			// must check the count.
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	/**
	 * Return a Cursor positioned at the player that matches the given name.
	 * 
	 * @param name
	 * @return Cursor positioned to matching player, if found
	 * @throws SQLException
	 *             if player could not be found/retrieved
	 */
	public Cursor fetchPlayerId(String name) throws SQLException {
		Cursor mCursor = database.query(true, PLAYERS, new String[] {KEY_ROWID}, 
				KEY_NAME + "= ?", new String[] {name}, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	public Cursor fetchPlayerNote(long noteId) throws SQLException {
		Cursor mCursor = database.query(true, "player_notes",
				new String[] {KEY_ROWID, "note" }, KEY_ROWID + "=" + noteId,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}
	
	public Cursor fetchPlayerNotes(long player) throws SQLException {
		Cursor mCursor = database.query(true, "player_notes",
				new String[] {KEY_ROWID, "note" }, "player=" + player,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	public long createPlayerNote(long player, String note) {
		ContentValues cv = new ContentValues();
        cv.put("player", player);
        cv.put("note", note);

		return database.insert("player_notes", null, cv);
	}

	public void updatePlayerNote(long rowId, String note) {
		//create a content values object with just the name and value 
		ContentValues updateValues = createCV("note",note);
		database.update("player_notes", updateValues,KEY_ROWID + " = " + rowId, null);
	}

	public boolean deletePlayerNote(long rowId) {
		return database.delete("player_notes", KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor fetchPlayerAttributes(long player) throws SQLException {
		Cursor mCursor = database.query(true, "player_attributes",
				new String[] {KEY_ROWID, "attribute", "value" }, "player=" + player,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}
	
	public Cursor fetchPlayerConditions(long player) throws SQLException {
		Cursor mCursor = database.query(true, "player_conditions",
				new String[] {KEY_ROWID, "condition", "temp", "value" }, "player=" + player,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	public Cursor fetchPlayerConditionsSet(long player) throws SQLException {
		// "Set" conditions are those whose value is not '0', excluding every "Buff ..." row and
		// the single 'Ongoing' row.
		Cursor mCursor = database.query(true, "player_conditions",
				new String[] {KEY_ROWID, "condition", "temp", "value"}, 
				"player=" + player + " and value != '0' and "
				+ " condition not like 'Buff %' and "
				+ " condition not like 'Ongoing'", null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	public Cursor fetchPlayerConditionsBuff(long player) throws SQLException {
		Cursor mCursor = database.query(true, "player_conditions",
				new String[] {KEY_ROWID, "condition", "temp", "value" }, 
				"player=" + player 
				+ " and condition like 'Buff %'", null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	public Cursor fetchPlayerConditionsBuff(long player, String type) throws SQLException {
		Cursor mCursor = database.query(true, "player_conditions",
				new String[] {KEY_ROWID, "condition", "temp", "value" }, 
				"player=" + player 
				+ " and condition like ?",
				new String[] {"Buff " + type}, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	public Cursor fetchPlayerConditionsOngoing(long player) throws SQLException {
		Cursor mCursor = database.query(true, "player_conditions",
				new String[] {KEY_ROWID, "condition", "temp", "value" }, 
				"player=" + player 
				+ " and condition = 'Ongoing'",
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	public boolean clearDnd4ePlayerConditions(long rowId) {
		//create a content values object with just the value 
		ContentValues updateValues = createCV("value","0");
		// Clears by setting value to "0" rather than deleting rows. Buffs are untouched, but
		// 'Ongoing' is cleared too.
		return database.update("player_conditions", updateValues, 
				"player=" + rowId + " and condition not like 'Buff %'", null) > 0;
		
	}

	public boolean clearDnd4ePlayerConditionsBuffs(long rowId) {
		//create a content values object with just the value 
		ContentValues updateValues = createCV("value","0");
		return database.update("player_conditions", updateValues, 
				"player=" + rowId + " and condition like 'Buff %'", null) > 0;
		
	}

	public boolean updateDnd4ePlayerCondition(long rowId, String[] statNames, boolean[] statVals, int updateCount) {
		// Plain inserts behave as upserts because of UNIQUE(player, condition) ON CONFLICT
		// REPLACE. The old row is deleted, the new one gets a fresh _id, and its temp becomes
		// NULL.
		for(int i = 0; i < updateCount ; i++){
			//create a content values object with just the name and value 
			ContentValues updateValues = createInsertCV(rowId,"condition",statNames[i],(statVals[i] ? "1" : "0"));
			//we should insert since no previous record 
			database.insert("player_conditions", null, updateValues);
		}
		return true;
	}

	public boolean updateDnd4ePlayerCondition(long rowId,
			String condition, String cValue) {
		//create a content values object with just the name and value 
		ContentValues updateValues = createInsertCV(rowId,"condition",condition,cValue);
		//we should insert since no previous duplicate 
		database.insert("player_conditions", null, updateValues);
		return true;	
	}

	public boolean updateDnd4ePlayerConditionOngoing(long rowId,
			String cValue) {
		//create a content values object with just the name and value 
		ContentValues updateValues = createInsertCV(rowId,"condition","Ongoing",cValue);
		//we should insert since no previous duplicate 
		database.insert("player_conditions", null, updateValues);
		return true;	
	}

	public Cursor fetchPlayerDnd4eSkills(long player) throws SQLException {
		Cursor mCursor = database.query(true, "player_skills",
				new String[] {KEY_ROWID, "skill", "trained", "value" }, "player=" + player,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	public boolean updateDnd4ePlayerSkill(long rowId,
			String skill, boolean trained, int value) {
		//create a content values object with just the name and value 
		ContentValues updateValues = createInsertCV(rowId,skill, trained, value);
		
		//we should insert since no previous record 
		database.insert("player_skills", null, updateValues);
		return true;	
	}

	public Cursor fetchPlayerSkillsSet(long player) throws SQLException {
		Cursor mCursor = database.query(true, "player_skills",
				new String[] {KEY_ROWID, "skill", "trained", "value" },
				"player=" + player + " and value is not null",
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	public boolean updateDnd4ePlayerSkills(long rowId, String[] skillNames,
			boolean[] skillTrained, String[] skillVals, int updateCount) {
		// One ContentValues is reused across the loop. All four keys are rewritten on each pass,
		// so nothing carries over between skills.
		ContentValues cv = new ContentValues();
		for(int i = 0; i < updateCount ; i++){
			cv.put("player", rowId);
			cv.put("skill", skillNames[i]);
			cv.put("trained", (skillTrained[i] ? "1":"0"));
			// A null value is stored as NULL, and fetchPlayerSkillsSet then leaves that skill out.
			cv.put("value", skillVals[i]);
			//we should insert since no previous record 
			database.insert("player_skills", null, cv);
		}		
		return true;	
	}
	
	/**
	 * type names the column that receives name, for example "condition".
	 */
	private ContentValues createInsertCV(long id, String type, String name, String value) {
		ContentValues values = new ContentValues();
		values.put("player", id);
		values.put(type, name);
		values.put("value", value);
		return values;
	}

	private ContentValues createInsertCV(long id, String skill, boolean trained, int value) {
		ContentValues values = new ContentValues();
		values.put("player", id);
		values.put("skill", skill);
		values.put("trained", trained);
		values.put("value", value);
		return values;
	}
	
	private ContentValues createContentValues(String name, String description, long type) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DESCRIPTION, description);
		values.put("player_type", type);
		return values;
	}

	private ContentValues createCV(String name, String value) {
		ContentValues values = new ContentValues();
		values.put(name, value);
		return values;
	}

	private ContentValues createCV(String name, long value) {
		ContentValues values = new ContentValues();
		values.put(name, value);
		return values;
	}

	/**
	 * Builds a full player_attributes row for insert, as opposed to the single-column update
	 * values above.
	 */
	private ContentValues createCV(long id, String name, String value) {
		ContentValues values = new ContentValues();
		values.put("player", id);
		values.put("attribute", name);
		values.put("value", value);
		return values;
	}

}
