/*
 * Builds the help screen, a list of help topics shown through SettingHelpAdapter, each a
 * SettingsHelpVO with a name, a description and an icon. loadItems reads the user's role from the
 * package-named shared preferences and fills mItems with a set of topics that depends on that
 * role. Professors and students share most topics but see different wording, while any other role,
 * including none saved, gets a short general set. The list is sorted by displayed name at the end,
 * so the order of the add calls does not change what the user sees.
 */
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

public class SettingsHelpFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SETTINGS HELP";
    /**
     * Cleared and refilled by loadItems each time the view is created, then handed to the adapter
     * as the same list object.
     */
    private List<SettingsHelpVO> mItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_help_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_help_title);
        // loadItems returns mItems itself, so this assignment keeps the same list.
        mItems = loadItems();
        // The adapter is given mItems itself rather than a copy.
        SettingHelpAdapter mAdapter = new SettingHelpAdapter(getActivity(), mItems);
        ListView list = (ListView) rootView.findViewById(R.id.settings_help_list);
        list.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before calling up, so the base onCreate already sees it.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private List<SettingsHelpVO> loadItems() {

        // An unset role reads as "", which matches neither role check and so falls into the
        // general branch.
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String roleId;
        roleId = sp.getString("roleId", "");
        // Clearing first keeps a recreated view from showing every topic twice.
        mItems.clear();
        // Professors and students share this branch. Professors end with 15 topics: seven common
        // ones, support, projects, social and the five deferred ones. Students end with 16: the
        // seven common ones, social, history, finance, documents and the five deferred ones.
        if (Role.PROFESSOR.getRole().equals(roleId) || Role.STUDENT.getRole().equals(roleId)) {
            // All objects are created up front, but only those passed to mItems.add appear, and
            // the role checks below decide which of them are.
            SettingsHelpVO announcementItem = new SettingsHelpVO();
            SettingsHelpVO assignmentItem = new SettingsHelpVO();
            SettingsHelpVO profileItem = new SettingsHelpVO();
            SettingsHelpVO coursesItem = new SettingsHelpVO();
            SettingsHelpVO eventsItem = new SettingsHelpVO();
            SettingsHelpVO filesItem = new SettingsHelpVO();
            SettingsHelpVO summaryItem = new SettingsHelpVO();
            SettingsHelpVO messagesItem = new SettingsHelpVO();
            SettingsHelpVO newsItem = new SettingsHelpVO();
            SettingsHelpVO notificationsItem = new SettingsHelpVO();
            SettingsHelpVO participantsItem = new SettingsHelpVO();
            SettingsHelpVO settingsItem = new SettingsHelpVO();
            SettingsHelpVO scheduleItem = new SettingsHelpVO();
            SettingsHelpVO historicalItem = new SettingsHelpVO();
            SettingsHelpVO supportOrFinanceItem = new SettingsHelpVO();
            SettingsHelpVO projectsItem = new SettingsHelpVO();
            SettingsHelpVO socialItem = new SettingsHelpVO();
            SettingsHelpVO documentsItem = new SettingsHelpVO();

            // The announcement, courses, events, news and schedule items are not added yet. The
            // student block below rewrites their name or description, and they are added only
            // afterwards.
            announcementItem.setName(getString(R.string.settings_help_announcement_professor));
            announcementItem.setDesc(getString(R.string.settings_help_announcement_desc_professor));
            announcementItem.setIconId(R.drawable.announcements_icon);

            // Topics added right away carry the same text for both roles.
            assignmentItem.setName(getString(R.string.settings_help_assignment));
            assignmentItem.setIconId(R.drawable.tasks_icon);
            assignmentItem.setDesc(getString(R.string.settings_help_assignment_desc));
            mItems.add(assignmentItem);

            profileItem.setName(getString(R.string.settings_help_profile));
            profileItem.setIconId(R.drawable.professor_icon);
            profileItem.setDesc(getString(R.string.settings_help_profile_desc));
            mItems.add(profileItem);

            coursesItem.setName(getString(R.string.settings_help_courses_professor));
            coursesItem.setIconId(R.drawable.courses_icon);
            coursesItem.setDesc(getString(R.string.settings_help_course_desc_professor));

            eventsItem.setName(getString(R.string.settings_help_events));
            eventsItem.setIconId(R.drawable.events_icon);
            eventsItem.setDesc(getString(R.string.settings_help_event_desc_professor));

            filesItem.setName(getString(R.string.settings_help_files));
            filesItem.setIconId(R.drawable.files_icon);
            filesItem.setDesc(getString(R.string.settings_help_files_desc));
            mItems.add(filesItem);

            summaryItem.setName(getString(R.string.settings_help_summary));
            summaryItem.setIconId(R.drawable.summaries_icon);
            summaryItem.setDesc(getString(R.string.settings_help_summary_desc));

            messagesItem.setName(getString(R.string.settings_help_messages));
            messagesItem.setIconId(R.drawable.messages_icon);
            messagesItem.setDesc(getString(R.string.settings_help_message_desc));
            mItems.add(messagesItem);

            // For students, newsItem keeps its shared description and only its name changes.
            newsItem.setName(getString(R.string.settings_help_news_professor));
            newsItem.setIconId(R.drawable.news_icon);
            newsItem.setDesc(getString(R.string.settings_help_news_desc));

            notificationsItem.setName(getString(R.string.settings_help_notifications));
            notificationsItem.setIconId(R.drawable.notifications_icon);
            notificationsItem.setDesc(getString(R.string.settings_help_notifications_desc));
            mItems.add(notificationsItem);

            participantsItem.setName(getString(R.string.settings_help_particicpants));
            participantsItem.setIconId(R.drawable.participants_icon);
            participantsItem.setDesc(getString(R.string.settings_help_participant_desc));
            mItems.add(participantsItem);

            settingsItem.setName(getString(R.string.settings_help_settings));
            settingsItem.setIconId(R.drawable.settings_icon);
            settingsItem.setDesc(getString(R.string.settings_help_settings_desc));
            mItems.add(settingsItem);

            scheduleItem.setName(getString(R.string.settings_help_schedule_professor));
            scheduleItem.setIconId(R.drawable.schedule_icon);
            scheduleItem.setDesc(getString(R.string.settings_help_schedule_desc));

            // Support and projects are added only in the professor case.
            if (Role.PROFESSOR.getRole().equals(roleId)) {
                supportOrFinanceItem.setName(getString(R.string.settings_help_support_professor));
                supportOrFinanceItem.setIconId(R.drawable.support_icon);
                supportOrFinanceItem.setDesc(getString(R.string.settings_help_support_desc));
                mItems.add(supportOrFinanceItem);

                projectsItem.setName(getString(R.string.settings_help_projects));
                projectsItem.setIconId(R.drawable.projects_icon);
                projectsItem.setDesc(getString(R.string.settings_help_projects_desc));
                mItems.add(projectsItem);
            }

            // Social sits outside the role checks, so it is added for both roles.
            socialItem.setName(getString(R.string.settings_help_social));
            socialItem.setIconId(R.drawable.social);
            socialItem.setDesc(getString(R.string.settings_help_social_desc));
            mItems.add(socialItem);

            // Student wording replaces the professor text on the deferred items. supportOrFinanceItem
            // holds finance here, since the professor block did not run.
            if (Role.STUDENT.getRole().equals(roleId)) {
                // For students, courses changes both its name and description, while events
                // changes only its description.
                coursesItem.setName(getString(R.string.settings_help_courses));
                coursesItem.setDesc(getString(R.string.settings_help_course_desc_student));
                // Announcement keeps the professor name for students; only its description
                // changes.
                announcementItem.setDesc(getString(R.string.settings_help_announcement_desc_student));
                scheduleItem.setName(getString(R.string.settings_help_schedule_student));
                newsItem.setName(getString(R.string.settings_help_news_student));
                eventsItem.setDesc(getString(R.string.settings_help_event_desc_student));

                // History, finance and documents are topics that only students get.
                historicalItem.setName(getString(R.string.settings_help_historical));
                historicalItem.setIconId(R.drawable.academic_records_icon);
                historicalItem.setDesc(getString(R.string.settings_help_historical_desc));
                mItems.add(historicalItem);

                supportOrFinanceItem.setName(getString(R.string.settings_help_finance));
                supportOrFinanceItem.setIconId(R.drawable.finances_icon);
                supportOrFinanceItem.setDesc(getString(R.string.settings_help_finance_desc));
                mItems.add(supportOrFinanceItem);

                documentsItem.setName(getString(R.string.settings_help_documents_professor));
                documentsItem.setIconId(R.drawable.documents_icon);
                documentsItem.setDesc(getString(R.string.settings_help_documents_desc));
                mItems.add(documentsItem);
            }

            // The five deferred topics are added only here, after any student text has been
            // applied, so each one shows the wording for the current role.
            mItems.add(announcementItem);
            mItems.add(eventsItem);
            mItems.add(coursesItem);
            mItems.add(newsItem);
            mItems.add(scheduleItem);
        } else {
            // General set for any role other than the two above, with seven topics.
            SettingsHelpVO announcementItem = new SettingsHelpVO();
            SettingsHelpVO socialItem = new SettingsHelpVO();
            SettingsHelpVO notificationsItem = new SettingsHelpVO();

            SettingsHelpVO profileItem = new SettingsHelpVO();
            SettingsHelpVO settingsItem = new SettingsHelpVO();

            SettingsHelpVO newsItem = new SettingsHelpVO();
            SettingsHelpVO supportItem = new SettingsHelpVO();

            // Pairs the professor-named announcement title with the student description, the same
            // pairing a student sees.
            announcementItem.setName(getString(R.string.settings_help_announcement_professor));
            announcementItem.setDesc(getString(R.string.settings_help_announcement_desc_student));
            announcementItem.setIconId(R.drawable.announcements_icon);

            notificationsItem.setName(getString(R.string.settings_help_notifications));
            notificationsItem.setIconId(R.drawable.notifications_icon);
            notificationsItem.setDesc(getString(R.string.settings_help_notifications_desc));
            mItems.add(notificationsItem);

            settingsItem.setName(getString(R.string.settings_help_settings));
            settingsItem.setIconId(R.drawable.settings_icon);
            settingsItem.setDesc(getString(R.string.settings_help_settings_desc));
            mItems.add(settingsItem);

            profileItem.setName(getString(R.string.settings_help_profile));
            profileItem.setIconId(R.drawable.professor_icon);
            profileItem.setDesc(getString(R.string.settings_help_profile_desc));
            mItems.add(profileItem);

            newsItem.setName(getString(R.string.settings_help_news_student));
            newsItem.setIconId(R.drawable.news_icon);
            newsItem.setDesc(getString(R.string.settings_help_news_desc));
            // News uses the student name with the shared description, as in the student case.
            mItems.add(newsItem);

            supportItem.setName(getString(R.string.settings_help_support_professor));
            supportItem.setIconId(R.drawable.support_icon);
            supportItem.setDesc(getString(R.string.settings_help_support_desc));
            // Support here has the same text as the professor's support topic.
            mItems.add(supportItem);

            socialItem.setName(getString(R.string.settings_help_social));
            socialItem.setIconId(R.drawable.social);
            socialItem.setDesc(getString(R.string.settings_help_social_desc));
            mItems.add(socialItem);

            // Announcement is added last, but the sort below decides where it appears.
            mItems.add(announcementItem);
        }
        // Sorts mItems in place by name with String.compareTo, which compares UTF-16 code units.
        // So uppercase letters sort before lowercase, and a name starting with an accented letter
        // sorts after every name starting with a plain ASCII letter.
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
