/*
 * Collects the remaining parts of a new log entry: date and time, three yes/no answers, notes and
 * an optional photo. Each value goes to the hosting CreateLogViewPagerActivity as soon as it
 * changes. A Calendar holds the timestamp being edited; it starts from the date given through
 * setDate, or from the current time, and the date and time dialogs change it in place before
 * updateDateTimeText refreshes both labels and the activity. Taking a photo depends on premium
 * status, a remote-config promo flag and camera permission. Capture, preview and delete all
 * address the file keyed by the log item's row id.
 */
package app.createlog.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brarono.pooplog.PoopLog;
import com.brarono.pooplog.R;
import com.brarono.pooplog.activities.CreateLogViewPagerActivity;
import com.brarono.pooplog.activities.StoreActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import views.YesNoPicker;

public class CreateLogMiscFragment extends Fragment {
  /**
   * Read only in onCreateView to seed the calendar, so setDate has an effect only if it is called
   * before the view is created.
   */
  private Date date;
  /**
   * Holds the timestamp being edited; the date dialog changes only its date fields and the time
   * dialog only its time fields.
   */
  private Calendar calendar = new GregorianCalendar();

  private LinearLayout pickerContainer;
  private TextView dateText;
  private TextView timeText;

  private ImageButton takePhotoButton;
  private TextView photosPromoText;
  private ImageButton imagePreview;
  private ImageButton imageDeleteButton;
  private ActivityResultLauncher<Intent> cameraLauncher;

