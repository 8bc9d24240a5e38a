/*
 * Static helpers for a bowel-movement and medication log app, grouped into several concerns.
 * Stored type and colour names are mapped to icons and palette colours. Profile, session and
 * prompt-timing values are read from and written to the default SharedPreferences. Option dialogs
 * launch the editor activities, and other helpers handle photo files, CSV import and the zipped
 * backup. The chart path runs in a fixed order: buildDateRange produces dates, and getPeriodKey
 * turns those dates and each entry's time into keys of the same interval. The bar builders then
 * count entries per key and label and emit one stacked BarEntry per date index. isPremium decides
 * whether pies show real counts or placeholder values, and whether medicine options open the
 * medicine flow or the store.
 */
package app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brarono.pooplog.R;
import com.brarono.pooplog.activities.CreateLogFullPageActivity;
import com.brarono.pooplog.activities.CreateLogViewPagerActivity;
import com.brarono.pooplog.activities.CreateMedicineEntryActivity;
import com.brarono.pooplog.activities.HistoryCalendarActivity;
import com.brarono.pooplog.activities.HistoryListActivity;
import com.brarono.pooplog.activities.StoreActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.model.BloodRequest;
import app.model.Category;
import app.model.MedicationDose;
import billing.BillingManager;
import data.db.AppDatabase;
import views.OptionCell;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class is abstract, so it is used through the class name rather
 * than an instance.
 */
abstract public class AppUtils {

