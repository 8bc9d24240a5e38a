/*
 * Stores log entries, medicine types and medicine entries in one SQLite database at schema version
 * 3, behind one shared helper. Reads query a table, map each cursor row to a model object and
 * close the cursor. Filters by day or date range load every row and filter in memory. Saves write
 * all fields with replace on conflict, so a row with an existing _id is overwritten. Creating and
 * migrating the schema is handed to the three table classes, always in the same order.
 */
package data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.joda.time.DateTime;

import app.helpers.AppUtils;
import app.model.BloodRequest;
import app.model.Category;
import app.model.MedicationDose;

public class AppDatabase extends SQLiteOpenHelper
{

	/**
	 * Set on the first getInstance call and reused afterwards, so every caller shares one helper.
	 */
	private static AppDatabase instance;

	private AppDatabase(Context context)
	{
		// Version 3 is compared with the stored version to decide whether onUpgrade or onDowngrade
		// runs.
		super(context, "pooplog", null, 3);
	}

	public static AppDatabase getInstance(Context context)
	{
		if (instance == null)
		{
			// Keeps the application context rather than the caller's, since the static instance
			// outlives any caller.
			instance = new AppDatabase(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * Returns logs whose date falls on the same day as date, as judged by AppUtils.isSameDay, in
	 * whatever order getAllLogs returns them.
	 */
	public ArrayList getLogsOnDate(long date)
	{
		ArrayList result = new ArrayList();
		ArrayList entireLog = getAllLogs();

		// Both sides become DateTime in the default time zone, so day boundaries follow the
		// device's zone.
		DateTime chosenDate = new DateTime(new Date(date));

		for (BloodRequest log: (ArrayList<BloodRequest>) entireLog)
		{
			DateTime logDate = new DateTime(new Date(log.getDate()));

			if(AppUtils.isSameDay(chosenDate, logDate))
			{
				result.add(log);
			}
		}

		return result;
	}

	/**
	 * Both bounds are inclusive: with startDate 1000 and endDate 2000, logs dated 1000 and 2000
	 * are kept and one dated 2001 is not.
	 */
	public ArrayList getLogsBetween(long startDate, long endDate)
	{
		ArrayList allLogs = getAllLogs();
		ArrayList result = new ArrayList();

		//sort the logs in descending order
		Collections.sort(allLogs, new Comparator<BloodRequest>() {
			@Override
			public int compare(BloodRequest p1, BloodRequest p2)
			{
				return Long.compare(p2.getDate(), p1.getDate()); // descending
			}
		});

		for (int i = 0; i < allLogs.size(); i++)
		{
			BloodRequest log = (BloodRequest) allLogs.get(i);
			if (log.getDate() >= startDate && log.getDate() <= endDate)
			{
				result.add(log);
			}
		}

		return result;
	}

	/**
	 * No ORDER BY is given, so row order is not defined here.
	 */
	public ArrayList getAllLogs()
	{
		ArrayList results = new ArrayList();
		Cursor logCursor = getReadableDatabase().query("log_table", null, null, null, null, null, null);
		while (logCursor.moveToNext())
		{
			results.add(new BloodRequest(logCursor));
		}

		logCursor.close();

		return results;
	}

	public ArrayList getMedicineEntriesNewestFirst()
	{
		ArrayList results = new ArrayList();
		// SQLite orders by the date column, so both this list and getMedicineEntriesOnDate come
		// newest first.
		Cursor cursor = getReadableDatabase().query("medicine_entry", null, null, null, null, null, "date DESC");
		while (cursor.moveToNext())
		{
			results.add(new MedicationDose(cursor));
		}

		cursor.close();

		return results;
	}

	public ArrayList getMedicineEntriesOnDate(long date)
	{
		ArrayList result = new ArrayList();
		ArrayList allEntries = getMedicineEntriesNewestFirst();

		DateTime chosenDate = new DateTime(new Date(date));

		for (MedicationDose entry: (ArrayList<MedicationDose>) allEntries)
		{
			DateTime itemDate = new DateTime(new Date(entry.getDate()));

			if(AppUtils.isSameDay(chosenDate, itemDate))
			{
				result.add(entry);
			}
		}

		return result;
	}

	/**
	 * Returns null when no row has this _id; since _id is the primary key, at most one row can
	 * match.
	 */
	public MedicationDose getMedicineEntry(String rowId)
	{
		Cursor cursor = getReadableDatabase().query("medicine_entry", null, "_id = ?", new String[] { String.valueOf(rowId) }, null, null, null);
		MedicationDose result = null;
		if(cursor.moveToNext())
		{
			result = new MedicationDose(cursor);
		}

		cursor.close();

		return result;
	}

	public Category getMedicineType(String rowId)
	{
		Cursor cursor = getReadableDatabase().query("medicine_type", null, "_id = ?", new String[] { String.valueOf(rowId) }, null, null, null);
		Category result = null;
		if(cursor.moveToNext())
		{
			result = new Category(cursor);
		}

		cursor.close();

		return result;
	}

	/**
	 * Sorted by name in SQL; types with a null or empty name are left out.
	 */
	public ArrayList getNamedMedicineTypes()
	{
		ArrayList results = new ArrayList();
		Cursor cursor = getReadableDatabase().query("medicine_type", null, null, null, null, null, "name");
		while (cursor.moveToNext())
		{
			Category category = new Category(cursor);
			if(category.getName() != null && !category.getName().isEmpty())
				results.add(category);
		}

		cursor.close();

		return results;
	}

	/**
	 * Removes both photo files tied to the row id, the TEMP-prefixed one and the plain one, before
	 * deleting the row.
	 */
	public void deleteLog(Context context, BloodRequest log)
	{
		AppUtils.deletePhoto(context, "TEMP" + log.getRowId());
		AppUtils.deletePhoto(context, log.getRowId());
		getWritableDatabase().delete("log_table", "_id = ?", new String[] { String.valueOf(log.getRowId()) });
	}

	/**
	 * Serves for both insert and update: replace on conflict swaps out any row with the same _id.
	 */
	public void saveLog(BloodRequest log)
	{
		ContentValues cv = new ContentValues();
		cv.put("_id", log.getRowId());
		cv.put("date", log.getDate());
		cv.put("type", log.getType());
		cv.put("quantity", log.getQuantity());
		cv.put("color", log.getColor());
		cv.put("notes", log.getNotes());
		cv.put("blood", log.getBlood());
		cv.put("urgency", log.getUrgency());
		cv.put("pain", log.getPain());
		getWritableDatabase().insertWithOnConflict("log_table", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteMedicineEntry(MedicationDose medicationDose)
	{
		getWritableDatabase().delete("medicine_entry", "_id = ?", new String[] { String.valueOf(medicationDose.getRowId()) });

	}

	public void saveMedicineEntry(MedicationDose medicationDose)
	{
		ContentValues cv = new ContentValues();
		cv.put("_id", medicationDose.getRowId());
		cv.put("date", medicationDose.getDate());
		cv.put("medication_id", medicationDose.getMedicationId());
		cv.put("dosage", medicationDose.getDosage());
		cv.put("notes", medicationDose.getNotes());
		getWritableDatabase().insertWithOnConflict("medicine_entry", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void saveMedicineType(Category type)
	{
		ContentValues cv = new ContentValues();
		cv.put("_id", type.getRowId());
		cv.put("name", type.getName());
		cv.put("description", type.getDescription());
		cv.put("tag", type.getTag());
		getWritableDatabase().insertWithOnConflict("medicine_type", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		LogTable.createTable(db);
		MedicineTypeTable.createTable(db);
		MedicineEntryTable.createTable(db);
	}

	/**
	 * Every table class drops and recreates its table on downgrade, so all stored data is lost.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		LogTable.downgrade(db, oldVersion, newVersion);
		MedicineTypeTable.downgrade(db, oldVersion, newVersion);
		MedicineEntryTable.downgrade(db, oldVersion, newVersion);
	}

	/**
	 * The log table can migrate in place for some version pairs; the two medicine tables are
	 * always dropped and recreated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		LogTable.upgrade(db, oldVersion, newVersion);
		MedicineTypeTable.upgrade(db, oldVersion, newVersion);
		MedicineEntryTable.upgrade(db, oldVersion, newVersion);
	}



	public BloodRequest getLog(String rowId)
	{
		Cursor cursor = getReadableDatabase().query("log_table", null, "_id = ?", new String[] { String.valueOf(rowId) }, null, null, null);
		BloodRequest result = null;
		if(cursor.moveToNext())
		{
			result = new BloodRequest(cursor);
		}

		cursor.close();

		return result;
	}

	/**
	 * Sorts in SQL, unlike getLogsBetween, which sorts in memory.
	 */
	public ArrayList getLogsNewestFirst()
	{
		ArrayList results = new ArrayList();
		Cursor cursor = getReadableDatabase().query("log_table", null, null, null, null, null, "date DESC");
		while (cursor.moveToNext())
		{
			results.add(new BloodRequest(cursor));
		}

		cursor.close();

		return results;
	}
}
