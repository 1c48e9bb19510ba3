package com.melralor.mooestroevora.course;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the list of maps passed under "PROFESSORS". Rows are display only.
 */
public class ProfessorListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

	private static final String SCREEN_NAME = "PROFESSOR LIST";

	public static ProfessorAdapter mAdapter;
	private ArrayList<HashMap<String, String>> professorList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.course_detail_professor_list, container, false);
		rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;

		CourseActivity activity = (CourseActivity) getActivity();
		activity.setTitle(getString(R.string.course_list_title_text_view));
		// Clears any course subtitle left by the detail screen.
		activity.setSubtitle(null);

		if (getArguments() != null) {
			Bundle bundle = getArguments();
			// Each map is read by the "name" and "code" keys, the same keys parsed from
			// "careerList".
			professorList = (ArrayList<HashMap<String, String>>) bundle.get("PROFESSORS");
		}

		mAdapter = new ProfessorAdapter(getActivity(), professorList);
		ListView listView = (ListView) rootView.findViewById(R.id.professor_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Rows have no click action.
		return;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Released so the static field does not keep this screen's activity after it is gone; the
		// next onCreateView sets it again.
		mAdapter = null;
	}

	/**
	 * Caches view lookups in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView professorName;
		TextView professorType;
		TextView professorEmail;
	}

	class ProfessorAdapter extends ArrayAdapter<HashMap<String, String>> {

		public ProfessorAdapter(Context context, ArrayList<HashMap<String, String>> professorList) {
			super(context, R.layout.course_detail_professor_cell, professorList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			HashMap<String, String> data = getItem(position);
			// Check if an existing view is being reused, otherwise inflate the view
			ViewHolder viewHolder; // view lookup cache stored in tag
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.course_detail_professor_cell, parent, false);
				viewHolder.professorName = (TextView) convertView.findViewById(R.id.professor_name);
				viewHolder.professorType = (TextView) convertView.findViewById(R.id.professor_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Populate the data into the view using the data object

			viewHolder.professorName.setText(data.get("name"));
			// The "code" value is shown in the type field.
			viewHolder.professorType.setText(data.get("code"));

			// Return the completed view to render on screen
			return convertView;
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			// Reads the same list passed to super, so positions match getCount.
			return professorList.get(position);
		}

	}


}
