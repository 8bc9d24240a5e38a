/*
 * Reads and writes the app's files in its external storage folders. Table export queries
 * AppDatabase and writes every row through csvCell, and readCsvRows parses such a file back into
 * rows of cells, keeping null apart from the empty string. Zipping and unzipping stream bytes
 * through the shared copy helper, and open lets the readers take either a content uri or a bare
 * file path. IOExceptions are printed rather than thrown everywhere except readBytes.
 */
package app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import data.db.AppDatabase;

/**
 * Files of the app: its folders, CSV tables, JSON, zip archives and sharing. In CSV a null cell
 * is written empty and an empty string as "", so both read back as they were.
 */
public abstract class FileUtils {

    /**
     * The app's own folder of the given type (Environment.DIRECTORY_...), or a sub folder of it.
     */
    public static String getDirectoryPath(Context context, String type, String subFolder) {
        // The folder is the app's own storage on external storage; mkdirs below creates it and the
        // sub folder when missing, and its result is not checked.
        File dir = context.getExternalFilesDir(type);
        if (subFolder != null) {
            dir = new File(dir, subFolder);
        }
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Puts fileName directly in the type folder, with no sub folder.
     */
    public static String getFileInDirectory(Context context, String type, String fileName) {
        return new File(getDirectoryPath(context, type, null), fileName).getPath();
    }

    public static byte[] readBytes(File file) throws IOException {
        // The stream is closed here; readAll and copy leave closing to their caller.
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Moves up to 8192 bytes at a time until end of stream; neither stream is closed or
        // flushed here, so the caller keeps ownership of both.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void writeJson(JSONObject object, File file) {
        // Written as UTF-8; on failure the error is printed and the caller is not told, so the
        // file may be missing or partly written.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(object.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A uri without a scheme is a file path.
     */
    private static InputStream open(Context context, Uri uri) throws IOException {
        // For example a uri parsed from "/storage/x.csv" has no scheme and is opened as a file,
        // while a content uri goes through the content resolver.
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Every row of the CSV file, the header first; null when the file cannot be read.
     */
    public static ArrayList<String[]> readCsvRows(Context context, Uri uri) {
        // The parser reads one character at a time: quoted is true inside quotes, and wasQuoted
        // remembers that the current cell had quotes, so an empty quoted cell stays an empty
        // string.
        try (Reader reader = new BufferedReader(new InputStreamReader(open(context, uri), StandardCharsets.UTF_8))) {
            ArrayList<String[]> rows = new ArrayList<>();
            List<String> row = new ArrayList<>();
            StringBuilder cell = new StringBuilder();
            boolean quoted = false, wasQuoted = false;
            int c;
            while ((c = reader.read()) != -1) {
                if (quoted) {
                    // Inside quotes a doubled quote is a literal quote; any other following
                    // character is pushed back with reset so it is handled outside the quotes.
                    // Commas, newlines and carriage returns inside quotes stay in the cell.
                    if (c == '"') {
                        reader.mark(1);
                        if (reader.read() == '"') {
                            cell.append('"');
                        } else {
                            quoted = false;
                            reader.reset();
                        }
                    } else {
                        cell.append((char) c);
                    }
                } else if (c == '"') {
                    quoted = wasQuoted = true;
                } else if (c == ',' || c == '\n') {
                    // An unquoted empty cell becomes null and a quoted one the empty string.
                    // Example: the line "a""b",,"" yields a"b, then null, then the empty string
                    // from the final check below.
                    row.add(cell.length() == 0 && !wasQuoted ? null : cell.toString());
                    cell.setLength(0);
                    wasQuoted = false;
                    if (c == '\n') {
                        rows.add(row.toArray(new String[0]));
                        row = new ArrayList<>();
                    }
                } else if (c != '\r') {
                    // Carriage returns outside quotes are dropped, so CRLF line ends read like LF.
                    cell.append((char) c);
                }
            }
            // Adds a last row not ended by a newline. A file ending in a newline leaves an empty
            // unquoted cell and an empty row, so no extra empty row is added.
            if (cell.length() > 0 || wasQuoted || !row.isEmpty()) {
                row.add(cell.length() == 0 && !wasQuoted ? null : cell.toString());
                rows.add(row.toArray(new String[0]));
            }
            return rows;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null becomes an empty unquoted cell and every other value is quoted with inner quotes
     * doubled, which is what lets readCsvRows tell the two apart.
     */
    private static String csvCell(String value) {
        if (value == null) {
            return "";
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Writes the whole table, ordered by orderBy, to fileName in the documents folder: the column
     * names first, then one row per record, with the dateColumns as "yyyy-MM-dd HH:mm".
     */
    public static File exportTableCsv(Activity activity, String table, String orderBy, String[] dateColumns, String fileName) {
        File file = new File(getFileInDirectory(activity, android.os.Environment.DIRECTORY_DOCUMENTS, fileName));
        // Without dateColumns every column is written as its stored string.
        List<String> dates = dateColumns != null ? Arrays.asList(dateColumns) : new ArrayList<>();
        // Every column of every row is read; the cursor and the writer are closed together when
        // the block ends.
        try (Cursor cursor = AppDatabase.getInstance(activity).getReadableDatabase().query(table, null, null, null, null, null, orderBy);
             Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            String[] columns = cursor.getColumnNames();
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                line.append(i > 0 ? "," : "").append(csvCell(columns[i]));
            }
            writer.write(line.append('\n').toString());
            while (cursor.moveToNext()) {
                line.setLength(0);
                for (int i = 0; i < columns.length; i++) {
                    // A date column is read as a long and formatted by AppUtils; a null date stays
                    // null and so is written as an empty cell.
                    String value = dates.contains(columns[i]) && !cursor.isNull(i)
                            ? AppUtils.formatDateTime(cursor.getLong(i)) : cursor.getString(i);
                    line.append(i > 0 ? "," : "").append(csvCell(value));
                }
                writer.write(line.append('\n').toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is returned whether or not the writes finished.
        return file;
    }

    public static void zipFiles(List<File> files, String zipPath) {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                // Each entry is named only by the file's name, so the archive is flat;
                // ZipOutputStream rejects a second entry with the same name by throwing, which
                // ends the loop here.
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Photos (.jpg) go to imageDirectory and every other file to docDirectory.
     */
    public static void extractZip(Context context, Uri uri, String docDirectory, String imageDirectory) {
        try (ZipInputStream zip = new ZipInputStream(open(context, uri))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Only the last part of the entry name is kept, so every file lands directly in
                // one of the two folders, and a later entry with the same name overwrites the
                // earlier one.
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || name.isEmpty()) {
                    continue;
                }
                // The suffix test ignores case, so "A.JPG" is a photo, while ".jpeg" and any other
                // suffix go to docDirectory.
                String dir = name.toLowerCase().endsWith(".jpg") ? imageDirectory : docDirectory;
                try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                    // Reads from ZipInputStream end at the close of the current entry, so copy
                    // writes just this entry.
                    copy(zip, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void shareFile(Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the uri; the chooser is given no title.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
