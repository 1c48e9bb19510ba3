/*
 * Shows the participants of a conversation as a list. onCreateView reads the serialized content
 * map from the fragment arguments and turns each participant object into a map of strings by
 * calling its getters reflectively. It then loads three text colours and binds RecipientAdapter to
 * the list view. The adapter reads the fragment's recipientList and colors fields directly, so
 * both must be filled before rows are drawn. Inflated rows are reused through a ViewHolder kept in
 * each row's tag.
 */
package com.melralor.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the participants of a conversation, read from the "user" entry of the "com.melralor.content"
 * map in the fragment arguments.
 */
public class MessageRecipientListFragment extends FragmentMelralor {

	/**
	 * Starts empty so the adapter still gets a list when there are no arguments or no "user"
	 * entry; createRecipientList replaces it with a new list.
	 */
	private ArrayList<HashMap<String, String>> recipientList = new ArrayList<HashMap<String, String>>();
	/**
	 * Index 0 colours the name, 1 the role and 2 the status, taken in that order from text_color2,
	 * text_color3 and text_color1.
	 */
	private int[] colors;
	private final static String SCREEN_NAME = "CONVERSATION RECIPIENTS";

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.message_recipient_list,
				container, false);
		rootView.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		
        screenName = SCREEN_NAME;
		
		// The host must be a MessageActivity, or this cast throws ClassCastException.
		MessageActivity activity = (MessageActivity) this.getActivity();
		
		HashMap<String, Object> content = new HashMap<String, Object>();
		
		Bundle args = this.getArguments();

		if (args != null) {
			// When arguments exist they must carry the content map under this key, because the
			// containsKey call below runs on the result.
			content = (HashMap<String, Object>) args
					.getSerializable("com.melralor.content");
			if (content.containsKey("user"))
				createRecipientList((HashMap<Integer, Object>) content.get("user"));
		}

        // Set before the adapter is attached because getView reads this array for every row it
        // binds.
        colors = StyleMelralor.getColors("message", new String[] { "text_color2", "text_color3", "text_color1" }, ((MessageActivity)getActivity()).colorsMap);
		
		activity.setTitle(this.getString(R.string.message_recipient_list));
		activity.setSubtitle(null);

		ListView recipientListView = (ListView) rootView
				.findViewById(R.id.recipient_list);
		// Built after createRecipientList so the adapter and the field refer to the same list
		// object.
		recipientListView.setAdapter(new RecipientAdapter(this.getActivity(),
				recipientList));

		return rootView;
	}

	/**
	 * Reads name, role, last seen, status icon and image from each participant by invoking those
	 * getter names on the class registered for "participant"/"vo". Map keys are ignored, and row
	 * order follows the HashMap's iteration order.
	 */
	private void createRecipientList(HashMap<Integer, Object> recipientObject) {
		String className = ModulesModel.getInstance().getClass(
				"participant", "vo");
		recipientList = new ArrayList<HashMap<String, String>>();
		for (Map.Entry<Integer, Object> recipient : recipientObject.entrySet()) {
			HashMap<String, String> hash = new HashMap<String, String>();
			String name = ReflectionMelralor.getStringField(className, recipient
					.getValue(), "getName");
			String role = ReflectionMelralor.getStringField(className, recipient
					.getValue(), "getProfileName");
			String status = ReflectionMelralor.getStringField(className, recipient
					.getValue(), "getLastSeen");
			String statusIcon = ReflectionMelralor.getStringField(className, recipient
					.getValue(), "getStatusIcon");
			String iconImage = ReflectionMelralor.getStringField(className, recipient
					.getValue(), "getIconImage");
			hash.put("name", name);
			hash.put("role", role);
			hash.put("status", status);
			hash.put("iconStatus", statusIcon);
			hash.put("image", iconImage);
			recipientList.add(hash);
		}
	}

	/**
	 * Binds each recipient map to a row view that shows name, role, status, avatar and a coloured
	 * status circle.
	 */
	class RecipientAdapter extends ArrayAdapter<HashMap<String, String>> {

		public RecipientAdapter(Context context,
								ArrayList<HashMap<String, String>> recipientList) {
			super(context,
					R.layout.message_list_cell_recipients_item_normal_p_style1,
					recipientList);
		}

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			final HashMap<String, String> currentRecipient = getItem(position);

			// Check if an existing view is being reused, otherwise inflate the
			// view
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater
						.inflate(
								R.layout.message_list_cell_recipients_item_normal_p_style1,
								parent, false);
				holder.name = (TextView) convertView
						.findViewById(R.id.participant_list_name_text_view);
				holder.role = (TextView) convertView
						.findViewById(R.id.participant_role_list_text_view);
				holder.status = (TextView) convertView
						.findViewById(R.id.participant_status_list_text_view);
				holder.image = (ImageView) convertView
						.findViewById(R.id.participant_image);
				holder.participantCircle = convertView.findViewById(R.id.participant_circle_view);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(currentRecipient.get("name"));
			holder.role.setText(currentRecipient.get("role"));
			holder.status.setText(currentRecipient.get("status"));
			// The same "user_image" drawable serves as placeholder and error image, so a missing
			// or failed URL still shows a default avatar.
			Glide.with(getContext()).load(currentRecipient.get("image")).error(StyleMelralor.getImage(getContext(), "user_image")).placeholder(StyleMelralor.getImage(getContext(), "user_image")).dontAnimate().into(
					holder.image);
			
			// "userActive.png" gives a green circle, "userInactive.png" an orange one and any
			// other value a red one. The value must not be null, because equals is called on it.
			if(currentRecipient.get("iconStatus").equals("userActive.png"))
				holder.participantCircle.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_green"));
			else if(currentRecipient.get("iconStatus").equals("userInactive.png"))
				holder.participantCircle.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_orange"));
			else
				holder.participantCircle.setBackgroundResource(StyleMelralor.getImage(getContext(), "circle_red"));

			// Colours are reapplied on every bind because a reused row keeps whatever was set on
			// it before.
			holder.name.setTextColor(colors[0]);
			holder.role.setTextColor(colors[1]);
			holder.status.setTextColor(colors[2]);

			// Return the completed view to render on screen
			return convertView;
		}

        @Override
		public HashMap<String, String> getItem(int position) {
			// Reads the fragment's field rather than the adapter's own storage, so this works only
			// while both refer to the same list.
			return recipientList.get(position);
		}
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		TextView name;
		TextView role;
		TextView status;
		ImageView image;
		View participantCircle;
	}

}
