/*
 * Shows a grid of Bristol stool types plus one extra "No Bowel Movement" cell at the end. Tapping
 * a type cell passes that type name to the hosting CreateLogViewPagerActivity, while tapping the
 * extra cell calls setNoBowelMovement. Either way, the tapped index is stored in selectedType and
 * the grid is redrawn so only that cell is green. The info button opens BristolInfoPage.
 */
package app.createlog.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brarono.pooplog.R;
import com.brarono.pooplog.activities.BristolInfoPage;
import com.brarono.pooplog.activities.CreateLogViewPagerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.DateFormatter;

public class TypePickerFragment extends Fragment {
  private GridView typeGrid;
  /**
   * -1 means nothing chosen yet; no grid position matches it.
   */
  private int selectedType = -1;

  /**
   * The adapter is attached only once the grid has been found. onCreateView calls this after
   * findViewById.
   */
  private void populateGrid() {
    if (typeGrid != null) {
      typeGrid.setAdapter(new TypeAdapter());
    }
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_picker_type, container, false);
    typeGrid = view.findViewById(R.id.type_grid_view);

    ImageButton infoBtn = view.findViewById(R.id.info_btn);
    infoBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), BristolInfoPage.class);
        startActivity(intent);
      }
    });

    populateGrid();
    return view;
  }

  public class TypeAdapter extends BaseAdapter {

    /**
     * Raw list holding the type names plus the extra cell's text; getItem casts each entry back to
     * String.
     */
    private final ArrayList types = new ArrayList();

    TypeAdapter() {
      types.addAll(Arrays.asList(AppConstants.BRISTOL_TYPE_NAMES));
      // The extra cell sits at index AppConstants.BRISTOL_TYPE_NAMES.length. With 7 types it is position 7,
      // after 0 to 6.
      types.add("No Bowel Movement");
    }

    @Override
    public String getItem(int i) {
      return (String)types.get(i);
    }

    @Override
    public long getItemId(int i) {
      return 0L;
    }

    @Override
    public int getCount() {
      return types.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = getLayoutInflater();

      if (convertView == null) {
        convertView = inflater.inflate(R.layout.view_poop_type_cell, parent, false);
      }

      // Fetched on every bind. The click handler skips the activity calls when it is null, but
      // still records and highlights the selection.
      final CreateLogViewPagerActivity activity = (CreateLogViewPagerActivity) getActivity();
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (activity != null) {
            // the extra last cell stands for "no bowel movement"
            if (position >= AppConstants.BRISTOL_TYPE_NAMES.length) {
              activity.setNoBowelMovement();
            } else {
              activity.setType(AppConstants.BRISTOL_TYPE_NAMES[position]);
            }
          }
          // The index is stored even for the extra cell, so "No Bowel Movement" is highlighted
          // like any type.
          selectedType = position;
          notifyDataSetChanged();
        }
      });

      // Both branches set a colour because a recycled cell may still carry the green background
      // from another position.
      if (selectedType != -1 && selectedType == position) {
        convertView.setBackgroundColor(ContextCompat.getColor(activity, R.color.green_light));
      } else {
        convertView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_light));
      }

      ImageView imageView =  convertView.findViewById(R.id.picker_poop_iv);
      TextView typeTv = convertView.findViewById(R.id.picker_poop_type_tv);
      TextView descTv = convertView.findViewById(R.id.picker_poop_desc_tv);

      // The extra cell's text goes through the same icon, label and description helpers as the
      // real type names.
      String item = getItem(position);
      imageView.setImageDrawable(AppUtils.getBristolIcon(getActivity(), item));
      typeTv.setText(DateFormatter.getTypeLabel(getContext(), item));
      descTv.setText(DateFormatter.getTypeDescription(getContext(), item));
      return convertView;
    }
  }
}
