/*
 * Builds the professor detail screen from the fragment arguments and wires two click actions.
 * onCreateView reads the ProfessorVO and the course, sets the action bar title, loads the photo
 * with Glide, fills the text views and puts the professor in a one-entry map. The message button
 * sends that map and the course to the message module's activity, and tapping the email opens a
 * mail chooser. The action bar sits in a static field from onCreateView until onDestroyView.
 */
package com.melralor.mooestroevora.professors;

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
import com.melralor.mooestroevora.professors.model.ProfessorVO;

import java.util.HashMap;

/**
 * Shows one professor, passed in the arguments under "com.melralor.key", plus the course under
 * "course". The profile, last-seen, status circle and message button are set up but left
 * invisible.
 */
public class ProfessorDetailFragment extends FragmentMelralor{

    private static final String SCREEN_NAME = "PROFESSOR DETAIL";
    public static ActionBar mActionBar;
    public ProfessorVO professor;
    public CourseVO courseSelected;
    /**
     * Holds only this professor, under key 1, and the message button sends it as "participant".
     */
    private HashMap<Integer, ProfessorVO> professors;
    /**
     * This map is reused across clicks, so each tap overwrites the same three entries.
     */
    private HashMap<String, Object> contentToLoad = new HashMap<String, Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.participant_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The arguments must carry a ProfessorVO under this key; without it, professor is null and
        // the calls below throw.
        professor = (ProfessorVO) getArguments().get("com.melralor.key");
        Log.d("participant","participant" + professor);
        courseSelected = (CourseVO) getArguments().get("course");
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.docente_detail_title_text_view);
        mActionBar.setSubtitle(null);

        ImageView fullImage = (ImageView) view.findViewById(R.id.participant_full_image);
        // A non-empty image URL is loaded with the placeholder shown while loading and on error.
        // Otherwise the placeholder drawable itself is loaded.
        if(professor.getFullImage() != null && !professor.getFullImage().equals(""))
            Glide.with(getActivity()).load(professor.getFullImage())
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .into(fullImage);
        else
            Glide.with(getActivity()).load(R.drawable.user_img_placeholder)
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .into(fullImage);

        TextView name =  ((TextView) view.findViewById(R.id.participant_name));
        name.setText(professor.getName());

        TextView email = ((TextView) view.findViewById(R.id.participant_email));
        email.setText(professor.getEmail());
        email.setOnClickListener(sendEmail);

        TextView profileName = ((TextView) view.findViewById(R.id.participant_profile));
        profileName.setText(professor.getProfileName());
        profileName.setVisibility(View.INVISIBLE);

        TextView lastSeen = ((TextView) view.findViewById(R.id.participant_lastseen));
        lastSeen.setText(professor.getLastSeen());
        lastSeen.setVisibility(View.INVISIBLE);

        Button mSendMessageBtn = (Button) view.findViewById(R.id.participant_send_message_btn);
        mSendMessageBtn.setOnClickListener(loadNewMessageFragment);
        mSendMessageBtn.setVisibility(View.INVISIBLE);

        View circleView = view.findViewById(R.id.participant_circle_view);
        // getStatusIcon must not be null: "userActive.png" gives green, "userInactive.png" gives
        // orange, and any other name gives red.
        if(professor.getStatusIcon().equals("userActive.png")) {
            circleView.setBackgroundResource(R.drawable.circle_green);
        } else if (professor.getStatusIcon().equals("userInactive.png")) {
            circleView.setBackgroundResource(R.drawable.circle_orange);
        } else {
            circleView.setBackgroundResource(R.drawable.circle_red);
        }

        circleView.setVisibility(View.INVISIBLE);
        // This must come after setOnClickListener, because setting a listener makes the view
        // clickable again. An id of "-1" gets an unclickable grey button.
        if(professor.getId().equals("-1")){
            view.findViewById(R.id.participant_send_message_btn).setClickable(false);
            view.findViewById(R.id.participant_send_message_btn).setBackgroundColor(Color.parseColor("#808080"));
        }

        professors = new HashMap<>();
        professors.put(1, professor);

        return view;
    }

    private View.OnClickListener loadNewMessageFragment = new View.OnClickListener() {
        public void onClick(View v) {
            // The target is the class name that ModulesModel gives for the message module's
            // activity. It is started through ReflectionMelralor with the content map (course, the
            // one-entry professor map and type TYPE_NEW) and request code 200.
            String moduleActivity = ModulesModel.getInstance().getClass("message", "activity");
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            contentToLoad.put("course", courseSelected);
            contentToLoad.put("participant", professors);
            contentToLoad.put("com.melralor.type", "TYPE_NEW");
            intent.putExtra("com.melralor.content", contentToLoad);
            ReflectionMelralor.startActivityForResult(getActivity(), ProfessorDetailFragment.this, moduleActivity, contentToLoad, 200);
        }
    };

    private View.OnClickListener sendEmail = new View.OnClickListener() {
        public void onClick(View v) {
            // "-" and the empty string both mean no address, so the tap does nothing; a null email
            // would throw here.
            if (!professor.getEmail().equals("-") && !professor.getEmail().equals("")) {
                String[] addresses = {professor.getEmail()};

                Intent intent = new Intent(Intent.ACTION_SEND);
                // setType runs after setData and clears the data, so the intent is matched on the
                // text/plain type and carries the address in EXTRA_EMAIL.
                Uri data = Uri.parse("mailto:");
                intent.setData(data);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                try {
                    // If no app can send, starting the chooser throws ActivityNotFoundException
                    // and a short error toast is shown instead.
                    startActivity(Intent.createChooser(intent, getString(R.string.course_detail_choose_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private View.OnClickListener loadToast = new View.OnClickListener() {
        public void onClick(View v) {
            String message = getString(R.string.notavailable);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        // screenName is assigned before super.onCreate, so the base class sees this screen's name
        // when its onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static field does not keep this screen's action bar, and with it the
        // activity, after it is gone; the next onCreateView sets it again.
        mActionBar = null;
    }
}
