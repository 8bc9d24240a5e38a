/*
 * Shows one localized label for each entry of AppConstants.QUANTITY_LABELS in a single-choice
 * list. Tapping a row sends the raw constant at that index, not the displayed text, to the hosting
 * CreateLogViewPagerActivity. The list keeps the visible check mark itself, so the fragment holds
 * no selection state.
 */
package app.createlog.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brarono.pooplog.R;
import com.brarono.pooplog.activities.CreateLogViewPagerActivity;

import java.util.ArrayList;

import app.helpers.AppConstants;
import app.helpers.DateFormatter;

public class SizePickerFragment extends Fragment {
  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_size, container, false);
    ListView listView = view.findViewById(R.id.list_view);
    // The labels are built in the same order as AppConstants.QUANTITY_LABELS, so a clicked row index maps
    // straight back to its size.
    final ArrayList<String> sizesList = new ArrayList<>();

    for (String size : AppConstants.QUANTITY_LABELS) {
      sizesList.add(DateFormatter.getSizeLabel(getContext(), size));
    }

    // Single-choice mode with the single-choice row layout lets the list draw the check on the
    // tapped row and clear it from the previous one.
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setAdapter(new ArrayAdapter(
      getActivity(),
      android.R.layout.simple_list_item_single_choice,
      android.R.id.text1,
      sizesList
    ));

    // The row index i picks the matching untranslated constant, so the activity gets the same
    // value whatever language the labels are shown in.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ((CreateLogViewPagerActivity) getActivity()).setSize(AppConstants.QUANTITY_LABELS[i]);
      }
    });

    return view;
  }
}
