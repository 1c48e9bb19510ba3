package com.melralor.mooestroevora.participant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.participant.model.ParticipantVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Shows the participants already chosen as message recipients: the "user" entry (a HashMap of
 * position to ParticipantVO) of the "com.melralor.content" map. Rows are display only.
 */
public class ParticipantSelectedListFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "PARTICIPANT SELECTED LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        List<ParticipantVO> items = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            if (content.containsKey(ParticipantConstants.PARTICIPANT_USER)) {
                // Sorted by position, so the rows keep the order in which they were listed.
                items.addAll(new TreeMap<>((HashMap<Integer, ParticipantVO>) content.get(ParticipantConstants.PARTICIPANT_USER)).values());
            }
        }

        ((ParticipantActivity) getActivity()).setTitle(getString(R.string.participant_selected_title));
        // Nothing to reload here, so the pull gesture is off.
        view.findViewById(R.id.participant_container).setEnabled(false);
        FragmentMelralor.setVisibilityEmptyList((TextView) view.findViewById(R.id.participant_list_empty), items.size());

        ListView listView = (ListView) view.findViewById(R.id.participant_list);
        listView.setAdapter(new ParticipantAdapter(getActivity(), items, R.layout.participant_list_cell_item_normal_p_style1));
        return view;
    }
}
