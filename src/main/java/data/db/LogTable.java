/*
 * Creates log_table and carries it across schema versions. Going from 2 to 3 leaves it as is and
 * from 1 to 2 adds the pain column; any other pair, such as a direct 1 to 3 upgrade, drops and
 * recreates it empty, as every downgrade does.
 */
package data.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class LogTable {

	public static void createTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE log_table (_id TEXT PRIMARY KEY NOT NULL, date TEXT NOT NULL, type TEXT, notes TEXT, quantity TEXT, urgency TEXT, blood TEXT, pain TEXT, color TEXT)");
	}

	static void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAndRecreate(db);
	}

	static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 2 && newVersion == 3) {
			// nothing to migrate for the log table
		}

		else if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("ALTER TABLE log_table ADD COLUMN pain TEXT");
		}

		else {
			dropAndRecreate(db);
		}
	}

	private static void dropAndRecreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS log_table");
		createTable(db);
	}
}
