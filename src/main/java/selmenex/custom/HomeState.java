/*
 * Maps the user's stored home-region name to a short state code, and uses that code to build the
 * path of state-specific HTML content in the app's bundled assets. Both methods read the same
 * default shared preference and fall back to "New York" when it is unset. They then look the name
 * up in the map that the constructor fills once.
 */
package selmenex.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.aclu.mobile.justice.ne.R;

import us.ixbebex.selmenex.rule.enums.ContentFileType;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;

public class HomeState {

    /**
     * Keys must match the stored preference value exactly, including case and spacing, because
     * each lookup is a plain map get.
     */
    Map<String,String> stateToAbbreviation = new HashMap<>();

    public HomeState(){

        stateToAbbreviation.put("Arizona", "az");
        stateToAbbreviation.put("California", "ca");
        stateToAbbreviation.put("Colorado", "co");
        stateToAbbreviation.put("Florida", "fl");
        stateToAbbreviation.put("Georgia", "ga");
        stateToAbbreviation.put("Illinois", "il");
        stateToAbbreviation.put("Kansas", "ka");
        stateToAbbreviation.put("New Jersey", "nj");
        stateToAbbreviation.put("New York", "ny");
        stateToAbbreviation.put("Nevada", "nv");
        stateToAbbreviation.put("North Carolina", "nc");
        stateToAbbreviation.put("Pennsylvania", "pa");
        stateToAbbreviation.put("Texas", "tx");
        stateToAbbreviation.put("Virginia", "va");

    };


    /**
     * Returns the code for the stored home region, or null when that name is not a key of the map;
     * e.g. with nothing stored the default "New York" gives "ny".
     */
    public String getStateBasedAbbreviation(Context context){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String homeState = sharedPreferences.getString("" + PreferenceKeys.USER_HOME_REGION, "New York");
        String stateAbbrev = stateToAbbreviation.get(homeState);

        // The length check also turns an empty mapped value into null.
        if(stateAbbrev != null && stateAbbrev.length() > 0){
            return stateAbbrev;
        }
        return null;

    }


    /**
     * Builds an asset file URL named <appId>-<code>-<language>-<type>.html, using the content
     * type's string form; e.g. region "California", language "en" and type T give
     * <appId>-ca-en-T.html.
     */
    public String getStateSpecificContent(Context context, ContentFileType contentFileType){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String applicationId = context.getString(R.string.app_id);
        // Only the language code is used, without the country, so all regional variants of one
        // language share a file.
        String language = Locale.getDefault().getLanguage();

        String homeState = sharedPreferences.getString("" + PreferenceKeys.USER_HOME_REGION, "New York");

        String stateAbbrev = stateToAbbreviation.get(homeState);

        // We're a state related app, so use that resource in our URL
        return "file:///android_asset/" + applicationId + "-" + stateAbbrev + "-" + language + "-" +  contentFileType + ".html";

    }
}
