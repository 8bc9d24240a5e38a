/*
 * Shows a grid of colour cells, one for each entry of AppConstants.COLOUR_NAMES. Tapping a cell
 * stores its index in selectedColour and passes that colour name to the hosting
 * CreateLogViewPagerActivity. It then redraws the grid so the chosen cell turns green and the rest
 * turn grey. The fragment and its inner adapter share selectedColour, which stays at -1 until the
 * first tap.
 */
package app.createlog.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brarono.pooplog.R;
import com.brarono.pooplog.activities.CreateLogViewPagerActivity;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.DateFormatter;

public class ColourPickerFragment extends Fragment {
  /**
   * -1 means no cell has been chosen yet; grid positions start at 0, so no cell matches it.
   */
  private int selectedColour = -1;

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_picker_colour, container, false);
    GridView gridView = view.findViewById(R.id.colour_grid_view);
    gridView.setAdapter(new ColourAdapter(AppConstants.COLOUR_NAMES));
    return view;
  }

  public class ColourAdapter extends BaseAdapter {

    private final String[] colours;

    ColourAdapter(final String[] colours) {
      this.colours = colours;
    }

    @Override
    public String getItem(int i) {
      return colours[i];
    }

    @Override
    public long getItemId(int i) {
      // Every item reports id 0, so nothing here tells cells apart by id; positions do that job.
      return 0L;
    }

    @Override
    public int getCount() {
      return colours.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = getLayoutInflater();

      // A recycled cell is reused as it is, and a new one is inflated only when the grid has none
      // to offer.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.view_poop_colour_cell, parent, false);
      }

      // The listener is set again on every bind because a recycled view would otherwise keep the
      // click handler for the position it showed before.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          selectedColour = position;
          ((CreateLogViewPagerActivity)getActivity()).setColour(AppConstants.COLOUR_NAMES[position]);
          // Redrawing every visible cell clears the green highlight from the previously chosen
          // cell and applies it to the new one.
          notifyDataSetChanged();
        }
      });

      // Both branches set a colour because a recycled view may still carry the green background
      // from a different position.
      if (selectedColour != -1 && selectedColour == position) {
        convertView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_light));
      } else {
        convertView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_light));
      }

      ImageView colorIv = convertView.findViewById(R.id.picker_colour_iv);
      TextView colorTv = convertView.findViewById(R.id.picker_colour_tv);

      // The icon and the label both come from the colour name at this position, so COLOUR_NAMES
      // drives what every cell shows.
      colorIv.setImageDrawable(AppUtils.getColourDrawable(getActivity(), getItem(position)));
      colorTv.setText(DateFormatter.getColourLabel(getContext(), getItem(position)));
      return convertView;
    }
  }
}
