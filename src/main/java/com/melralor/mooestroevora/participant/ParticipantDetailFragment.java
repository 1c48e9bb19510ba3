/*
 * Shows one participant's details from the Bundle built in ParticipantListFragment.onItemClick:
 * avatar, name, e-mail, profile, last-seen text and a status circle. Tapping the e-mail opens a
 * mail chooser addressed to that participant. Tapping the message button starts the message
 * module's activity for a new message, passing the course and a one-entry map holding this
 * participant. The action bar is held in a static field from onCreateView until onDestroyView.
 */
package com.melralor.mooestroevora.participant;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.message.MessageActivity;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.course.model.CourseVO;
import com.melralor.mooestroevora.participant.model.ParticipantVO;

import java.util.HashMap;

public class ParticipantDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PARTICIPANT DETAIL";

    /**
     * Static, so it holds the action bar of the most recently created detail view; set in
     * onCreateView and cleared in onDestroyView.
     */
    public static ActionBar mActionBar;

    public ParticipantVO participant;
    public CourseVO courseSelected;

    /**
     * Reused across message-button taps; each tap overwrites the same three keys before launching.
     */
    private HashMap<String, Object> contentToLoad= new HashMap<>();
    /**
     * Map form of the single participant, keyed by 1; this map is what the message launch sends
     * under "participant".
     */
    private HashMap<Integer,ParticipantVO> participants;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.participant_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        // These arguments are the Bundle built in ParticipantListFragment.onItemClick. The
        // participant and course sit directly in it, not inside a "com.melralor.content" map.
        participant = (ParticipantVO) getArguments().get("com.melralor.key");
        courseSelected = (CourseVO) getArguments().get("course");
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_detail_title_text_view);
        // The subtitle is cleared so only the detail title shows.
        mActionBar.setSubtitle(null);

        ImageView image = (ImageView) view.findViewById(R.id.participant_full_image);
        if (participant.getFullImage() != null && !participant.getFullImage().equals("")){
            Glide.with(getActivity()).load(participant.getFullImage()).error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder).into(image);
        }else{
            Glide.with(getActivity()).load(R.drawable.user_img_placeholder)
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .into(image);
        }

        TextView name = (TextView) view.findViewById(R.id.participant_name);
        name.setText(participant.getName());

        TextView email = (TextView) view.findViewById(R.id.participant_email);
        email.setText(participant.getEmail());
        email.setOnClickListener(sendEmail);


        TextView profile = (TextView) view.findViewById(R.id.participant_profile);
        profile.setText(participant.getProfileName());

        TextView lastSeen = (TextView) view.findViewById(R.id.participant_lastseen);
        lastSeen.setText(participant.getLastSeen());

        Button messageNew = (Button) view.findViewById(R.id.participant_send_message_btn);
        messageNew.setOnClickListener(loadNewMessageFragment);

        View status = view.findViewById(R.id.participant_circle_view);
        // Same colour rule as the list rows: active green, inactive orange, anything else red.
        if (participant.getStatusIcon().equals("userActive.png")){
            status.setBackgroundResource(R.drawable.circle_green);
        }else if(participant.getStatusIcon().equals("userInactive.png")){
            status.setBackgroundResource(R.drawable.circle_orange);
        }else{
            status.setBackgroundResource(R.drawable.circle_red);
        }
        // A participant with id "-1" keeps the button visible but cannot start a message.
        // setClickable(false) must come after setOnClickListener above, because setting a listener
        // makes the view clickable again.
        if (participant.getId().equals("-1")){
            view.findViewById(R.id.participant_send_message_btn).setClickable(false);
            view.findViewById(R.id.participant_send_message_btn).setBackgroundColor(Color.parseColor("#808080"));
        }

        participants = new HashMap<>();
        participants.put(1,participant);
        // Both lines log the same roster data, once through the map and once directly.
        Log.d("participants","participants"+participants.get(1).getRosterData());
        Log.d("participants","participants"+participant.getRosterData());

        return view;
    }

    private View.OnClickListener loadNewMessageFragment  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final String classActivity  = ModulesModel.getInstance().getClass("message", "activity");

            Intent intent = new Intent(getActivity(),MessageActivity.class);

            contentToLoad.put("course", courseSelected);
            contentToLoad.put("participant", participants);
            // "TYPE_NEW" is the type value handed to the message module for this launch.
            contentToLoad.put("com.melralor.type", "TYPE_NEW");


            intent.putExtra("com.melralor.content", contentToLoad);
            // The class name that ModulesModel returns for the "message" module's activity is
            // started here, with contentToLoad as content and request code 200.
            ReflectionMelralor.startActivityForResult(getActivity(), ParticipantDetailFragment.this, classActivity, contentToLoad, 200);

        }
    };



    private View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An address of "-" or an empty one is ignored, so the tap does nothing.
            if (!participant.getEmail().equals("-") && !participant.getEmail().equals("")) {
                String[] TO = {participant.getEmail()};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // ACTION_SEND with EXTRA_EMAIL carries the recipient and the chooser lets the user
                // pick an app. When no app can handle it, a short toast reports the error.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.course_detail_choose_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private View.OnClickListener loadToast = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String message =  getString(R.string.notavailable);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static field does not keep this screen's action bar, and with it the
        // activity, after it is gone; the next onCreateView sets it again.
        mActionBar = null;
    }

}