  /**
   * Clearing the container first means a second call replaces the pickers instead of adding a
   * second set. Each picker sends its default value 1 to the activity before any tap, so the
   * activity has an answer even if the user never touches it.
   */
  private void addYesNoPickers() {
    pickerContainer.removeAllViews();

    YesNoPicker urgent = new YesNoPicker(getActivity());
    notifyPickerChanged(0, 1);
    urgent.setChecked(1);
    urgent.setTitle(getString(R.string.urgent));
    urgent.setYesText(getString(R.string.yes));
    urgent.setNoText(getString(R.string.no));
    urgent.setOnChangeListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap on the view with id R.id.no gives 1 and any other view gives 0, so the default
        // value 1 sent above is the same value a "no" tap produces.
        int value = v.getId() == R.id.no ? 1 : 0;
        notifyPickerChanged(0, value);
      }
    });
    pickerContainer.addView(urgent);

    YesNoPicker blood = new YesNoPicker(getActivity());
    notifyPickerChanged(1, 1);
    blood.setChecked(1);
    blood.setTitle(getString(R.string.blood));
    blood.setYesText(getString(R.string.yes));
    blood.setNoText(getString(R.string.no));
    blood.setOnChangeListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int value = v.getId() == R.id.no ? 1 : 0;
        notifyPickerChanged(1, value);
      }
    });
    pickerContainer.addView(blood);

    YesNoPicker pain = new YesNoPicker(getActivity());
    notifyPickerChanged(2, 1);
    pain.setChecked(1);
    pain.setTitle(getString(R.string.painful));
    pain.setYesText(getString(R.string.yes));
    pain.setNoText(getString(R.string.no));
    pain.setOnChangeListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int value = v.getId() == R.id.no ? 1 : 0;
        notifyPickerChanged(2, value);
      }
    });
    pickerContainer.addView(pain);
  }

  /**
   * Picker 0 sets urgency, 1 sets blood and 2 sets pain. Value is an index into that picker's
   * options array, and the listeners here only produce 0 or 1. Any other picker number matches no
   * case and is ignored.
   */
  private void notifyPickerChanged(int picker, int value) {
    switch (picker) {
      case 0:
        ((CreateLogViewPagerActivity) getActivity()).setUrgency(AppConstants.URGENCY_OPTIONS[value]);
        break;
      case 1:
        ((CreateLogViewPagerActivity) getActivity()).setBlood(AppConstants.BLOOD_OPTIONS[value]);
        break;
      case 2:
        ((CreateLogViewPagerActivity) getActivity()).setPain(AppConstants.PAIN_OPTIONS[value]);
        break;
    }
  }

  /**
   * Both labels are refreshed from the calendar's millisecond time. The timestamp is sent only
   * when the host is a CreateLogViewPagerActivity, so another host just gets the labels.
   */
  private void updateDateTimeText() {
    dateText.setText(AppUtils.formatDateLong(calendar.getTimeInMillis()));
    timeText.setText(AppUtils.formatTime(calendar.getTimeInMillis()));
    if (getActivity() instanceof CreateLogViewPagerActivity) {
      ((CreateLogViewPagerActivity) getActivity()).setTimestamp(calendar.getTimeInMillis());
    }
  }

  public void setDate(Date date) {
    this.date = date;
  }

  /**
   * Does nothing unless the host is a CreateLogViewPagerActivity. Without premium and without an
   * active promo, it opens the store, tagged with a source extra. Otherwise it creates the photo
   * file for this row id and passes that file's content URI as EXTRA_OUTPUT, so the camera writes
   * the full image there. The camera starts only once CAMERA permission is granted.
   */
  public void takePhoto() {
    if (getActivity() instanceof CreateLogViewPagerActivity) {
      CreateLogViewPagerActivity context = (CreateLogViewPagerActivity) getActivity();
      FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
      boolean photo_promo_active = firebaseRemoteConfig.getBoolean("photos_promo_active");

      // Either premium or an active promo opens the camera. For example, a non-premium user with
      // photos_promo_active true still takes a photo, and only the case where both are off goes to
      // the store.
      if (!AppUtils.isPremium() && !photo_promo_active) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra("source", "create_log_take_photo");
        startActivity(intent);
      } else {
        File file = AppUtils.createPhotoFile(context, context.logItem.getRowId());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // FileProvider only resolves the file if this authority matches a provider the app
        // declares.
        Uri imageUri = FileProvider.getUriForFile(
          context,
          "com.brarono.pooplog.provider",
          file
        );

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        Dexter.withContext(context)
          .withPermission(Manifest.permission.CAMERA)
          .withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
              PoopLog.skipAdOnce = true;
              cameraLauncher.launch(intent);
            }
            @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
              // Continuing the request lets the system permission dialog appear without any custom
              // rationale screen first.
              permissionToken.continuePermissionRequest();
            }
            @Override public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
              // Only a permanent denial shows a toast; an ordinary denial returns without any
              // message.
              if (permissionDeniedResponse.isPermanentlyDenied()) {
                Toast.makeText(context, "Camera permission required to add photo to log", Toast.LENGTH_SHORT).show();
              }
            }
          }).check();
      }
    }
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_misc, container, false);
    pickerContainer = view.findViewById(R.id.generic_picker_container);
    dateText = view.findViewById(R.id.date_et);
    timeText = view.findViewById(R.id.time_et);

    takePhotoButton = view.findViewById(R.id.take_photo);
    photosPromoText = view.findViewById(R.id.photos_promo_text);
    imagePreview = view.findViewById(R.id.img_preview);
    imageDeleteButton = view.findViewById(R.id.img_delete);
    // The delete button starts hidden and only appears after a photo has loaded into the preview.
    imageDeleteButton.setVisibility(View.GONE);
    photosPromoText.setVisibility(View.GONE);

    ImageView lockIv = view.findViewById(R.id.lock_iv);
    FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    boolean photo_promo_active = firebaseRemoteConfig.getBoolean("photos_promo_active");
    // The lock icon disappears whenever a photo can be taken, which is the same premium-or-promo
    // rule that takePhoto checks.
    if (AppUtils.isPremium() || photo_promo_active) {
      lockIv.setVisibility(View.GONE);
    }

    // The promo text appears only for non-premium users while the promo is on; premium users never
    // see it.
    if (!AppUtils.isPremium() && photo_promo_active) {
      photosPromoText.setVisibility(View.VISIBLE);
    }

    imageDeleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getActivity() instanceof CreateLogViewPagerActivity) {
          CreateLogViewPagerActivity context = (CreateLogViewPagerActivity) getActivity();
          // Removes the file for this row id and resets the preview, leaving the screen as it was
          // before any capture.
          AppUtils.deletePhoto(context, context.logItem.getRowId());
          imageDeleteButton.setVisibility(View.GONE);
          imagePreview.setImageBitmap(null);
        }
      }
    });

    // AndroidX requires registration before the fragment is started, and onCreateView runs early
    // enough. takePhoto launches this launcher, and the take-photo button is only wired up below
    // it.
    cameraLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
          // Only RESULT_OK reloads the preview; a cancelled capture leaves it unchanged. The
          // bitmap is read back from the row-id file because the camera wrote its output there.
          if (result.getResultCode() == Activity.RESULT_OK) {
            // Update image view
            if (getActivity() instanceof CreateLogViewPagerActivity) {
              CreateLogViewPagerActivity context = (CreateLogViewPagerActivity) getActivity();
              // If loading throws IOException, the preview and the delete button stay as they
              // were.
              try {
                Bitmap bitmap = AppUtils.loadPhotoBitmap(context, context.logItem.getRowId());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                imagePreview.setImageBitmap(bitmap);
                imageDeleteButton.setVisibility(View.VISIBLE);
              } catch (IOException e) {}
            }
          }
        }
      }
    );
    takePhotoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        takePhoto();
      }
    });

    // With no date given through setDate, the entry starts at the current time.
    if (date == null) {
      date = new Date();
    }
    calendar.setTimeInMillis(date.getTime());
    dateText.setText(AppUtils.formatDateLong(date.getTime()));
    dateText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog opens on the calendar's current date, and month values pass between Calendar
        // and the dialog with no offset.
        DatePickerDialog dateDialog = DatePickerDialog.newInstance(
          new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
              // Only the date fields change, so the time of day chosen earlier is kept.
              calendar.set(Calendar.YEAR, year);
              calendar.set(Calendar.MONTH, monthOfYear);
              calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
              updateDateTimeText();
            }
          },
          calendar.get(Calendar.YEAR),
          calendar.get(Calendar.MONTH),
          calendar.get(Calendar.DAY_OF_MONTH)
        );
        dateDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
      }
    });
    timeText.setText(AppUtils.formatTime(date.getTime()));
    timeText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens at the calendar's hour and minute. The false argument selects 12-hour mode.
        TimePickerDialog timeDialog = TimePickerDialog.newInstance(
          new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
              // Only the time fields change, so the chosen date is kept; the second also comes
              // from the dialog.
              calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
              calendar.set(Calendar.MINUTE, minute);
              calendar.set(Calendar.SECOND, second);
              updateDateTimeText();
            }
          }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false
        );
        timeDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
      }
    });
    // Sends the starting timestamp to the activity even if the user never opens either dialog.
    updateDateTimeText();

    addYesNoPickers();

    EditText notesEditText = view.findViewById(R.id.picker_notes_et);
    notesEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Every change sends the whole current text, not just the edit. The cast assumes the host
        // is a CreateLogViewPagerActivity, unlike the checked casts elsewhere in this class.
        CreateLogViewPagerActivity context = (CreateLogViewPagerActivity) getActivity();
        context.setNotes(charSequence.toString());
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });

    return view;
  }
}
