/*
 * Static checks on whether a program or item may be shown. They are based on its CSA rating, the
 * areas the app launch data authorises, and the user's parental-filter preference.
 */
package fr.m6.m6musicplayer.helper;

import android.content.Context;

import com.sollevia.m6.data.rating.CsaContentRating;
import com.sollevia.m6.data.rating.IRatedContent;

import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.model.PlayableItem;
import fr.m6.m6musicplayer.model.Program;

import java.util.ArrayList;
import java.util.List;

public class ProgramHelper {

    private ProgramHelper() {
    }

    public static List<Program> getCsaFilteredPrograms(List<Program> programs) {
        List<Program> filteredPrograms = null;

        // Returns null, not an empty list, for null or empty input; otherwise it returns a new
        // list holding only CSA_TP programs, which may be empty.
        if (programs != null && !programs.isEmpty()) {
            filteredPrograms = new ArrayList<Program>();
            for (Program program : programs) {
                if (program.getCsaContentRating() == CsaContentRating.CSA_TP) {
                    filteredPrograms.add(program);
                }
            }
        }
        return filteredPrograms;
    }

    public static boolean isUserAreaAllowedToWatch(Context context, PlayableItem item) {
        // Area -1: everybody can watch the item
        if (item.getArea() == -1) {
            return true;
        }

        // Any other area is allowed only when it appears in the authorised areas of the app launch
        // data.
        return AppLaunchManager.getInstance().getAppLaunch(context).getAuthorizedAreas().contains(item.getArea());
    }

    public static boolean isUserSettingsAllowedToWatch(Context context, IRatedContent<CsaContentRating> item) {
        // With the parental filter off every rating is allowed; with it on only CSA_TP is allowed.
        if (PreferencesManager.isParentalFilterEnabled(context)) {
            return item.getRating() == CsaContentRating.CSA_TP;
        } else {
            return true;
        }
    }

}