    /**
     * The first seven names are matched, ignoring case, against BRISTOL_TYPE_NAMES positions 0 to
     * 6 in order, each giving the matching type icon. Null, empty or unmatched strings give null,
     * so callers must handle a missing drawable.
     */
    public static Drawable getBristolIcon(Context context, String type) {
        if (type == null || type.isEmpty()) {
            return null;
        } else if (type.equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[0])) {
            return ContextCompat.getDrawable(context, R.drawable.ic_bristol_type_1);
        } else if (type.equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[1])) {
            return ContextCompat.getDrawable(context, R.drawable.ic_bristol_type_2);
        } else if (type.equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[2])) {
            return ContextCompat.getDrawable(context, R.drawable.ic_bristol_type_3);
        } else if (type.equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[3])) {
            return ContextCompat.getDrawable(context, R.drawable.ic_bristol_type_4);
        } else if (type.equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[4])) {
            return ContextCompat.getDrawable(context, R.drawable.ic_bristol_type_5);
        } else if (type.equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[5])) {
            return ContextCompat.getDrawable(context, R.drawable.ic_bristol_type_6);
        } else if (type.equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[6])) {
            return ContextCompat.getDrawable(context, R.drawable.ic_bristol_type_7);
        } else if (type.equals("No Bowel Movement")) {
            return ContextCompat.getDrawable(context, R.drawable.ic_bristol_no_bm);
        } else {
            return null;
        }
    }

    /**
     * Resets and restyles a bar chart before new data is set. clear() drops any previous data. The
     * left axis starts at zero so stacked counts grow from the baseline. Granularity 1 keeps one x
     * label per integer, matching the date-index x values the bar builders use. Touch stays on,
     * but drag, scale and pinch are off, so the chart stays fixed on screen.
     */
    public static void styleBarChart(BarChart chart) {
        chart.invalidate();
        chart.clear();
        chart.getLegend().setWordWrapEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDescription(null);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getXAxis().setGranularity(1f);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisRight().setEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
    }

    /**
     * equalsIgnoreCase is called on the argument, so a null colour throws NullPointerException.
     * Names at positions 0 to 10 map to their tags, and the literal "none" maps to the empty tag.
     */
    public static int getColourTagIcon(String colour) {
        if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[0])) {
            return R.drawable.colour_tag_very_light_brown;
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[1])) {
            return R.drawable.colour_tag_light_brown;
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[2])) {
            return R.drawable.colour_tag_medium_brown;
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[3])) {
            return R.drawable.colour_tag_brown;
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[4])) {
            return R.drawable.colour_tag_dark_brown;
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[5])) {
            return R.drawable.colour_tag_green;
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[6])) {
            return R.drawable.colour_tag_yellow;
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[7])) {
            return R.drawable.colour_tag_orange;
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[8])) {
            return R.drawable.colour_tag_red;
        }  else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[9])) {
            return R.drawable.colour_tag_maroon;
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[10])) {
            return R.drawable.colour_tag_gray;
        } else if (colour.equalsIgnoreCase("none")) {
            return R.drawable.colour_tag_none;
        } else {
            // Any unmatched name ends here, including the name at COLOUR_NAMES[11], which has no
            // branch of its own above.
            return R.drawable.colour_tag_black;
        }
    }

    /**
     * Turns the stored condition set into a raw map in which every condition maps to "yes". An
     * empty set gives an empty map.
     */
    public static HashMap getConditionMap(Context context) {
        Set<String> conditions = getConditionList(context);
        HashMap<String, String> map = new HashMap<>();
        for (String condition: conditions) {
            map.put(condition, "yes");
        }
        return map;
    }

    /**
     * Removes each of . $ [ ] # / { } " and ' wherever it occurs, then trims. For example, " Dr.
     * O'Neil [A] " becomes "Dr ONeil A". Trimming comes after the removals, so spaces left at the
     * ends by removed characters are also dropped. A null input throws.
     */
    public static String toKey(String input) {
        return input.replace(".", "").replace("$", "").replace("[", "").replace("]", "").replace("#", "").replace("/", "").replace("{", "").replace("}", "").replace("\"", "").replace("'", "").trim();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void setUpgradeLastTime(Activity context, long time) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong(context.getString(R.string.key_upgrade_last), time);
        edit.apply();
    }

    /**
     * -1 marks "never set". The first read stores the current time and returns it, so
     * shouldShowUpgradePrompt stays false for three days after that first check.
     */
    private static long getUpgradeLastTime(Activity context) {
        long value = PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_upgrade_last), -1);
        if (value == -1) {
            setUpgradeLastTime(context, System.currentTimeMillis());
            value = System.currentTimeMillis();
        }

        return value;
    }

    /**
     * The birthday string should use the yyyy/MM/dd pattern that getBirthdayMillis parses.
     * commit() writes synchronously and blocks until the value is on disk, as in setGender and
     * setCondition.
     */
    public static void setBirthday(Context context, String birthday) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.key_birthday), birthday);
        editor.commit();
    }

    public static void setGender(Context context, String gender) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.key_gender), gender);
        editor.commit();
    }

    public static void setCondition(Context context, String condition) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.key_condition), condition);
        editor.commit();
    }

    /**
     * Stores the whole set under one key, replacing any earlier set, with an asynchronous apply().
     */
    public static void setConditionList(Context context, Set<String> list) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet(context.getString(R.string.key_condition_list), list);
        editor.apply();
    }

    /**
     * getConditionList hands back a fresh copy, so adding to it does not touch the preference
     * object. A condition already present is not added twice because the collection is a Set.
     */
    public static void addCondition(Context context, String condition) {
        Set<String> list = getConditionList(context);
        list.add(condition);
        setConditionList(context, list);
    }

    public static String getBirthday(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(R.string.key_birthday), "");
    }

    /**
     * Returns -1 when no birthday is stored or when the string does not parse; the parse error is
     * only printed. The format uses the default locale and time zone, so the result is local
     * midnight of the stored day.
     */
    public static long getBirthdayMillis(Context context) {
        String birthday = getBirthday(context);
        if (birthday != null && !birthday.isEmpty()) {
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            try {
                return format.parse(birthday).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static String getGender(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(R.string.key_gender), "");
    }

    /**
     * A single condition string, stored separately from the condition set read by
     * getConditionList.
     */
    public static String getCondition(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(R.string.key_condition), "");
    }

    public static Set getConditionList(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The set returned by SharedPreferences should not be modified, so it is copied into a new
        // HashSet that callers such as addCondition can change freely. A missing key gives an
        // empty set.
        Set<String> list = new HashSet<>(preferences.getStringSet(context.getString(R.string.key_condition_list), new HashSet<>()));
        // Blank entries are dropped, so no empty condition reaches getConditionMap or callers.
        list.remove("");
        return list;
    }

    /**
     * Removes the photo for this id only if it exists; the boolean from delete() is ignored.
     */
    public static void deletePhoto(Context context, String id) {
        File file = getPhotoFile(context, id);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * createNewFile() leaves an existing file untouched. On IOException a toast shows the message
     * and the File is still returned, so callers always get the path whether or not it was
     * created.
     */
    public static File createPhotoFile(Context context, String id) {
        File file = getPhotoFile(context, id);

        try {
            file.createNewFile();
        } catch (IOException e) {
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        return file;
    }

    /**
     * The photo path depends only on the id: "<id>.jpg" in the Pictures directory resolved by
     * FileUtils. Export, delete, create and loadPhotoBitmap all locate the same file this way.
     */
    public static File getPhotoFile(Context context, String id) {
        String filename = id + ".jpg";
        return new File(FileUtils.getFileInDirectory(context, Environment.DIRECTORY_PICTURES, filename));
    }

    /**
     * Month-name pattern in the default locale. null is returned only if formatting throws.
     */
    public static String formatDateLong(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat;
        String dateStr = null;
        try {
            simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
            dateStr = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Uses the same Locale.US pattern as parseMinuteDate, so a string written here parses back to
     * the same minute whatever the device language.
     */
    public static String formatDateTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat;
        String dateStr = null;
        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            dateStr = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Returns null for null or unparseable input, because every exception is caught and only
     * printed.
     */
    public static Date parseMinuteDate(String date) {
        SimpleDateFormat simpleDateFormat;
        Date parsed = null;
        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            parsed = simpleDateFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * 12-hour clock with an AM/PM marker in the default locale; for example, 14:05 formats as
     * "2:05 PM".
     */
    public static String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat;
        String dateStr = null;
        try {
            simpleDateFormat = new SimpleDateFormat("h:mm aa");
            dateStr = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * decimals 1 to 3 select a pattern, and any other value, including 0 or 4, formats a whole
     * number. The '#' digits drop trailing zeros: 3.14159 with 2 gives "3.14", and 2.50 with 2
     * gives "2.5". The separator is forced to '.' whatever the locale, and the patterns have no
     * grouping, so 12345.6 with 1 gives "12345.6".
     */
    public static String formatDecimal(double number, int decimals, boolean showPositiveSign) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');

        DecimalFormat decimalFormat;
        switch (decimals) {
            case 1:
                decimalFormat = new DecimalFormat("#.#");
                break;
            case 2:
                decimalFormat = new DecimalFormat("#.##");
                break;
            case 3:
                decimalFormat = new DecimalFormat("#.###");
                break;
            default:
                decimalFormat = new DecimalFormat("#");
        }

        decimalFormat.setDecimalFormatSymbols(otherSymbols);

        if (showPositiveSign) {
            // Only strictly positive numbers get "+". Zero formats as "0" without a sign, and
            // negatives keep the formatter's "-". For example, 3.0 with 1 decimal gives "+3", and
            // -2.5 gives "-2.5". getDiffColor and getTrendArrow read these signs back.
            String prefix = number > 0 ? "+" : "";
            return prefix + decimalFormat.format(number);
        } else {
            return decimalFormat.format(number);
        }
    }

    /**
     * Returns "0.0" if the package lookup or anything else in it throws.
     */
    public static String getVersionName(Context context) {
        String versionName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "0.0";
        }

        return versionName;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * If the model already begins with the manufacturer name, ignoring case, only the model is
     * used. For example, manufacturer "acme" with model "X1" gives "Acme X1", and model "acme X1"
     * gives "Acme X1" as well.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is upper-cased and the rest is left as is. Null or empty input
     * gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Tries the SIM country first, then the network country, but only on non-CDMA phones, where
     * that value is read. Each must be exactly two characters. Failures return fixed diagnostic
     * text or the exception's class name instead of null, so callers must check for a two-letter
     * result.
     */
    public static String getCountryCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { //SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { //network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                } else {
                    return "non-CDMA fail";
                }
            } else {
                return "network & sim both fail";
            }
        } catch (Exception e) {
            return e.getClass().getCanonicalName();
        }
    }

    /**
     * The "source" extra tells StoreActivity which entry point opened it; the calls here pass
     * "create_log_medicine".
     */
    public static void openStore(Context context, String source) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    /**
     * This starts the activity's own class with REORDER_TO_FRONT. An instance already in the task
     * is brought forward instead of a second one being stacked.
     */
    static private void reorderToFront(Activity activity) {
        // An explicit intent for the activity's own class, so the flag below can find an existing
        // instance of it.
        Intent intent = new Intent(activity, activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    /**
     * Reads all rows through FileUtils; row 0 is the header and is handed with every data row to
     * the model constructor. "log_table" and "medicine_type" select their own model and save call,
     * and any other table name is treated as medicine entries. The return value counts data rows
     * processed, so a header-only file gives 0. Constructor or save errors are not caught, so rows
     * saved before a failure stay saved.
     */
    public static int importCsv(Context context, String table, Uri fileUri) {
        ArrayList<String[]> rows = FileUtils.readCsvRows(context, fileUri);
        int imported = 0;

        if (rows == null || rows.size() == 0) {
            return imported;
        }

        String[] headerRow = rows.get(0);

        // Starts at 1 so the header row is never imported as data.
        for (int i = 1; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (table.equalsIgnoreCase("log_table")) {
                BloodRequest log = new BloodRequest(headerRow, row);
                AppDatabase.getInstance(context).saveLog(log);
            } else if (table.equalsIgnoreCase("medicine_type")) {
                Category type = new Category(headerRow, row);
                AppDatabase.getInstance(context).saveMedicineType(type);
            } else {
                MedicationDose medicine = new MedicationDose(headerRow, row);
                AppDatabase.getInstance(context).saveMedicineEntry(medicine);
            }

            imported++;
        }

        return imported;
    }

    /**
     * Writes three table CSVs, every existing log photo and a manifest, zips them into out.zip in
     * the Documents directory, and opens a share flow. The zip has to be built after all the files
     * are written and before the URI is made, so the order here matters. All database and file
     * work runs on the calling thread.
     */
    public static void exportBackup(Activity activity) {
        File zipFile = new File(FileUtils.getFileInDirectory(activity, Environment.DIRECTORY_DOCUMENTS, "out.zip"));
        ArrayList<File> files = new ArrayList<>();

        // Add log csv
        ArrayList<BloodRequest> logs = AppDatabase.getInstance(activity).getAllLogs();
        File logFile = FileUtils.exportTableCsv(activity, "log_table", "date", new String[]{"date"}, "log.csv");
        files.add(logFile);

        // Add log photos
        for (BloodRequest item: logs) {
            File photoFile = getPhotoFile(activity, item.getRowId());
            // Logs without a photo are skipped, so the zip holds only files that exist.
            if (photoFile.exists()) {
                files.add(photoFile);
            }
        }

        // Add medicine type csv
        File medicineTypeFile = FileUtils.exportTableCsv(activity, "medicine_type", null, null, "medication_type.csv");
        files.add(medicineTypeFile);

        // Add medicine log csv
        File medicineLogFile = FileUtils.exportTableCsv(activity, "medicine_entry", "date", new String[]{"date"}, "medication_log.csv");
        files.add(medicineLogFile);

        // Add manifest
        JSONObject manifest = new JSONObject();
        try {
            // The manifest holds only a format version of 1. The checked JSONException is rethrown
            // unchecked.
            manifest.put("version", 1);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        File manifestFile = new File(FileUtils.getFileInDirectory(activity, Environment.DIRECTORY_DOCUMENTS, "manifest.json"));
        FileUtils.writeJson(manifest, manifestFile);
        files.add(manifestFile);

        // Zip contents
        FileUtils.zipFiles(files, zipFile.getPath());

        // Share exports
        Uri uri = FileProvider.getUriForFile(activity, "com.brarono.pooplog.provider", zipFile);
        FileUtils.shareFile(activity, uri, "application/zip");
    }

    public static String getLogsTableName() {
        // While isDevBuild returns false these methods give the plain names; true would append
        // "-dev".
        return isDevBuild() ? "logs" + "-dev" : "logs";
    }

    public static String getUsersTableName() {
        return isDevBuild() ? "users" + "-dev" : "users";
    }

    /**
     * Sets a flag to true in a JSON file in the Documents directory. An existing file is read and
     * parsed, and the flag is added only if absent, so a stored value, even false, is kept. A
     * missing file is created holding only this flag. Errors are logged at debug level rather than
     * thrown.
     */
    public static void saveFlagToJson(Activity activity, String flag) {
        try {
            File f = new File(FileUtils.getFileInDirectory(activity, Environment.DIRECTORY_DOCUMENTS, "plim.json"));
            if (f.exists()) {
                String json = new String(FileUtils.readBytes(f));

                JSONObject object = new JSONObject(json);

                if (!object.has(flag)) {
                    object.put(flag, true);
                }

                FileUtils.writeJson(object, f);
            } else {
                f.createNewFile();
                JSONObject object = new JSONObject();
                object.put(flag, true);
                FileUtils.writeJson(object, f);
            }

        } catch (Exception ex) {
            Log.d("", Objects.requireNonNull(ex.getMessage()));
        }
    }

    /**
     * Asks for confirmation first. "Yes" opens a chooser for any content type, and the chosen file
     * comes back to the activity's onActivityResult under requestCode. "No" has no listener and
     * only closes the dialog.
     */
    public static void showImportDialog(Activity activity, int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle("Import database")
                .setMessage("Warning: importing will overwrite any duplicate entries you have. Are you sure you want to continue?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        Intent chooser = Intent.createChooser(intent, "Select your .csv file to import...");
                        activity.startActivityForResult(chooser, requestCode);
                    }
                })
                .setNegativeButton(R.string.no, null).create().show();
    }

    /**
     * Shows quick-copy options built from recent medication entries, newest first, followed by a
     * "New entry" option. When there are no entries at all the dialog is skipped and the editor
     * opens directly with the same parent and date extras.
     */
    public static void showMedicineDialog(Activity activity, String parent, long date) {
        ArrayList<MedicationDose> entries = AppDatabase.getInstance(activity).getMedicineEntriesNewestFirst();
        Set<String> names = new HashSet<>();

        if (entries.size() > 0) {
            View parentView = activity.getLayoutInflater().inflate(R.layout.view_alert_cell_options, null, false);
            LinearLayout container = parentView.findViewById(R.id.alert_content);
            // The dialog is created before the options so their click handlers can dismiss it; it
            // is shown only after every option is added.
            final AlertDialog medicineDialog = new AlertDialog.Builder(activity).setView(parentView).create();

            int i = 0;
            // Stops after five distinct labels or at the end of the list. Because entries are
            // newest first, each label copies its most recent entry.
            while (i < entries.size() && names.size() < 5) {
                MedicationDose entry = entries.get(i);
                String name = entry.getMedicationName(activity);
                // Dosage is part of the label, so the same medication at different dosages gives
                // separate options. For example, a name at 200 and at 400 produces two "Copy"
                // rows.
                if (entry.getDosage() != null) {
                    name = name + ", " + entry.getDosage() + "mg";
                }
                if (!names.contains(name)) {
                    names.add(name);
                    OptionCell option = new OptionCell(activity);
                    option.setText("Copy " + name);
                    option.addAction(2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            medicineDialog.dismiss();
                            Intent intent = new Intent(activity, CreateMedicineEntryActivity.class);
                            intent.putExtra("parent", parent);
                            intent.putExtra("date", date);
                            // The whole entry is passed so the editor can pre-fill a copy; parent
                            // and date come from the dialog's arguments rather than from the
                            // entry.
                            intent.putExtra("entryCopy", entry);
                            activity.startActivity(intent);
                        }
                    });
                    container.addView(option);
                }
                i ++;
            }

            OptionCell option = new OptionCell(activity);
            option.setText("New entry");
            option.setDividerVisible(false);
            option.addAction(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    medicineDialog.dismiss();
                    Intent intent = new Intent(activity, CreateMedicineEntryActivity.class);
                    intent.putExtra("parent", parent);
                    intent.putExtra("date", date);
                    activity.startActivity(intent);
                }
            });
            container.addView(option);

            medicineDialog.show();
        } else {
            Intent intent = new Intent(activity, CreateMedicineEntryActivity.class);
            intent.putExtra("parent", parent);
            intent.putExtra("date", date);
            activity.startActivity(intent);
        }
    }

    public static void showLogTypeDialog(Activity activity, Date date) {
        // "history" when called from either history screen, otherwise "home". The value travels to
        // the editors as the "parent" extra.
        String parent = activity.getClass().equals(HistoryListActivity.class) || activity.getClass().equals(HistoryCalendarActivity.class) ? "history" : "home";

        View parentView = activity.getLayoutInflater().inflate(R.layout.view_alert_log_type, null);
        View logPoop = parentView.findViewById(R.id.alert_poop);
        View logMedicine = parentView.findViewById(R.id.alert_medicine);
        ImageView lock = parentView.findViewById(R.id.lock_iv);

        // The lock icon marks the medicine option as premium-only.
        if (AppUtils.isPremium()) {
            lock.setVisibility(View.GONE);
        } else {
            lock.setVisibility(View.VISIBLE);
        }

        final AlertDialog typeDialog = new AlertDialog.Builder(activity)
                .setView(parentView)
                .create();

        logPoop.setOnClickListener(v -> {
            openLogEditor(activity, parent, date.getTime());
            typeDialog.dismiss();
        });

        // Premium users go on to the medicine dialog; others are sent to the store with this
        // source tag. The type dialog is dismissed either way.
        logMedicine.setOnClickListener(v -> {
            if (AppUtils.isPremium()) {
                typeDialog.dismiss();
                showMedicineDialog(activity, parent, date.getTime());
            } else {
                openStore(activity, "create_log_medicine");
                typeDialog.dismiss();
            }
        });

        typeDialog.show();
    }

    /**
     * Whole days since first install, truncated; 36 hours gives 1. If the package lookup fails,
     * installTime stays at now and the result is 0.
     */
    public static long getDaysSinceInstall(Context context) {
        long installTime = System.currentTimeMillis();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            installTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installTime);
    }

    public static void setInterstitialShownDate(Context context, long time) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong(context.getString(R.string.key_interstitial_shown_date), time);
        edit.apply();
    }

    public static long getInterstitialShownDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_interstitial_shown_date), 0);
    }

    /**
     * The first call with no stored time records now, so nothing shows until a full interval has
     * passed. This method never updates the stored time once it is set, so
     * setInterstitialShownDate must be called after an ad is shown to restart the wait.
     */
    public static boolean shouldShowInterstitial(Context context) {
        long interstitialShownTime = getInterstitialShownDate(context);
        if (interstitialShownTime <= 0) {
            interstitialShownTime = System.currentTimeMillis();
            setInterstitialShownDate(context, interstitialShownTime);
        }

        long millisElapsed = System.currentTimeMillis() - interstitialShownTime;
        // All three must hold: no ad-free purchase, the remote "interstitial_active" flag on, and
        // more than "interstitial_interval" hours elapsed. For example, an interval of 24 with the
        // last show 25 hours ago gives true.
        return !isAdFree() && FirebaseRemoteConfig.getInstance().getBoolean("interstitial_active") &&  millisElapsed > TimeUnit.HOURS.toMillis(FirebaseRemoteConfig.getInstance().getLong("interstitial_interval"));
    }

    /**
     * True once more than three days have passed since the last recorded upgrade time. For
     * example, 72 hours plus one millisecond gives true.
     */
    public static boolean shouldShowUpgradePrompt(Activity activity) {
        long millisElapsed = System.currentTimeMillis() - getUpgradeLastTime(activity);
        return millisElapsed > TimeUnit.DAYS.toMillis(3);
    }

    /**
     * Runs on each start of the app and counts it as a session.
     */
    public static void init(Context context) {
        incrementSessionCount(context);
    }

    /**
     * Whole years since the stored birthday, or -1 when none is stored.
     */
    public static long getAge(Context context) {
        long birthday = getBirthdayMillis(context);
        if (birthday == -1) {
            return -1;
        }
        // yearsBetween counts only completed years, so the day before a birthday still gives the
        // lower age.
        return Years.yearsBetween(new DateTime(birthday), new DateTime()).getYears();
    }

    /**
     * An unset count reads as 0, so the first session stores 1. The read and the write are
     * separate steps, not one atomic update.
     */
    public static void incrementSessionCount(Context context) {
        long count = getSessionCount(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(context.getString(R.string.key_number_sessions), count + 1).apply();
    }

    public static long getSessionCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.key_number_sessions), 0);
    }

    public static boolean isAdFree() {
        return BillingManager.getInstance().hasAdFreePurchase();
    }

    /**
     * Compares only the year, month and day fields of each DateTime as it stands, ignoring time of
     * day. Two instants on the same local date in the same zone therefore match.
     */
    public static boolean isSameDay(DateTime dateTimeA, DateTime dateTimeB) {
        return dateTimeA.getYear() == dateTimeB.getYear() && dateTimeA.getMonthOfYear() == dateTimeB.getMonthOfYear() && dateTimeA.getDayOfMonth() == dateTimeB.getDayOfMonth();
    }

    /**
     * Null, empty or unknown names fall back to colours[0]. Names 0 to 11 pick the palette entry
     * at the same position, so COLOUR_NAMES and getColourPalette must stay in the same order.
     */
    public static int getColourValue(Context context, String colour) {
        int[] colours = getColourPalette(context);

        if (colour == null || colour.isEmpty()) {
            return colours[0];
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[0])) {
            return colours[0];
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[1])) {
            return colours[1];
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[2])) {
            return colours[2];
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[3])) {
            return colours[3];
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[4])) {
            return colours[4];
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[5])) {
            return colours[5];
        }  else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[6])) {
            return colours[6];
        }  else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[7])) {
            return colours[7];
        }  else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[8])) {
            return colours[8];
        }  else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[9])) {
            return colours[9];
        }  else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[10])) {
            return colours[10];
        }  else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[11])) {
            return colours[11];
        } else {
            return colours[0];
        }
    }

    /**
     * This uses the same index mapping as getColourValue. Null, empty or unknown names give
     * null here instead of a fallback colour.
     */
    public static Drawable getColourDrawable(Context context, String colour) {
        int[] colours = getColourPalette(context);

        if (colour == null || colour.isEmpty()) {
            return null;
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[0])) {
            return new ColorDrawable(colours[0]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[1])) {
            return new ColorDrawable(colours[1]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[2])) {
            return new ColorDrawable(colours[2]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[3])) {
            return new ColorDrawable(colours[3]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[4])) {
            return new ColorDrawable(colours[4]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[5])) {
            return new ColorDrawable(colours[5]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[6])) {
            return new ColorDrawable(colours[6]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[7])) {
            return new ColorDrawable(colours[7]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[8])) {
            return new ColorDrawable(colours[8]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[9])) {
            return new ColorDrawable(colours[9]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[10])) {
            return new ColorDrawable(colours[10]);
        } else if (colour.equalsIgnoreCase(AppConstants.COLOUR_NAMES[11])) {
            return new ColorDrawable(colours[11]);
        } else {
            return null;
        }
    }

    /**
     * "+" is checked first, so a string holding both signs counts as an increase. By default an
     * increase is red and a decrease green, and inverse swaps them; strings with neither sign are
     * blue. For example, "+1.5" is red, "-2" green and "0" blue. A null diff throws.
     */
    public static int getDiffColor(Context context, String diff, boolean inverse) {
        if (diff.contains("+")) {
            if (inverse) {
                return context.getResources().getColor(R.color.chart_green);
            } else {
                return context.getResources().getColor(R.color.chart_red);
            }
        } else if (diff.contains("-")) {
            if (inverse) {
                return context.getResources().getColor(R.color.chart_red);
            } else {
                return context.getResources().getColor(R.color.chart_green);
            }
        } else {
            return context.getResources().getColor(R.color.chart_blue);
        }
    }

    public static String getTrendArrow(Context context, String diff) {
        // A lone "-" or "N/A" is caught here, before the contains("-") check below could turn it
        // into a down arrow.
        if (diff.equalsIgnoreCase("-") || diff.equalsIgnoreCase("N/A")) {
            return "↔";
        } else if (diff.contains("+")) {
            return "↑";
        } else if (diff.contains("-")) {
            return "↓";
        } else {
            return "↔";
        }
    }

    /**
     * Twelve colours in COLOUR_NAMES order, ending with black at position 11. A new array is built
     * on each call, so callers may change it.
     */
    public static int[] getColourPalette(Context context) {
        return new int[]{
                ContextCompat.getColor(context, R.color.very_light_brown),
                ContextCompat.getColor(context, R.color.light_brown),
                ContextCompat.getColor(context, R.color.medium_brown),
                ContextCompat.getColor(context, R.color.brown),
                ContextCompat.getColor(context, R.color.dark_brown),
                ContextCompat.getColor(context, R.color.green),
                ContextCompat.getColor(context, R.color.yellow),
                ContextCompat.getColor(context, R.color.orange),
                ContextCompat.getColor(context, R.color.red),
                ContextCompat.getColor(context, R.color.maroon),
                ContextCompat.getColor(context, R.color.gray),
                ContextCompat.getColor(context, R.color.black)};
    }

    /**
     * Eight fixed chart colours. Callers that need more use getChartColorsPadded.
     */
    public static int[] getChartPalette(Context context) {
        return new int[]{
                ContextCompat.getColor(context, R.color.chart_red),
                ContextCompat.getColor(context, R.color.chart_purple),
                ContextCompat.getColor(context, R.color.chart_blue),
                ContextCompat.getColor(context, R.color.chart_green),
                ContextCompat.getColor(context, R.color.chart_yellow),
                ContextCompat.getColor(context, R.color.chart_orange),
                ContextCompat.getColor(context, R.color.chart_gray),
                ContextCompat.getColor(context, R.color.maroon)
        };
    }

    /**
     * The first eight positions come from the chart palette and any beyond that get random opaque
     * colours, which differ on every call. For example, amount 10 gives the eight palette colours
     * plus two random ones, and amount 0 gives an empty array.
     */
    public static int[] getChartColorsPadded(Context context, int amount) {
        List<Integer> results = new ArrayList<>();
        int[] palette = AppUtils.getChartPalette(context);
        for (int i = 0; i < amount; i++) {
            if (i < palette.length) {
                results.add(palette[i]);
            } else {
                Random rnd = new Random();
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                results.add(color);
            }
        }

        // Unboxes the list into the primitive array the chart API takes.
        int[] rtn = new int[amount];
        for (int i = 0; i < amount; i++) {
            rtn[i] = results.get(i);
        }

        return rtn;
    }

    public static void setAnalysisVisited(Context context, boolean visited) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(context.getString(R.string.key_analysis_visited), visited);
        edit.apply();
    }

    /**
     * Premium means either the named one-time purchase or any subscription that BillingManager
     * reports.
     */
    public static boolean isPremium() {
        boolean purchase = BillingManager.getInstance().hasPurchase("pooptrackerpremium");
        boolean subscription = BillingManager.getInstance().hasSubscription();
        return purchase || subscription;
    }

    public static boolean isPushEnabled(Context context) {
        // Defaults to true when the user has never changed the setting.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_push), true);
    }

    public static boolean isDevBuild() {
        return false;
    }

    public static void openLogEditor(Activity context, String parent, long date) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // The remote value is narrowed to int. Both branches send the same "parent" and "date"
        // extras.
        int launchStrategy = (int) config.getLong("log_creation_strategy");

        // Strategy 2 opens the full page editor, anything else the view pager
        if (launchStrategy != 2) {
            Intent intent = new Intent(context, CreateLogViewPagerActivity.class);
            intent.putExtra("parent", parent);
            intent.putExtra("date", date);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, CreateLogFullPageActivity.class);
            intent.putExtra("parent", parent);
            intent.putExtra("date", date);
            context.startActivity(intent);
        }
    }

    /**
     * Lists every log and medication entry on the day of date, each sorted by time, with edit and
     * delete actions, followed by options to add a log or a medication. Editing passes only the
     * row "id". Deleting removes the row, calls restartActivity on the current activity, then
     * closes the dialog.
     */
    public static void showLogOptionsDialog(Activity activity, long date) {
        ArrayList<BloodRequest> entries = AppDatabase.getInstance(activity).getLogsOnDate(date);
        // Long.compare gives oldest first without the overflow that subtracting two long times and
        // casting to int could cause.
        Collections.sort(entries, new Comparator<BloodRequest>() {
            public int compare(BloodRequest o1, BloodRequest o2) {
                return Long.compare(o1.getDate(), o2.getDate());
            }
        });

        ArrayList<MedicationDose> medicines = AppDatabase.getInstance(activity).getMedicineEntriesOnDate(date);
        Collections.sort(medicines, new Comparator<MedicationDose>() {
            public int compare(MedicationDose o1, MedicationDose o2) {
                return Long.compare(o1.getDate(), o2.getDate());
            }
        });

        String parent = activity.getClass().equals(HistoryListActivity.class) || activity.getClass().equals(HistoryCalendarActivity.class) ? "history" : "home";

        View parentView = activity.getLayoutInflater().inflate(R.layout.view_alert_cell_options, null, false);
        LinearLayout container = parentView.findViewById(R.id.alert_content);

        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(parentView).create();

        for (BloodRequest item: entries) {
            OptionCell optionCell = new OptionCell(activity);
            optionCell.setText(formatTime(item.getDate()) + " - " + DateFormatter.getTypeLabel(activity, item.getType()));
            optionCell.addAction(1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CreateLogFullPageActivity.class);
                    intent.putExtra("id", item.getRowId());
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            optionCell.addAction(3, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The deletion happens before the activity is brought forward, so the screen
                    // is not shown again before the row is gone.
                    AppDatabase.getInstance(activity).deleteLog(activity, item);
                    restartActivity(activity);
                    dialog.dismiss();
                }
            });
            container.addView(optionCell);
        }

        for (MedicationDose item: medicines) {
            OptionCell optionCell = new OptionCell(activity);
            String title = formatTime(item.getDate()) + ", " + item.getMedicationName(activity);
            if (item.getDosage() != null) {
                title = title + " " + item.getDosage() + "mg";
            }
            optionCell.setText(title);
            optionCell.addAction(1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, CreateMedicineEntryActivity.class);
                    intent.putExtra("id", item.getRowId());
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            optionCell.addAction(3, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppDatabase.getInstance(activity).deleteMedicineEntry(item);
                    restartActivity(activity);
                    dialog.dismiss();
                }
            });
            container.addView(optionCell);
        }

        OptionCell newLog = new OptionCell(activity);
        newLog.setText(activity.getString(R.string.log_poop));
        newLog.addAction(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLogEditor(activity, parent, date);
                dialog.dismiss();
            }
        });
        container.addView(newLog);

        // Both branches show the same text; premium users go to the medicine dialog, and others
        // see a different action and go to the store.
        if (AppUtils.isPremium()) {
            OptionCell newMedicine = new OptionCell(activity);
            newMedicine.setText(activity.getString(R.string.log_medicine));
            newMedicine.setDividerVisible(false);
            newMedicine.addAction(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMedicineDialog(activity, parent, date);
                    dialog.dismiss();
                }
            });
            container.addView(newMedicine);
        } else {
            OptionCell newMedicine = new OptionCell(activity);
            newMedicine.setText(activity.getString(R.string.log_medicine));
            newMedicine.setDividerVisible(false);
            newMedicine.addAction(4, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStore(activity, "create_log_medicine");
                    dialog.dismiss();
                }
            });
            container.addView(newMedicine);
        }

        dialog.show();
    }

    /**
     * Package-private entry point that calls reorderToFront.
     */
    static void restartActivity(Activity activity) {
        reorderToFront(activity);
    }

    /**
     * An anchored adaptive banner as wide as the screen. Width in dp is the pixel width divided by
     * density, truncated. For example, 1080 px at density 2.75 is 392.7, which becomes 392.
     */
    public static AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = outMetrics.density;
        float dpWidth  = outMetrics.widthPixels / density;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) dpWidth) ;
    }

    public static Bitmap loadPhotoBitmap(Context context, String id) throws IOException {
        // The file is opened through the FileProvider URI and content resolver rather than by
        // path. The authority must match the one used in exportBackup.
        Uri uri = FileProvider.getUriForFile(context, "com.brarono.pooplog.provider", getPhotoFile(context, id));
        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        // decodeFileDescriptor returns null when the file is not a decodable image, and a missing
        // file makes openFileDescriptor throw FileNotFoundException, which the declared
        // IOException covers.
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
        parcelFileDescriptor.close();

        return bitmap;
    }

    /**
     * Returns the first entry whose row id matches ignoring case, or null. Every entry's row id
     * must be non-null, since equalsIgnoreCase is called on it.
     */
    public static BloodRequest findLogById(Collection<BloodRequest> entries, String id) {
        for (BloodRequest entry: entries) {
            if (entry.getRowId().equalsIgnoreCase(id)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * This matches on the row id, ignoring case, and returns null when nothing matches.
     */
    public static Category findMedicineTypeById(Collection<Category> entries, String id) {
        for (Category entry: entries) {
            if (entry.getRowId().equalsIgnoreCase(id)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Builds one stacked bar per date index whose period holds at least one counted log. Each date
     * and each log is reduced to a period key; only logs whose key matches a date are counted, per
     * label, into a map for that period. For example, with interval "day", two type-A logs and one
     * type-B log on the second date give a bar at x=1 with A=2 and B=1 in labels order. Periods
     * with no logs get no bar, leaving a gap.
     */
    public static List buildLogFieldBarData(Context context, ArrayList<BloodRequest> logs, ArrayList<Date> dates, String interval, String[] labels) {
        List<BarEntry> entries = new ArrayList<>();
        HashMap<String, HashMap<String, Integer>> allCounts = new HashMap<>();
        List<IBarDataSet> sets = new ArrayList<>();
        ArrayList<String> dateLabels = new ArrayList<>();

        for (Date date: dates) {
            dateLabels.add(getPeriodKey(date.getTime(), interval));
        }

        for (int i=0; i<logs.size(); i++) {
            BloodRequest log = logs.get(i);

            String compareKey = getPeriodKey(log.getDate(), interval);
            // contains is a linear scan of the key list, so the work grows with logs times dates.
            if (dateLabels.contains(compareKey)) {
                // Returns the first log in the same list with this row id, which is log itself
                // when ids are unique.
                BloodRequest entry = findLogById(logs, log.getRowId());

                if (entry != null) {
                    // Add to hashmap for that period
                    HashMap<String, Integer> counts = allCounts.get(compareKey);
                    if (counts == null) {
                        counts = new HashMap<>();
                    }

                    // == compares array identity, not contents: only the QUANTITY_LABELS array
                    // itself switches counting to quantity, and any other array, even an equal
                    // copy, counts by type.
                    if (labels == AppConstants.QUANTITY_LABELS) {
                        int labelCount = IntegerUtils.orZero(counts.get(entry.getQuantity()));
                        counts.put(entry.getQuantity(), labelCount + 1);
                    } else {
                        int labelCount = IntegerUtils.orZero(counts.get(entry.getType()));
                        counts.put(entry.getType(), labelCount + 1);
                    }

                    allCounts.put(compareKey, counts);
                }
            }
        }

        // Collect vals
        for (int i=0; i<dateLabels.size(); i++) {
            HashMap<String, Integer> counts = allCounts.get(dateLabels.get(i));
            if (counts != null && !counts.isEmpty()) {
                float[] vals = new float[labels.length];
                for (int j=0; j<labels.length; j++) {
                    // Counts under values not in labels are dropped here. Such a period still
                    // passes the non-empty check above, so it can produce a bar of all zeros.
                    vals[j] = IntegerUtils.orZero(counts.get(labels[j]));
                }

                BarEntry stacked = new BarEntry(i, vals);
                entries.add(stacked);
            }
        }

        // The empty set label keeps the legend to the per-segment stack labels. Colours are the
        // first labels.length chart palette entries, in label order.
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setStackLabels(labels);
        dataSet.setColors(Arrays.copyOfRange(AppUtils.getChartPalette(context), 0, labels.length));
        sets.add(dataSet);

        return sets;
    }

    /**
     * Same bucketing as buildLogFieldBarData, but each log is split two ways: labels[0] when any
     * urgency is recorded, labels[1] otherwise. labels needs at least two elements, and any
     * further labels always read 0.
     */
    public static List buildUrgencyBarData(Context context, ArrayList<BloodRequest> logs, ArrayList<Date> dates, String interval, String[] labels) {
        List<BarEntry> entries = new ArrayList<>();
        HashMap<String, HashMap<String, Integer>> allCounts = new HashMap<>();
        List<IBarDataSet> sets = new ArrayList<>();
        ArrayList<String> dateLabels = new ArrayList<>();

        for (Date date: dates) {
            dateLabels.add(getPeriodKey(date.getTime(), interval));
        }

        for (int i=0; i<logs.size(); i++) {
            BloodRequest log = logs.get(i);

            String compareKey = getPeriodKey(log.getDate(), interval);
            if (dateLabels.contains(compareKey)) {
                BloodRequest entry = findLogById(logs, log.getRowId());

                if (entry != null) {
                    // Add to hashmap for that period
                    HashMap<String, Integer> counts = allCounts.get(compareKey);
                    if (counts == null) {
                        counts = new HashMap<>();
                    }

                    // Each counted log adds to exactly one of the two stacks, so a bar's height
                    // equals the number of logs in that period.
                    if (entry.isAnyUrgency()) {
                        int labelCount = IntegerUtils.orZero(counts.get(labels[0]));
                        counts.put(labels[0], labelCount + 1);
                    } else {
                        int labelCount = IntegerUtils.orZero(counts.get(labels[1]));
                        counts.put(labels[1], labelCount + 1);
                    }

                    allCounts.put(compareKey, counts);
                }
            }
        }

        // Collect vals
        for (int i=0; i<dateLabels.size(); i++) {
            HashMap<String, Integer> counts = allCounts.get(dateLabels.get(i));
            if (counts != null && !counts.isEmpty()) {
                float[] vals = new float[labels.length];
                for (int j=0; j<labels.length; j++) {
                    vals[j] = IntegerUtils.orZero(counts.get(labels[j]));
                }

                BarEntry stacked = new BarEntry(i, vals);
                entries.add(stacked);
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setStackLabels(labels);
        // Two colours only, red for labels[0] and blue for labels[1], matching the two stacks
        // filled above.
        dataSet.setColors(ContextCompat.getColor(context, R.color.chart_red), ContextCompat.getColor(context, R.color.chart_blue));
        sets.add(dataSet);

        return sets;
    }

    /**
     * This has the same shape as buildUrgencyBarData, with isAnyPain deciding between labels[0]
     * and labels[1].
     */
    public static List buildPainBarData(Context context, ArrayList<BloodRequest> logs, ArrayList<Date> dates, String interval, String[] labels) {
        List<BarEntry> entries = new ArrayList<>();
        HashMap<String, HashMap<String, Integer>> allCounts = new HashMap<>();
        List<IBarDataSet> sets = new ArrayList<>();
        ArrayList<String> dateLabels = new ArrayList<>();

        for (Date date: dates) {
            dateLabels.add(getPeriodKey(date.getTime(), interval));
        }

        for (int i=0; i<logs.size(); i++) {
            BloodRequest log = logs.get(i);

            String compareKey = getPeriodKey(log.getDate(), interval);
            if (dateLabels.contains(compareKey)) {
                BloodRequest entry = findLogById(logs, log.getRowId());

                if (entry != null) {
                    // Add to hashmap for that period
                    HashMap<String, Integer> counts = allCounts.get(compareKey);
                    if (counts == null) {
                        counts = new HashMap<>();
                    }

                    // A log with any pain goes to labels[0], and any other counted log to
                    // labels[1].
                    if (entry.isAnyPain()) {
                        int labelCount = IntegerUtils.orZero(counts.get(labels[0]));
                        counts.put(labels[0], labelCount + 1);
                    } else {
                        int labelCount = IntegerUtils.orZero(counts.get(labels[1]));
                        counts.put(labels[1], labelCount + 1);
                    }

                    allCounts.put(compareKey, counts);
                }
            }
        }

        // Collect vals
        for (int i=0; i<dateLabels.size(); i++) {
            HashMap<String, Integer> counts = allCounts.get(dateLabels.get(i));
            if (counts != null && !counts.isEmpty()) {
                float[] vals = new float[labels.length];
                for (int j=0; j<labels.length; j++) {
                    vals[j] = IntegerUtils.orZero(counts.get(labels[j]));
                }

                BarEntry stacked = new BarEntry(i, vals);
                entries.add(stacked);
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setStackLabels(labels);
        // Same red and blue pairing as the urgency chart.
        dataSet.setColors(ContextCompat.getColor(context, R.color.chart_red), ContextCompat.getColor(context, R.color.chart_blue));
        sets.add(dataSet);

        return sets;
    }

    /**
     * This has the same shape as buildUrgencyBarData, with isAnyBlood deciding between
     * labels[0] and labels[1].
     */
    public static List buildBloodBarData(Context context, ArrayList<BloodRequest> logs, ArrayList<Date> dates, String interval, String[] labels) {
        List<BarEntry> entries = new ArrayList<>();
        HashMap<String, HashMap<String, Integer>> allCounts = new HashMap<>();
        List<IBarDataSet> sets = new ArrayList<>();
        ArrayList<String> dateLabels = new ArrayList<>();

        for (Date date: dates) {
            dateLabels.add(getPeriodKey(date.getTime(), interval));
        }

        for (int i=0; i<logs.size(); i++) {
            BloodRequest log = logs.get(i);

            String compareKey = getPeriodKey(log.getDate(), interval);
            if (dateLabels.contains(compareKey)) {
                BloodRequest entry = findLogById(logs, log.getRowId());

                if (entry != null) {
                    // Add to hashmap for that period
                    HashMap<String, Integer> counts = allCounts.get(compareKey);
                    if (counts == null) {
                        counts = new HashMap<>();
                    }

                    // A log with any blood goes to labels[0], and any other counted log to
                    // labels[1].
                    if (entry.isAnyBlood()) {
                        int labelCount = IntegerUtils.orZero(counts.get(labels[0]));
                        counts.put(labels[0], labelCount + 1);
                    } else {
                        int labelCount = IntegerUtils.orZero(counts.get(labels[1]));
                        counts.put(labels[1], labelCount + 1);
                    }

                    allCounts.put(compareKey, counts);
                }
            }
        }

        // Collect vals
        for (int i=0; i<dateLabels.size(); i++) {
            HashMap<String, Integer> counts = allCounts.get(dateLabels.get(i));
            if (counts != null && !counts.isEmpty()) {
                float[] vals = new float[labels.length];
                for (int j=0; j<labels.length; j++) {
                    vals[j] = IntegerUtils.orZero(counts.get(labels[j]));
                }

                BarEntry stacked = new BarEntry(i, vals);
                entries.add(stacked);
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setStackLabels(labels);
        dataSet.setColors(ContextCompat.getColor(context, R.color.chart_red), ContextCompat.getColor(context, R.color.chart_blue));
        sets.add(dataSet);

        return sets;
    }

    /**
     * Placeholder chart with ten bars at x 0 to 9, each segment a random value from 0 to 99.
     */
    public static List buildSampleBarData(Context context, String[] labels) {
        List<BarEntry> entries = new ArrayList<>();
        List<IBarDataSet> sets = new ArrayList<>();

        for (int i=0; i<labels.length; i++) {
            // The caller's array is changed in place, so passing the same array twice gives "e.g.
            // e.g. " prefixes.
            labels[i] = "e.g. " + labels[i];
        }

        for (int i=0; i<10; i++) {
            float[] vals = new float[labels.length];
            for (int j=0; j<labels.length; j++) {
                vals[j] = new Random().nextInt(100);
            }

            BarEntry stacked = new BarEntry(i, vals);
            entries.add(stacked);
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setStackLabels(labels);
        dataSet.setColors(Arrays.copyOfRange(AppUtils.getChartPalette(context), 0, labels.length));
        sets.add(dataSet);

        return sets;
    }

    public static float getBarWidth(int entryCount) {
        // Fixed width in x-axis units whatever the count; with one bar per integer x this leaves a
        // 0.25 gap between bars.
        return 0.75f;
    }

    /**
     * Slice labels are drawn transparent, so names appear only in the vertical legend on the
     * right. The extra right offset and legend x offset give that legend room beside the pie, and
     * clear() drops earlier data first.
     */
    public static void stylePieChart(PieChart chart) {
        chart.clear();

        chart.setEntryLabelColor(Color.TRANSPARENT);
        chart.setRotationEnabled(false);
        chart.setDescription(null);
        chart.setExtraRightOffset(15f);

        Legend legend = chart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setXOffset(30f);
    }

    public static ArrayList buildDateRange(ArrayList logs, String interval, boolean across_years) {
        ArrayList<Date> dates = new ArrayList<>();

        // When this flag is set, the logs are ignored. The result is twelve dates, the first of
        // each month of a fixed year, with the time cleared. Only a month-style period key lines
        // up with these dates.
        if (across_years) {
            Calendar compareMonth = Calendar.getInstance();
            compareMonth.set(Calendar.YEAR, 2019);
            compareMonth.set(Calendar.MONTH, Calendar.JANUARY);
            // on the 29th to 31st a short month would roll over into the next one
            compareMonth.set(Calendar.DAY_OF_MONTH, 1);
            compareMonth.set(Calendar.HOUR_OF_DAY, 0);
            compareMonth.set(Calendar.MINUTE, 0);
            compareMonth.set(Calendar.SECOND, 0);
            compareMonth.set(Calendar.MILLISECOND, 0);

            for (int i=0; i<12; i++) {
                compareMonth.set(Calendar.MONTH, i);
                dates.add(compareMonth.getTime());
            }
        } else {
            // The range runs from midnight of the earliest entry to the end of today.
            // getEarliestDate gives now for an empty list, so an empty list still yields a range
            // starting today.
            Calendar firstDate = Calendar.getInstance();
            Calendar lastDate = Calendar.getInstance();

            firstDate.setTime(AppUtils.getEarliestDate(logs));
            firstDate.set(Calendar.HOUR_OF_DAY, 0);
            firstDate.set(Calendar.MINUTE, 0);
            firstDate.set(Calendar.SECOND, 0);
            firstDate.set(Calendar.MILLISECOND, 0);

            lastDate.setTime(new Date());
            // Hour 24 is normalised by the lenient Calendar to 00:00 of the next day, so today is
            // fully inside the range.
            lastDate.set(Calendar.HOUR_OF_DAY, 24);
            lastDate.set(Calendar.MINUTE, 0);
            lastDate.set(Calendar.SECOND, 0);
            lastDate.set(Calendar.MILLISECOND, 0);

            // <= lets a step landing exactly on the end be added. For example, with "day" and an
            // earliest entry two days ago at 15:00, the loop adds midnight two days ago,
            // yesterday, today and tomorrow, then the line after the loop adds the day after
            // tomorrow, five dates in all.
            while (firstDate.getTimeInMillis() <= lastDate.getTimeInMillis()) {
                dates.add(firstDate.getTime());
                switch (interval) {
                    case "day":
                        // Adding 1 to DAY_OF_WEEK moves one day and adding 1 to WEEK_OF_MONTH
                        // moves seven days, carrying into month and year as needed. Unknown
                        // intervals step weekly.
                        firstDate.add(Calendar.DAY_OF_WEEK, 1);
                        break;
                    case "week":
                        firstDate.add(Calendar.WEEK_OF_MONTH, 1);
                        break;
                    case "month":
                        firstDate.add(Calendar.MONTH, 1);
                        break;
                    default:
                        firstDate.add(Calendar.WEEK_OF_MONTH, 1);
                }
            }

            // Add max date
            dates.add(firstDate.getTime());
        }

        return dates;
    }

    /**
     * Premium users get real counts per type. Others see the placeholder value 10 for all eight
     * categories, giving equal slices. Categories with zero are left out entirely.
     */
    public static PieData buildBristolTypePieData(ArrayList<BloodRequest> logs, Context context) {
        ArrayList<PieEntry> pieEntries = new ArrayList<>();

        int type1 = 0;
        int type2 = 0;
        int type3 = 0;
        int type4 = 0;
        int type5 = 0;
        int type6 = 0;
        int type7 = 0;
        int nobm = 0;

        if (isPremium()) {
            for (int i = 0; i < logs.size(); i++) {
                BloodRequest log = logs.get(i);
                // All eight comparisons here ignore case, including the no-movement name that
                // getBristolIcon matches exactly. Each log's type must be non-null.
                if (log.getType().equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[0])) {
                    type1++;
                } else if (log.getType().equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[1])) {
                    type2++;
                } else if (log.getType().equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[2])) {
                    type3++;
                } else if (log.getType().equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[3])) {
                    type4++;
                } else if (log.getType().equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[4])) {
                    type5++;
                } else if (log.getType().equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[5])) {
                    type6++;
                } else if (log.getType().equalsIgnoreCase(AppConstants.BRISTOL_TYPE_NAMES[6])) {
                    type7++;
                } else if (log.getType().equalsIgnoreCase("No Bowel Movement")) {
                    nobm++;
                }
            }
        } else {
            type1 = 10;
            type2 = 10;
            type3 = 10;
            type4 = 10;
            type5 = 10;
            type6 = 10;
            type7 = 10;
            nobm = 10;
        }

        if (type1 > 0) {
            pieEntries.add(new PieEntry(type1, context.getResources().getString(R.string.bristol_title_type_1)));
        }
        if (type2 > 0) {
            pieEntries.add(new PieEntry(type2, context.getResources().getString(R.string.bristol_title_type_2)));
        }
        if (type3 > 0) {
            pieEntries.add(new PieEntry(type3, context.getResources().getString(R.string.bristol_title_type_3)));
        }
        if (type4 > 0) {
            pieEntries.add(new PieEntry(type4, context.getResources().getString(R.string.bristol_title_type_4)));
        }
        if (type5 > 0) {
            pieEntries.add(new PieEntry(type5, context.getResources().getString(R.string.bristol_title_type_5)));
        }
        if (type6 > 0) {
            pieEntries.add(new PieEntry(type6, context.getResources().getString(R.string.bristol_title_type_6)));
        }
        if (type7 > 0) {
            pieEntries.add(new PieEntry(type7, context.getResources().getString(R.string.bristol_title_type_7)));
        }
        if (nobm > 0) {
            pieEntries.add(new PieEntry(nobm, context.getResources().getString(R.string.no_bm_title)));
        }

        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        // Colours go by slice position, so the colour a type receives depends on how many earlier
        // types had counts.
        dataSet.setColors(getChartPalette(context));

        return new PieData(dataSet);
    }

    public static PieData buildColourPieData(ArrayList<BloodRequest> logs, Context context) {
        ArrayList<PieEntry> pieEntries = new ArrayList<>();

        int very_light_brown = 0;
        int light_brown = 0;
        int medium_brown = 0;
        int brown = 0;
        int dark_brown = 0;
        int green = 0;
        int yellow = 0;
        int orange = 0;
        int red = 0;
        int maroon = 0;
        int gray = 0;
        int black = 0;

        // colors is filled alongside pieEntries, so each slice keeps its own palette colour even
        // when earlier colours have no count, unlike the Bristol pie.
        ArrayList<Integer> colors = new ArrayList<>();
        int[] rawColors = getColourPalette(context);

        if (isPremium()) {
            for (int i = 0; i < logs.size(); i++) {
                BloodRequest log = logs.get(i);
                // Matching here uses equals, so it is case-sensitive, unlike getColourValue and
                // getColourDrawable. Colours that match no name are not counted, nor are "No Bowel
                // Movement" entries, which are saved without a colour.
                if (log.getColor() == null) {
                    continue;
                }
                if (log.getColor().equals(AppConstants.COLOUR_NAMES[0])) {
                    very_light_brown++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[1])) {
                    light_brown++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[2])) {
                    medium_brown++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[3])) {
                    brown++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[4])) {
                    dark_brown++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[5])) {
                    green++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[6])) {
                    yellow++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[7])) {
                    orange++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[8])) {
                    red++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[9])) {
                    maroon++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[10])) {
                    gray++;
                } else if (log.getColor().equals(AppConstants.COLOUR_NAMES[11])) {
                    black++;
                }
            }
        } else {
            // Placeholder counts give ten equal slices; maroon and black are 0, so they are left
            // out.
            very_light_brown = 10;
            light_brown = 10;
            medium_brown = 10;
            brown = 10;
            dark_brown = 10;
            green = 10;
            yellow = 10;
            orange = 10;
            red = 10;
            maroon = 0;
            gray = 10;
            black = 0;
        }

        if (very_light_brown > 0) {
            // Adding the colour in the same branch as the entry keeps the two lists aligned index
            // for index.
            colors.add(rawColors[0]);
            pieEntries.add(new PieEntry(very_light_brown, context.getResources().getString(R.string.colour_very_light_brown)));
        }
        if (light_brown > 0) {
            colors.add(rawColors[1]);
            pieEntries.add(new PieEntry(light_brown, context.getResources().getString(R.string.colour_light_brown)));
        }
        if (medium_brown > 0) {
            colors.add(rawColors[2]);
            pieEntries.add(new PieEntry(medium_brown, context.getResources().getString(R.string.colour_medium_brown)));
        }
        if (brown > 0) {
            colors.add(rawColors[3]);
            pieEntries.add(new PieEntry(brown, context.getResources().getString(R.string.colour_brown)));
        }
        if (dark_brown > 0) {
            colors.add(rawColors[4]);
            pieEntries.add(new PieEntry(dark_brown, context.getResources().getString(R.string.colour_dark_brown)));
        }
        if (green > 0) {
            colors.add(rawColors[5]);
            pieEntries.add(new PieEntry(green, context.getResources().getString(R.string.colour_green)));
        }
        if (yellow > 0) {
            colors.add(rawColors[6]);
            pieEntries.add(new PieEntry(yellow, context.getResources().getString(R.string.colour_yellow)));
        }
        if (orange > 0) {
            colors.add(rawColors[7]);
            pieEntries.add(new PieEntry(orange, context.getResources().getString(R.string.colour_orange)));
        }
        if (red > 0) {
            colors.add(rawColors[8]);
            pieEntries.add(new PieEntry(red, context.getResources().getString(R.string.colour_red)));
        }
        if (maroon > 0) {
            colors.add(rawColors[9]);
            pieEntries.add(new PieEntry(maroon, context.getResources().getString(R.string.colour_maroon)));
        }
        if (gray > 0) {
            colors.add(rawColors[10]);
            pieEntries.add(new PieEntry(gray, context.getResources().getString(R.string.colour_gray)));
        }
        if (black > 0) {
            colors.add(rawColors[11]);
            pieEntries.add(new PieEntry(black, context.getResources().getString(R.string.colour_black)));
        }

        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setColors(colors);

        return new PieData(dataSet);
    }

    /**
     * Each slice is a medication type's share of all counted doses, as a percentage. Every named
     * type gets a slice, even at 0. For example, counts of 3 and 1 give 75 and 25. Without
     * premium, five fixed sample names get random counts from 0 to 9.
     */
    public static PieData buildMedicinePieData(ArrayList<MedicationDose> data, Context context) {
        HashMap<String, Integer> counts = new HashMap<>();
        ArrayList<Category> types = AppDatabase.getInstance(context).getNamedMedicineTypes();
        ArrayList<String> names = new ArrayList<>();
        float totalCount = 0;

        if (isPremium()) {
            for (Category type: types) {
                names.add(type.getName());
            }

            for (int i=0; i<data.size(); i++) {
                MedicationDose entry = data.get(i);
                // Doses whose medication id matches no named type are skipped and do not enter the
                // total.
                Category type = AppUtils.findMedicineTypeById(types, entry.getMedicationId());

                if (type != null) {
                    String name = type.getName();
                    int val = IntegerUtils.orZero(counts.get(name));
                    counts.put(name, val+1);
                }
            }
        } else {
            names.add("MiraLAX");
            names.add("Pantoprazole");
            names.add("Mesalamine");
            names.add("Ibuprofen");
            names.add("Dicycloverine");

            for (String name: names) {
                counts.put(name, new Random().nextInt(10));
            }
        }

        for (String key : counts.keySet()) {
            totalCount += IntegerUtils.orZero(counts.get(key));
        }

        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        for (String type : names) {
            // without any dose every slice is 0, not 0/0
            float val = totalCount > 0 ? IntegerUtils.orZero(counts.get(type)) / totalCount * 100.0f : 0;
            pieEntries.add(new PieEntry(val, type));
        }

        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        // Colours beyond the eight palette entries are random, so they can change between builds.
        dataSet.setColors(Arrays.copyOfRange(getChartColorsPadded(context, pieEntries.size()), 0, pieEntries.size()));

        return new PieData(dataSet);
    }

    /**
     * Same bucketing as the log bar builders, with one stack per medication type name in the order
     * getNamedMedicineTypes returns. The result comes back as a finished BarData with its bar
     * width already set, rather than a list of sets.
     */
    public static BarData buildMedicineBarData(ArrayList<MedicationDose> data, ArrayList<Date> dates, Context context, String interval) {
        List<BarEntry> entries = new ArrayList<>();
        HashMap<String, HashMap<String, Integer>> allCounts = new HashMap<>();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Category> types = AppDatabase.getInstance(context).getNamedMedicineTypes();
        ArrayList<String> dateLabels = new ArrayList<>();

        for (Date date: dates) {
            dateLabels.add(getPeriodKey(date.getTime(), interval));
        }

        for (Category type: types) {
            labels.add(type.getName());
        }

        for (int i=0; i<data.size(); i++) {
            MedicationDose entry = data.get(i);
            String compareKey = getPeriodKey(entry.getDate(), interval);
            if (dateLabels.contains(compareKey)) {
                Category medicineType = AppUtils.findMedicineTypeById(types, entry.getMedicationId());
                // Doses with no matching type, or a type with an empty name, are not counted.
                if (medicineType != null && !medicineType.getName().isEmpty()) {
                    // Add to hashmap for that period
                    HashMap<String, Integer> counts = allCounts.get(compareKey);
                    if (counts == null) {
                        counts = new HashMap<>();
                    }

                    int typeCount = IntegerUtils.orZero(counts.get(medicineType.getName()));
                    counts.put(medicineType.getName(), typeCount + 1);

                    allCounts.put(compareKey, counts);
                }
            }
        }

        // Collect vals
        for (int i=0; i<dateLabels.size(); i++) {
            HashMap<String, Integer> counts = allCounts.get(dateLabels.get(i));
            if (counts != null && !counts.isEmpty()) {
                float[] vals = new float[labels.size()];
                for (int j=0; j<labels.size(); j++) {
                    vals[j] = IntegerUtils.orZero(counts.get(labels.get(j)));
                }

                BarEntry stacked = new BarEntry(i, vals);
                entries.add(stacked);
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setStackLabels(labels.toArray(new String[labels.size()]));
        dataSet.setColors(Arrays.copyOfRange(getChartColorsPadded(context, labels.size()), 0, labels.size()));
        List<IBarDataSet> sets = new ArrayList<IBarDataSet>();
        sets.add(dataSet);

        BarData barData = new BarData(sets);
        barData.setBarWidth(AppUtils.getBarWidth(dates.size()));

        return barData;
    }

    /**
     * Maps a time to a bucket key in the device's default zone. Null, "day" and unknown intervals
     * give yyyyMMdd, and "month" gives yyyyMM. "week" uses the ISO weekyear (xxxx) with week of
     * weekyear, because early January days can belong to the last week of the previous weekyear.
     * All date keys of one interval sort in time order.
     */
    public static String getPeriodKey(long time, String interval) {
        DateTime myDate = new DateTime(new Date(time));
        String key;

        if (interval == null) {
            key = myDate.toString(DateTimeFormat.forPattern("yyyyMMdd"));
        } else if (interval.equals("day")) {
            key = myDate.toString(DateTimeFormat.forPattern("yyyyMMdd"));
        } else if (interval.equals("week")) {
            key = myDate.toString(DateTimeFormat.forPattern("xxxxww"));
        } else if (interval.equals("month")) {
            key = myDate.toString(DateTimeFormat.forPattern("yyyyMM"));
        } else {
            key = myDate.toString(DateTimeFormat.forPattern("yyyyMMdd"));
        }

        return key;
    }

    /**
     * Parses keys made by getPeriodKey with the same interval-to-pattern choice. Day and month
     * keys parse to midnight of that day or of the first of the month. A malformed key throws
     * IllegalArgumentException.
     */
    public static DateTime parsePeriodKey(String key, String interval) {
        DateTime dateTime;

        if (interval == null) {
            dateTime = DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(key);
        } else if (interval.equals("day")) {
            dateTime = DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(key);
        } else if (interval.equals("week")) {
            dateTime = DateTimeFormat.forPattern("xxxxww").parseDateTime(key);
        } else if (interval.equals("month")) {
            dateTime = DateTimeFormat.forPattern("yyyyMM").parseDateTime(key);
        } else {
            dateTime = DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(key);
        }

        return dateTime;
    }

    /**
     * Starts from now and keeps any strictly earlier entry, so an empty list, or one holding only
     * future times, gives now. Entries other than the log type are cast to MedicationDose, so any
     * other type throws ClassCastException. For example, entries from three and five days ago give
     * the one from five days ago.
     */
    public static Date getEarliestDate(ArrayList values) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        for (int i=0; i<values.size(); i++) {
            Date date;
            Object entry = values.get(i);

            if (entry instanceof BloodRequest) {
                date = new Date(((BloodRequest) entry).getDate());
            } else {
                date = new Date(((MedicationDose) entry).getDate());
            }

            Calendar compareCal = Calendar.getInstance();
            compareCal.setTime(date);
            if (compareCal.before(calendar)) {
                calendar = compareCal;
            }
        }

        return calendar.getTime();
    }
}
