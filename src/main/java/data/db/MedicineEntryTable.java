/*
 * Creates medicine_entry, keyed by a text _id with a required date; every upgrade or downgrade
 * drops the table and recreates it, so its rows never survive a version change.
 */
package data.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class MedicineEntryTable {

	public static void createTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE medicine_entry (_id TEXT PRIMARY KEY NOT NULL, date TEXT NOT NULL, medication_id TEXT, dosage TEXT, notes TEXT )");
	}

	static void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAndRecreate(db);
	}

	static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAndRecreate(db);
	}

	private static void dropAndRecreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS medicine_entry");
		createTable(db);
	}
}
