/*
 * Creates medicine_type, keyed by a text _id with an integer tag column; like the entry table, it
 * is dropped and recreated empty on every version change.
 */
package data.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class MedicineTypeTable {

	public static void createTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE medicine_type (_id TEXT PRIMARY KEY NOT NULL, name TEXT, description TEXT, tag INTEGER )");
	}

	static void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAndRecreate(db);
	}

	static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAndRecreate(db);
	}

	private static void dropAndRecreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS medicine_type");
		createTable(db);
	}
}
