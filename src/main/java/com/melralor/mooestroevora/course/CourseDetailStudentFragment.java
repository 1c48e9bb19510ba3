/*
 * Builds a course detail screen from the CourseVO passed under "course" in the fragment arguments
 * and wires eight image buttons to other screens, each listener reading the course field that
 * onCreateView assigns. Some destinations get the course id and course inside a HashMap under
 * "com.melralor.content", others get them as top-level extras, and message and event resolve their
 * activity class at click time. Five badge views are collected in resourcesToPaint and given to
 * NotificationCore on creation and on each matching notification while the fragment observes, from
 * onCreateView until onDetach.
 */
package com.melralor.mooestroevora.course;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.AnnouncementActivity1;
import com.melralor.mooestroevora.announcement.AnnouncementConstants;
import com.melralor.mooestroevora.assignment.AssignmentActivity;
import com.melralor.mooestroevora.course.model.CourseVO;
import com.melralor.mooestroevora.file.FileActivity;
import com.melralor.mooestroevora.participant.ParticipantActivity;
import com.melralor.mooestroevora.professors.ProfessorActivity;
import com.melralor.mooestroevora.summary.SummaryActivity;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so the observable from NotificationCore can call update.
 */
public class CourseDetailStudentFragment extends FragmentMelralor implements Observer{

    private static final String SCREEN_NAME = "COURSE DETAIL";
	private CourseVO course;	
	private TextView mProfessorEmail;
	/**
	 * Badge TextViews keyed by short codes, five here including "grd". The same map object goes to
	 * NotificationCore.highlightingIcon in both onCreateView and update.
	 */
	HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();

	/**
	 * A public no-argument constructor lets Android re-create the fragment; the course arrives
	 * only through the arguments Bundle.
	 */
	public CourseDetailStudentFragment(){    	
    }

	/**
	 * ProfessorActivity receives the key and course wrapped in one HashMap under
	 * "com.melralor.content".
	 */
	private OnClickListener loadProfessorList = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	Intent intent = new Intent(getActivity(), ProfessorActivity.class);  
	        HashMap<String, Object> content = new HashMap<String, Object>();
	        content.put("com.melralor.key", course.getCourseId());  
	        content.put("course", course);
	        
