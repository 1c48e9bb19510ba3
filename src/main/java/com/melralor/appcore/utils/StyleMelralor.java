package com.melralor.appcore.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * A Melralor utility class that provides to the melralor application specific methods for styling the views.
 */
public class StyleMelralor {
    private static final String TAG = StyleMelralor.class.getSimpleName();
    /**
     * Define the Touch listener for events that have a gesture
     */
    public static View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Pressing dims the view to half opacity and releasing restores it. Returning false
            // below lets click listeners still fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.50f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1.0f);
            }

            // Returning false allows the call to OnClickListener to follow,
            // Returning true allows you to only handle the gesture here.
            return false;
        }
    };

    /**
     * Get the image of application using a resource. If the resource not exist return -1.
     *
     * @param context   the context of application
     * @param imageName name of image resource
     * @return an integer value of the image
     */
    public static int getImage(Context context, String imageName) {
        int imgId;
        try {
            // getIdentifier returns 0 when no drawable has that name. -1 comes only from an
            // exception.
            imgId = context.getResources().getIdentifier(imageName,
                    "drawable", context.getPackageName());
            return imgId;
        }
        catch (Exception e) {
            Log.e(TAG,"Cannot get the image " + imageName + " from resources. Error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Create the swipe refresh to paint and define listener to any list view.
     *
     * @param view     the view where the swipe refresh will paint
     * @param id       the id of swipe refresh layout
     * @param listener the listener to get the refresh swipe
     * @return swipe refresh layout created
     */
    public static SwipeRefreshLayout createSwipeRefresh(View view, int id, SwipeRefreshLayout.OnRefreshListener listener) {
        // Create Swipe Refresh
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(id);
        swipeRefreshLayout.setOnRefreshListener(listener);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        // The spinner's end position is 24dp converted to pixels, e.g. 72px at density 3.0.
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, view.getResources().getDisplayMetrics()));
        return swipeRefreshLayout;
    }

    /**
     * Get the colors from model or from a map. If the map not have the color for a value in the model we get the color
     * from the model.
     *
     * @param module the name of the module where get the color eg. "course", "event"
     * @param params an array of values to get colors
     * @param colors a key value map with the colors that the app will paint
     * @return array with the values of the colors
     */
    public static int[] getColors(String module, String[] params, HashMap<String, String> colors) {
        // Model colors fill every slot first. Map entries with the same name then override them.
        int[] colorInt = new int[params.length];

        for (int i = 0; i < params.length; i++) {
            colorInt[i] = ModulesModel.getInstance().getCustomColor(module, params[i]);
        }
        // A null map throws inside the try, so the model colors are kept. An unparseable color
        // string also stops the loop, but overrides already applied remain.
        try {
            for (int i = 0; i < params.length; i++) {
                if (colors.containsKey(params[i])) {
                    colorInt[i] = Color.parseColor(colors.get(params[i]));
                }
            }
        } catch (Exception e) {
            Log.w(TAG,"Colors map is null, returning colors from model");
        }

        return colorInt;
    }

    /**
     * Get the text in selected language by app.
     *
     * @param context the context of the application
     * @param id      the id of text get from strings.xml
     * @return text of view depending the language of app
     */
    public static String getStringFromResource(Context context, String id) {
        // Get the local config
        Configuration conf = context.getResources().getConfiguration();
        Resources resources;

        // With an app locale set, strings are read through a separate Resources in that locale (on a
        // copy of the configuration), so text follows the app language rather than the device's.
        if (MelralorApplication.getAppLocale() != null) {
            conf = new Configuration(conf);
            conf.locale = MelralorApplication.getAppLocale();
            resources = context.createConfigurationContext(conf).getResources();
        } else {
            resources = context.getResources();
        }
        // The id is resolved in the context's own resources. An unknown name gives 0, and
        // getString then throws Resources.NotFoundException.
        return resources.getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));
    }

    /**
     * Get the help section in resources string file.
     * This method gets the id of the resources based in this pattern
     * MODULEACTUAL_help_PROFILE_TYPE
     * eg: course_help_student_title
     *
     * @param module       the name for get help resources
     * @param moduleActual the prefix of the resources ids
     * @param profileId    profile id of the user that will see the help
     * @return the text for help
     */
    public static HashMap<String, String> getHelpFromResource(Context context, String module, String moduleActual, String profileId) {
        // Create the map to return the values of help
        HashMap<String,String> helpMap = new HashMap<>();

        // Get the JSONArray that has roles
        JSONArray rolesJSONArray = ModulesModel.getInstance().getJSONArrayConfig(module, "roles");

        // Crate the ID to the resources file
        StringBuilder idForResource = new StringBuilder(moduleActual);
        // Builds the prefix, e.g. moduleActual "course" and profileId "2" give "course_help_2_".
        // "title" and "detail" are appended below.
        idForResource.append("_");
        idForResource.append("help");
        idForResource.append("_");
        idForResource.append(profileId);
        idForResource.append("_");

        // Only the first roles entry whose "role" equals profileId is used. An entry that throws
        // is logged and skipped, so an empty map means no usable match.
        for (int i = 0; i < rolesJSONArray.length(); i++) {
            try {
                String roleId = rolesJSONArray.getJSONObject(i).getString("role");

                // Verify is the loop has the same profile that is send in the param
                if (roleId.equals(profileId)) {

                    String title = getStringFromResource(context,idForResource.toString() + "title");
                    String detail = getStringFromResource(context,idForResource.toString() + "detail");
                    String icon = rolesJSONArray.getJSONObject(i).getString("help_icon");

                    // Put the data in hashmap
                    helpMap.put("title",title);
                    helpMap.put("detail",detail);
                    helpMap.put("icon",icon);

                    return helpMap;
                }
            } catch (Exception e) {
                Log.e(TAG,"Cannot get the help resources for " + module + " and profile " + profileId + e.getMessage());
            }

        }
        return helpMap;
    }



}
