package com.melralor.mooestroevora.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.settings.model.SettingsHelpVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Help entries for the app's modules. Which entries appear, and their wording, depends on the
 * stored role.
 */
public class SettingsHelpFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SETTINGS HELP";
    private List<SettingsHelpVO> mItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_help_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_help_title);
        // Rebuilt on every view creation. loadItems clears the list first, so entries are never
        // duplicated.
        mItems = loadItems();
        SettingHelpAdapter mAdapter = new SettingHelpAdapter(getActivity(), mItems);
        ListView list = (ListView) rootView.findViewById(R.id.settings_help_list);
        list.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private List<SettingsHelpVO> loadItems() {

        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String roleId;
        // With no saved role the default "" matches neither role, so the short generic list is
        // used.
        roleId = sp.getString("roleId", "");
        mItems.clear();
        // Professors and students share this branch. Role-specific wording is applied further down
        // before the shared items are added.
        if (Role.PROFESSOR.getRole().equals(roleId) || Role.STUDENT.getRole().equals(roleId)) {
            SettingsHelpVO item_1 = new SettingsHelpVO();
            SettingsHelpVO item_2 = new SettingsHelpVO();
            SettingsHelpVO item_3 = new SettingsHelpVO();
            SettingsHelpVO item_4 = new SettingsHelpVO();
            SettingsHelpVO item_5 = new SettingsHelpVO();
            SettingsHelpVO item_6 = new SettingsHelpVO();
            SettingsHelpVO item_8 = new SettingsHelpVO();
            SettingsHelpVO item_9 = new SettingsHelpVO();
            SettingsHelpVO item_10 = new SettingsHelpVO();
            SettingsHelpVO item_11 = new SettingsHelpVO();
            SettingsHelpVO item_12 = new SettingsHelpVO();
            SettingsHelpVO item_14 = new SettingsHelpVO();
            SettingsHelpVO item_16 = new SettingsHelpVO();
            SettingsHelpVO item_17 = new SettingsHelpVO();
            SettingsHelpVO item_18 = new SettingsHelpVO();
            SettingsHelpVO item_19 = new SettingsHelpVO();
            SettingsHelpVO item_20 = new SettingsHelpVO();
            SettingsHelpVO item_21 = new SettingsHelpVO();

            // item_1, item_4, item_5, item_10 and item_16 are not added yet. The student block
            // below rewrites their name or description, and they are added only afterwards.
            item_1.setName(getString(R.string.settings_help_announcement_professor));
            item_1.setDesc(getString(R.string.settings_help_announcement_desc_professor));
            item_1.setIconId(R.drawable.announcements_icon);

            // Entries added right away have the same text for both roles.
            item_2.setName(getString(R.string.settings_help_assignment));
            item_2.setIconId(R.drawable.tasks_icon);
            item_2.setDesc(getString(R.string.settings_help_assignment_desc));
            mItems.add(item_2);

            item_3.setName(getString(R.string.settings_help_profile));
            item_3.setIconId(R.drawable.professor_icon);
            item_3.setDesc(getString(R.string.settings_help_profile_desc));
            mItems.add(item_3);

            item_4.setName(getString(R.string.settings_help_courses_professor));
            item_4.setIconId(R.drawable.courses_icon);
            item_4.setDesc(getString(R.string.settings_help_course_desc_professor));

            item_5.setName(getString(R.string.settings_help_events));
            item_5.setIconId(R.drawable.events_icon);
            item_5.setDesc(getString(R.string.settings_help_event_desc_professor));

            item_6.setName(getString(R.string.settings_help_files));
            item_6.setIconId(R.drawable.files_icon);
            item_6.setDesc(getString(R.string.settings_help_files_desc));
            mItems.add(item_6);

            item_8.setName(getString(R.string.settings_help_summary));
            item_8.setIconId(R.drawable.summaries_icon);
            item_8.setDesc(getString(R.string.settings_help_summary_desc));

            item_9.setName(getString(R.string.settings_help_messages));
            item_9.setIconId(R.drawable.messages_icon);
            item_9.setDesc(getString(R.string.settings_help_message_desc));
            mItems.add(item_9);

            item_10.setName(getString(R.string.settings_help_news_professor));
            item_10.setIconId(R.drawable.news_icon);
            item_10.setDesc(getString(R.string.settings_help_news_desc));

            item_11.setName(getString(R.string.settings_help_notifications));
            item_11.setIconId(R.drawable.notifications_icon);
            item_11.setDesc(getString(R.string.settings_help_notifications_desc));
            mItems.add(item_11);

            item_12.setName(getString(R.string.settings_help_particicpants));
            item_12.setIconId(R.drawable.participants_icon);
            item_12.setDesc(getString(R.string.settings_help_participant_desc));
            mItems.add(item_12);

            item_14.setName(getString(R.string.settings_help_settings));
            item_14.setIconId(R.drawable.settings_icon);
            item_14.setDesc(getString(R.string.settings_help_settings_desc));
            mItems.add(item_14);

            item_16.setName(getString(R.string.settings_help_schedule_professor));
            item_16.setIconId(R.drawable.schedule_icon);
            item_16.setDesc(getString(R.string.settings_help_schedule_desc));

            // Support and projects are shown only to professors.
            if (Role.PROFESSOR.getRole().equals(roleId)) {
                item_18.setName(getString(R.string.settings_help_support_professor));
                item_18.setIconId(R.drawable.support_icon);
                item_18.setDesc(getString(R.string.settings_help_support_desc));
                mItems.add(item_18);

                item_19.setName(getString(R.string.settings_help_projects));
                item_19.setIconId(R.drawable.projects_icon);
                item_19.setDesc(getString(R.string.settings_help_projects_desc));
                mItems.add(item_19);
            }

            item_20.setName(getString(R.string.settings_help_social));
            item_20.setIconId(R.drawable.social);
            item_20.setDesc(getString(R.string.settings_help_social_desc));
            mItems.add(item_20);

            // Student wording replaces the professor text on the deferred items. item_18 is reused
            // for finance here, since the professor block did not run.
            if (Role.STUDENT.getRole().equals(roleId)) {
                item_4.setName(getString(R.string.settings_help_courses));
                item_4.setDesc(getString(R.string.settings_help_course_desc_student));
                item_1.setDesc(getString(R.string.settings_help_announcement_desc_student));
                item_16.setName(getString(R.string.settings_help_schedule_student));
                item_10.setName(getString(R.string.settings_help_news_student));
                item_5.setDesc(getString(R.string.settings_help_event_desc_student));

                item_17.setName(getString(R.string.settings_help_historical));
                item_17.setIconId(R.drawable.academic_records_icon);
                item_17.setDesc(getString(R.string.settings_help_historical_desc));
                mItems.add(item_17);

                item_18.setName(getString(R.string.settings_help_finance));
                item_18.setIconId(R.drawable.finances_icon);
                item_18.setDesc(getString(R.string.settings_help_finance_desc));
                mItems.add(item_18);

                item_21.setName(getString(R.string.settings_help_documents_professor));
                item_21.setIconId(R.drawable.documents_icon);
                item_21.setDesc(getString(R.string.settings_help_documents_desc));
                mItems.add(item_21);
            }

            // Deferred items join the list only now, after any student changes. Insertion order
            // does not matter because of the sort below.
            mItems.add(item_1);
            mItems.add(item_5);
            mItems.add(item_4);
            mItems.add(item_10);
            mItems.add(item_16);
        } else {
            SettingsHelpVO item_0 = new SettingsHelpVO();
            SettingsHelpVO item_1 = new SettingsHelpVO();
            SettingsHelpVO item_2 = new SettingsHelpVO();

            SettingsHelpVO item_4 = new SettingsHelpVO();
            SettingsHelpVO item_5 = new SettingsHelpVO();

            SettingsHelpVO item_9 = new SettingsHelpVO();
            SettingsHelpVO item_10 = new SettingsHelpVO();

            item_0.setName(getString(R.string.settings_help_announcement_professor));
            item_0.setDesc(getString(R.string.settings_help_announcement_desc_student));
            item_0.setIconId(R.drawable.announcements_icon);

            item_2.setName(getString(R.string.settings_help_notifications));
            item_2.setIconId(R.drawable.notifications_icon);
            item_2.setDesc(getString(R.string.settings_help_notifications_desc));
            mItems.add(item_2);

            item_5.setName(getString(R.string.settings_help_settings));
            item_5.setIconId(R.drawable.settings_icon);
            item_5.setDesc(getString(R.string.settings_help_settings_desc));
            mItems.add(item_5);

            item_4.setName(getString(R.string.settings_help_profile));
            item_4.setIconId(R.drawable.professor_icon);
            item_4.setDesc(getString(R.string.settings_help_profile_desc));
            mItems.add(item_4);

            item_9.setName(getString(R.string.settings_help_news_student));
            item_9.setIconId(R.drawable.news_icon);
            item_9.setDesc(getString(R.string.settings_help_news_desc));
            mItems.add(item_9);

            item_10.setName(getString(R.string.settings_help_support_professor));
            item_10.setIconId(R.drawable.support_icon);
            item_10.setDesc(getString(R.string.settings_help_support_desc));
            mItems.add(item_10);

            item_1.setName(getString(R.string.settings_help_social));
            item_1.setIconId(R.drawable.social);
            item_1.setDesc(getString(R.string.settings_help_social_desc));
            mItems.add(item_1);

            mItems.add(item_0);
        }
        // Sorted by displayed name, so the screen order follows the localized titles.
        // String.compareTo compares UTF-16 code units, so uppercase titles sort before lowercase
        // ones. Every name comes from getString and is set before sorting.
        Collections.sort(mItems, new Comparator<SettingsHelpVO>() {
            @Override
            public int compare(SettingsHelpVO lhs, SettingsHelpVO rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // Returns the same list object held in mItems.
        return mItems;
    }
}