	        intent.putExtra("com.melralor.content", content);	       
			startActivity(intent);
	    }
	};
	
	private OnClickListener loadMessage = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	// ModulesModel maps "message" and "activity" to a class name on each click, and
	    	// ReflectionMelralor starts it with the content map, so this listener names no
	    	// activity class itself.
	    	String clazz = ModulesModel.getInstance().getClass("message", "activity");
	    	
	    	HashMap<String, Object> content = new HashMap<String, Object>();
	        content.put("com.melralor.type", "TYPE_COURSE");  
	        content.put("com.melralor.key", course.getCourseId());
	        content.put("course", course);	      
	        
	        ReflectionMelralor.startActivity(getActivity(), clazz, content);
	    }
	};

	   
	private OnClickListener loadAnnouncement = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	Intent intent = new Intent(getActivity(), AnnouncementActivity1.class);  
	        HashMap<String, Object> content = new HashMap<String, Object>();
	        // The announcement screen gets its type from AnnouncementConstants.TYPE.COURSE, not
	        // the "TYPE_COURSE" string used by message and event, plus "com.melralor.tabs" set to
	        // true.
	        content.put("com.melralor.type", AnnouncementConstants.TYPE.COURSE);  
	        content.put("com.melralor.key", course.getCourseId());
	        content.put("course", course);
	        content.put("com.melralor.tabs", true);
	        intent.putExtra("com.melralor.content", content);	       
			startActivity(intent);        
	    }
	};

	private OnClickListener loadEvent = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	// Same lookup-and-launch path as loadMessage, with the module name "event".
	    	String clazz = ModulesModel.getInstance().getClass("event", "activity");
	    	
	    	HashMap<String, Object> content = new HashMap<String, Object>();
	        content.put("com.melralor.type", "TYPE_COURSE");  
	        content.put("com.melralor.key", course.getCourseId());
	        content.put("course", course);	      
	        
	        ReflectionMelralor.startActivity(getActivity(), clazz, content);
	    }
	};
	
	private OnClickListener loadParticipant = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	Intent intent = new Intent(getActivity(), ParticipantActivity.class);		    	
	        HashMap<String, Object> content = new HashMap<String, Object>();
	        // Only the participant list is sent the type "TYPE_LIST".
	        content.put("com.melralor.type", "TYPE_LIST");  
	        content.put("com.melralor.key", course.getCourseId());  
	        content.put("course", course);
	        
	        intent.putExtra("com.melralor.content", content);	       
			startActivity(intent);
	    }
	};
	
	private OnClickListener loadFiles = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	// Files, tasks and summary skip the content map and put the course id and course
	    	// straight on the Intent as extras.
	    	Intent intent = new Intent(getActivity(), FileActivity.class);		    	
	        intent.putExtra("com.melralor.key", course.getCourseId());  
	        intent.putExtra("course", course);
			startActivity(intent);
	    }
	};
	
	private OnClickListener loadTask = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	Intent intent = new Intent(getActivity(), AssignmentActivity.class);		    	
	        intent.putExtra("com.melralor.key", course.getCourseId());  
	        intent.putExtra("course", course);
	        
			startActivity(intent);
	    }
	};
	
    private OnClickListener loadSummary = new OnClickListener() {

        @Override
        public void onClick(View v) {         
            Intent intent = new Intent(getActivity(), SummaryActivity.class);               
            intent.putExtra("com.melralor.key", course.getCourseId());  
            intent.putExtra("course", course);            
            startActivity(intent);      
        }
    };
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Preconditions: the host is a CourseActivity, or the cast below throws
		// ClassCastException, and the arguments hold a CourseVO under "course"; a missing course
		// makes the first setText call throw NullPointerException.
		View view = inflater.inflate(R.layout.course_detail_student_normal_p_style3, container, false);
		
    	view.setBackgroundColor(getResources().getColor(android.R.color.white));
    	screenName = SCREEN_NAME;    	
    	// Registering again after the view is rebuilt adds no duplicate, because
    	// java.util.Observable ignores an observer it already holds.
    	NotificationCore.getObservableObject().addObserver(this);

    	CourseActivity activity = (CourseActivity) getActivity();
		// The title is cleared and a fixed subtitle string is shown, so the course name appears
		// only in the layout's own text view.
		activity.setTitle(null);
		activity.setSubtitle(getString(R.string.course_detail_title_text_view));
        
        TextView courseNameTxt = (TextView) view.findViewById(R.id.coursedetail_coursename);
        TextView courseCodeTxt = (TextView) view.findViewById(R.id.coursedetail_coursecode);        
        
        // Every button listener reads this field at click time, so they all act on the course
        // loaded here.
        course = (CourseVO)this.getArguments().get("course");
        
        courseNameTxt.setText(course.getCourseName());
        courseCodeTxt.setText(course.getCourseCodeDisplay() + "      ");
        
        ImageView message = (ImageView)	view.findViewById(R.id.coursedetail_message_btn);
        ImageView announcement = (ImageView) view.findViewById(R.id.coursedetail_announcement_btn);
        ImageView event = (ImageView) view.findViewById(R.id.coursedetail_event_btn);
        ImageView participant = (ImageView) view.findViewById(R.id.coursedetail_participant_btn);
        ImageView files = (ImageView) view.findViewById(R.id.coursedetail_files_btn);
        ImageView task = (ImageView) view.findViewById(R.id.coursedetail_task_btn);
        ImageView professor = (ImageView) view.findViewById(R.id.coursedetail_professor_btn);
        ImageView summary = (ImageView) view.findViewById(R.id.coursedetail_summary_btn);
        
        message.setOnClickListener(this.loadMessage);
        announcement.setOnClickListener(this.loadAnnouncement);
        event.setOnClickListener(this.loadEvent);
        participant.setOnClickListener(this.loadParticipant);
        files.setOnClickListener(this.loadFiles);
        task.setOnClickListener(this.loadTask);
        professor.setOnClickListener(this.loadProfessorList);        
        summary.setOnClickListener(this.loadSummary);
        
        // Press dimming relies on View.setAlpha, added in API 11; on older devices the buttons
        // keep their click listeners but show no touch feedback.
        if (Constants.API > 10) {					//PRESS FEEDBACK FOR HONEYCOMB 3.0 AND LATER DEVICES
	        message.setOnTouchListener(onTouch);
	        announcement.setOnTouchListener(onTouch);
	        event.setOnTouchListener(onTouch);
	        participant.setOnTouchListener(onTouch);
	        files.setOnTouchListener(onTouch);
	        task.setOnTouchListener(onTouch);
	        professor.setOnTouchListener(onTouch);
	        summary.setOnTouchListener(onTouch);
        }
        
		resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.courses_badge_ann));
		resourcesToPaint.put("evt", 		(TextView) view.findViewById(R.id.courses_badge_evt));
		// This map also carries a "grd" badge, five keys in all. A rebuilt view overwrites the
		// same keys, since the field is never cleared.
		resourcesToPaint.put("grd", 		(TextView) view.findViewById(R.id.courses_badge_grd));		
		resourcesToPaint.put("asg", 	(TextView) view.findViewById(R.id.courses_badge_task));
		resourcesToPaint.put("fil",			(TextView) view.findViewById(R.id.courses_badge_files));		
		// Initial badge state is applied here for this course id; later changes come through
		// update.
		NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());
		
		
		// A "MOOCOM" course hides the files and task containers with INVISIBLE, so the remaining
		// buttons keep their positions and the hidden buttons receive no touches.
		if(course.getTypeId().equals("MOOCOM")) {
			view.findViewById(R.id.coursedetail_container_files).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.coursedetail_container_task).setVisibility(View.INVISIBLE);
		}
			
        
        TextView credits = (TextView) view.findViewById(R.id.coursedetail_credits);
        TextView year = (TextView) view.findViewById(R.id.coursedetail_year);
        TextView semester = (TextView) view.findViewById(R.id.coursedetail_semester);
        
        credits.setText(course.getCredits());
        year.setText(course.getCurrentYear());        
        semester.setText(course.getSemester());
        
        return view;
    }

	
	
	/**
	 * ACTION_DOWN sets half alpha and ACTION_UP or ACTION_CANCEL resets it to full, so a press
	 * that a parent takes over with CANCEL also restores the button. Returning false lets the
	 * click listener still run.
	 */
	private OnTouchListener onTouch = new OnTouchListener(){
		@Override
	    public boolean onTouch(View view, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				view.setAlpha((float) 0.5);
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				view.setAlpha((float) 1.0);				
			}
       		return false;	
        }
    };
	
	
    
	private OnClickListener loadToast = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	String str = getString(R.string.notavailable);
	    	Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	    }
	};
	

	private OnClickListener sendEmail = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
        	if (mProfessorEmail.getText().toString().equals("-")) return; 
	        String email[] = {mProfessorEmail.getText().toString()};
	        Intent emailIntent = new Intent(Intent.ACTION_SEND);
	        emailIntent.setData(Uri.parse("mailto:"));
	        emailIntent.setType("text/plain");
	        emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
	        
	        try {
	            startActivity(Intent.createChooser(emailIntent, getString(R.string.course_detail_choose_email)));
	        } catch (ActivityNotFoundException ex) {
	        	Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
	        }
	    }
	};

	@Override
	public void update(Observable observable, Object data) {
		// The string form of the notification payload must equal "com.melralor.notification" and
		// the fragment must be visible; otherwise the badges stay as they are.
		if ("com.melralor.notification".equals(data.toString()) && isVisible()){
				NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());			
		}
	}
	
	@Override
	public void onDetach() {
		// Pairs with the addObserver in onCreateView, so the shared observable stops calling
		// update once the fragment leaves its activity.
		super.onDetach();
    	NotificationCore.getObservableObject().deleteObserver(this);
	}

}
