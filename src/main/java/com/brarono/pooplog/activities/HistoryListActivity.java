/*
 * Lists every BloodRequest and MedicationDose entry newest first and lets the user open one for
 * editing or remove it. refreshEntries reads both lists from AppDatabase, merges and sorts them,
 * and then either creates LogAdapter or gives it the new list. It runs on every onResume and after
 * every removal. LogAdapter binds each row by the entry's runtime class, which also picks the
 * editor activity and the delete call. Recycled rows may have shown either type before, so both
 * paths set every row field they use.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brarono.pooplog.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import data.db.AppDatabase;

import app.helpers.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.model.BloodRequest;
import app.model.MedicationDose;

public class HistoryListActivity extends AppCompatActivity {

    private ListView listView;
    private LogAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Runs on the UI thread, because its only callers are onResume and dialog clicks. It also
     * toggles the placeholder label, which is shown only when both lists are empty.
     */
    public void refreshEntries() {
        // get db entities
        ArrayList<BloodRequest> bloodRequestArrayList = AppDatabase.getInstance(this).getAllLogs();
        ArrayList<MedicationDose> medicationDoseArrayList = AppDatabase.getInstance(this).getMedicineEntriesNewestFirst();

        ArrayList entries = new ArrayList();
        entries.addAll(bloodRequestArrayList);
        entries.addAll(medicationDoseArrayList);

        TextView placeholderLabel = findViewById(R.id.placeholder_label);

        if (bloodRequestArrayList.size() + medicationDoseArrayList.size() > 0) {
            placeholderLabel.setVisibility(View.GONE);
        } else {
            placeholderLabel.setVisibility(View.VISIBLE);
        }

        // sort

        Collections.sort(entries, new Comparator() {
            // Orders by getDate, newest first. The arguments are swapped in Long.compare, so dates
            // 100 and 200 compare as positive and the 200 entry comes first. The two entry types
            // interleave purely by date, and ties keep their merged order because Collections.sort
            // is stable.
            @Override
            public int compare(Object o1, Object o2) {
                // An object whose class is exactly BloodRequest is read as one; any other object
                // is cast to MedicationDose.
                long o1Date = o1.getClass() == BloodRequest.class ? ((BloodRequest) o1).getDate() : ((MedicationDose) o1).getDate();
                long o2Date = o2.getClass() == BloodRequest.class ? ((BloodRequest) o2).getDate() : ((MedicationDose) o2).getDate();

                return Long.compare(o2Date, o1Date);
            }
        });

        // The adapter is created on the first refresh, after onCreate has set listView. Later
        // refreshes give it the new list and notify it instead of calling setAdapter again.
        if (adapter == null) {
            adapter = new LogAdapter(entries);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(entries);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Set up ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.history));

        // UI references
        listView = findViewById(R.id.main_list_view);

        // setup ad view
        LinearLayout adViewLayout = findViewById(R.id.adView);
        // The banner is created and loaded only when AppUtils.isAdFree() is false. Otherwise the
        // container is hidden and no AdView is added.
        if (!AppUtils.isAdFree()) {
            adViewLayout.setVisibility(View.VISIBLE);

            BaseAdView adView = new AdView(this);

            adView.setAdUnitId(getString(R.string.ad_unit_id));
            adViewLayout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdSize(AppUtils.getAdSize(this));

            adView.loadAd(adRequest);
        } else {
            adViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history_list, menu);
        return true;
    }

    /**
     * The up arrow finishes this activity, and add log opens the type dialog dated now. Any other
     * id falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // back arrow
                finish();
                return true;
            case R.id.action_add_log:
                AppUtils.showLogTypeDialog(this, new Date());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes on every resume, so changes made in the editor activities opened from rows show up
     * on return. It also re-checks ad-free status for the banner's visibility.
     */
    @Override
    public void onResume() {
        super.onResume();

        // set up ad view
        LinearLayout adViewLayout = findViewById(R.id.adView);
        if (!AppUtils.isAdFree()) {
            adViewLayout.setVisibility(View.VISIBLE);
        } else {
            adViewLayout.setVisibility(View.GONE);
        }

        refreshEntries();
    }

    class LogAdapter extends BaseAdapter {

        private ArrayList items;

        /**
         * Swaps in a new list and notifies the ListView so it rebinds its rows. The list passed in
         * is kept by reference.
         */
        void setItems(ArrayList _items) {
            this.items = _items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            // A recycled row may last have shown either entry type. Both branches below therefore
            // set every child they use, including visibility, text and click listeners.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_log_entry, parent, false);
            } else {
                view = convertView;
            }

            TextView time = view.findViewById(R.id.time);
            TextView dayAndDate = view.findViewById(R.id.day_and_date);
            ImageView urgent = view.findViewById(R.id.urgent);
            ImageView blood = view.findViewById(R.id.blood);
            ImageView pain = view.findViewById(R.id.pain);
            ImageView note = view.findViewById(R.id.note);
            ImageView type = view.findViewById(R.id.type);
            ImageView photo = view.findViewById(R.id.photo);
            View color = view.findViewById(R.id.color);
            final TextView noteText = view.findViewById(R.id.note_text);


            // Log rows get a long-click remove dialog and a click that opens
            // CreateLogFullPageActivity with the row id in the id extra. They also get icons for
            // type, color, urgency, blood, pain, photo and notes.
            if (getItem(position).getClass() == BloodRequest.class) {

                final BloodRequest request = (BloodRequest) getItem(position);

                view.setOnLongClickListener(new EntryLongClickListener(this, request));

                // click listener to edit entry
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HistoryListActivity.this, CreateLogFullPageActivity.class);
                        intent.putExtra("id", request.getRowId());
                        startActivity(intent);
                    }
                });

                time.setText(AppUtils.formatTime(request.getDate()));
                dayAndDate.setText(AppUtils.formatDateLong(request.getDate()));

                // The three flag icons are tinted grey_dark with SRC_ATOP, which recolors their
                // visible pixels and keeps transparent areas transparent.
                urgent.setColorFilter(ContextCompat.getColor(HistoryListActivity.this, R.color.grey_dark), PorterDuff.Mode.SRC_ATOP);
                blood.setColorFilter(ContextCompat.getColor(HistoryListActivity.this, R.color.grey_dark), PorterDuff.Mode.SRC_ATOP);
                pain.setColorFilter(ContextCompat.getColor(HistoryListActivity.this, R.color.grey_dark), PorterDuff.Mode.SRC_ATOP);
                type.setImageDrawable(AppUtils.getBristolIcon(HistoryListActivity.this, request.getType()));
                color.setBackground(AppUtils.getColourDrawable(HistoryListActivity.this, request.getColor()));

                // The photo marker shows only when the file that AppUtils.getPhotoFile builds from
                // the row id exists. The check runs on every bind.
                File photoFile = AppUtils.getPhotoFile(HistoryListActivity.this, request.getRowId());
                if (photoFile.exists()) {
                    photo.setVisibility(View.VISIBLE);
                } else {
                    photo.setVisibility(View.GONE);
                }

                // Null and empty notes are treated alike: the text is hidden and cleared, so a
                // recycled row never shows an earlier entry's note.
                if (request.getNotes() != null && !request.getNotes().isEmpty()) {
                    noteText.setVisibility(View.VISIBLE);
                    noteText.setText(request.getNotes());
                } else {
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }

                if (request.isAnyUrgency()) {
                    urgent.setVisibility(View.VISIBLE);
                } else {
                    urgent.setVisibility(View.GONE);
                }

                if (request.isAnyBlood()) {
                    blood.setVisibility(View.VISIBLE);
                } else {
                    blood.setVisibility(View.GONE);
                }

                if (request.isAnyPain()) {
                    pain.setVisibility(View.VISIBLE);
                } else {
                    pain.setVisibility(View.GONE);
                }

            } else {
                // medicine dose
                final MedicationDose dose = (MedicationDose) getItem(position);

                File photoFile = AppUtils.getPhotoFile(HistoryListActivity.this, dose.getRowId());
                if (photoFile.exists()) {
                    photo.setVisibility(View.VISIBLE);
                } else {
                    photo.setVisibility(View.GONE);
                }

                // The dose is deleted through AppDatabase.deleteMedicineEntry, and then
                // refreshEntries rereads and re-sorts both lists instead of editing the adapter's
                // list in place. The dialog has only one option, so which is not checked.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        CharSequence[] options = {"Remove"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryListActivity.this);
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppDatabase db = AppDatabase.getInstance(HistoryListActivity.this);
                                db.deleteMedicineEntry(dose);

                                // trigger a refresh
                                refreshEntries();
                            }
                        });

                        builder.create().show();

                        return true;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HistoryListActivity.this, CreateMedicineEntryActivity.class);
                        intent.putExtra("id", dose.getRowId());
                        startActivity(intent);
                    }
                });

                time.setText(AppUtils.formatTime(dose.getDate()));
                dayAndDate.setText(AppUtils.formatDateLong(dose.getDate()));
                // Medicine rows show a pill icon, clear the color spot and hide all three flags.
                // This undoes anything a log row left on this recycled view.
                type.setImageDrawable(ContextCompat.getDrawable(HistoryListActivity.this, R.drawable.ic_pill_24));
                color.setBackground(null); // reset color spot

                urgent.setVisibility(View.GONE);
                blood.setVisibility(View.GONE);
                pain.setVisibility(View.GONE);

                if (dose.getNotes() != null && !dose.getNotes().isEmpty()) {
                    noteText.setVisibility(View.VISIBLE);
                    noteText.setText(dose.getNotes());
                } else {
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }
            }

            return view;
        }

        private LogAdapter(ArrayList _items) {
            this.items = _items;
        }

        /**
         * Long-click handler for log rows. It keeps the row's BloodRequest, which the nested
         * RemoveEntryClickListener reaches through its listener field when Remove is picked.
         */
        class EntryLongClickListener implements View.OnLongClickListener {

            final LogAdapter adapter;
            final BloodRequest request;

            EntryLongClickListener(LogAdapter adapter, BloodRequest request) {
                this.adapter = adapter;
                this.request = request;
            }

            @Override
            public boolean onLongClick(View v) {

                CharSequence[] options = {"Remove"};

                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryListActivity.this);
                builder.setItems(options, new RemoveEntryClickListener(this));

                builder.create().show();

                return true;
            }

            class RemoveEntryClickListener implements DialogInterface.OnClickListener {

                final EntryLongClickListener listener;

                RemoveEntryClickListener(EntryLongClickListener listener) {
                    this.listener = listener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // deleteLog takes the activity as a context, unlike deleteMedicineEntry. After
                    // it returns, the list is rebuilt from the database.
                    AppDatabase db = AppDatabase.getInstance(HistoryListActivity.this);
                    db.deleteLog(HistoryListActivity.this, listener.request);

                    // trigger a refresh
                    refreshEntries();
                }
            }

        }
    }
}
