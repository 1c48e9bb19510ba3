/*
 * Builds a course detail screen from the CourseVO passed under "course" in the fragment arguments
 * and wires nine image buttons to other course screens. onCreateView assigns the course field that
 * all nine bound listeners read, so they rely on it having run. Most buttons open another screen
 * with the course id and the course, either as top-level extras or in a HashMap under
 * "com.melralor.content"; the careers button swaps in a fragment instead. Badge views in
 * resourcesToPaint go to NotificationCore when the view is built and again on each matching
 * notification, between observer registration in onCreateView and removal in onDetach.
 */
package com.melralor.mooestroevora.course;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
 * Registered with the shared observable from NotificationCore so that update can refresh the
 * badges while this screen is showing.
 */
public class CourseDetailProfessorFragment extends FragmentMelralor implements Observer {

    private static final String SCREEN_NAME = "COURSE DETAIL";
	private CourseVO course;
	private TextView mProfessorEmail;	
	/**
	 * Maps a short key to a badge TextView. It is filled in onCreateView and passed whole to
	 * NotificationCore.highlightingIcon both there and in update, so a badge added with put is
	 * included in both calls.
	 */
	HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();
	
    /**
     * Android re-creates fragments through a public no-argument constructor, so all input comes
     * from the arguments Bundle read in onCreateView.
     */
    public CourseDetailProfessorFragment(){    	
    }
    
    /**
     * Bound to the careers button, this replaces the current fragment in the same activity with
     * ProfessorListFragment rather than starting an activity. It hands the fragment
     * course.getProfessorList() as a serializable argument under "PROFESSORS".
     */
    private OnClickListener loadCareer = new OnClickListener() {

	    @Override
	    public void onClick(View v) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			ProfessorListFragment listProfessorFragment = new ProfessorListFragment();
			Bundle args=new Bundle();
			args.putSerializable("PROFESSORS", course.getProfessorList());
			listProfessorFragment.setArguments(args);
			
			transaction.replace(R.id.main_container, listProfessorFragment);
			// With the transaction on the back stack, Back pops the list and restores this detail
			// fragment rather than leaving the activity.
			transaction.addToBackStack("PROFESSORS");
			transaction.commit();
			// Runs the commit immediately instead of on a later main-thread pass, so the list
			// fragment is attached by the time onClick returns.
			fm.executePendingTransactions();			
	    }
	};

	/**
	 * ProfessorActivity gets the course id and the whole course bundled in one HashMap under
	 * "com.melralor.content", rather than as separate extras.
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
	    	// The target class name is looked up from ModulesModel on each click under "message"
	    	// and "activity", and the content map is handed to ReflectionMelralor instead of an
	    	// Intent built here. The event listener follows the same path with "event".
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
	        // Announcements take their type from AnnouncementConstants.TYPE.COURSE rather than the
	        // "TYPE_COURSE" string used for message and event, and they also get
	        // "com.melralor.tabs" set to true.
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
	        // Participants get "TYPE_LIST" as their type; no other listener here sends that value.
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
	    	// Files, tasks and summary take the key and course as top-level extras, not inside a
	    	// "com.melralor.content" map.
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
		// Preconditions: the host activity must be a CourseActivity, or the cast below throws
		// ClassCastException, and the arguments must hold a CourseVO under "course".
		View view = inflater.inflate(R.layout.course_detail_professor_normal_p_style3, container, false);
		
    	view.setBackgroundColor(getResources().getColor(android.R.color.white));
    	screenName = SCREEN_NAME;    	
    	// java.util.Observable skips an observer it already holds, so rebuilding the view after a
    	// back-stack return adds no second copy; onDetach removes it.
    	NotificationCore.getObservableObject().addObserver(this);
    	
    	CourseActivity activity = (CourseActivity) getActivity();
		activity.setTitle(null);
		activity.setSubtitle(getString(R.string.course_detail_title_text_view_professor));
        
        TextView courseNameTxt = (TextView) view.findViewById(R.id.coursedetail_coursename);
        TextView courseCodeTxt = (TextView) view.findViewById(R.id.coursedetail_coursecode);        
        
        // The course is assigned here, so the listeners and update only work once the view exists;
        // a missing argument leaves course null and the next line throws NullPointerException.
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
        ImageView careers = (ImageView) view.findViewById(R.id.coursedetail_careers_btn);
        
        message.setOnClickListener(this.loadMessage);
        announcement.setOnClickListener(this.loadAnnouncement);
        event.setOnClickListener(this.loadEvent);
        participant.setOnClickListener(this.loadParticipant);
        files.setOnClickListener(this.loadFiles);
        task.setOnClickListener(this.loadTask);
        careers.setOnClickListener(this.loadCareer);
        professor.setOnClickListener(this.loadProfessorList); 
        summary.setOnClickListener(this.loadSummary);
                        
        // View.setAlpha exists only from API 11, so on older devices the buttons still respond to
        // clicks but show no dimming while pressed.
        if (Constants.API > 10) {  					//PRESS FEEDBACK FOR HONEYCOMB 3.0 AND LATER DEVICES
	        message.setOnTouchListener(onTouch);
	        announcement.setOnTouchListener(onTouch);
	        event.setOnTouchListener(onTouch);
	        participant.setOnTouchListener(onTouch);
	        files.setOnTouchListener(onTouch);
	        task.setOnTouchListener(onTouch);
	        careers.setOnTouchListener(onTouch);
	        professor.setOnTouchListener(onTouch);  
	        summary.setOnTouchListener(onTouch);         
        }
        
		// The map is a field that is never cleared, so a rebuilt view overwrites these four keys
		// with its new badge views.
		resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.courses_badge_ann));
		resourcesToPaint.put("evt", 		(TextView) view.findViewById(R.id.courses_badge_evt));
		resourcesToPaint.put("asg", 	(TextView) view.findViewById(R.id.courses_badge_task));
		resourcesToPaint.put("fil",			(TextView) view.findViewById(R.id.courses_badge_files));		
		NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());
		
		
		// For a course of type "MOOCOM", the files and task containers are hidden with INVISIBLE.
		// This keeps their space in the layout, and because invisible views get no touches, those
		// two buttons cannot be pressed.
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
	 * Shared by all nine buttons. ACTION_DOWN dims the pressed view to half alpha, and ACTION_UP
	 * or ACTION_CANCEL restores it, with CANCEL covering a gesture taken over by a parent.
	 * Returning false leaves the event unconsumed, so the view's own click handling still fires
	 * the listener.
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
		// Reacts only when the payload's string form equals "com.melralor.notification" and the
		// fragment is visible, so notifications that arrive while this screen is hidden leave the
		// badges untouched.
		if ("com.melralor.notification".equals(data.toString()) && isVisible()){
				NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());			
		}
	}
	
	@Override
	public void onDetach() {
		// Ends the registration made in onCreateView, so the shared observable no longer calls
		// update on a detached fragment.
		super.onDetach();
    	NotificationCore.getObservableObject().deleteObserver(this);
	}

}
