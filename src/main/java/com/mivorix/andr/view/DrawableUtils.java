/*
 * Builds the name of a card image resource from the screen class, the card's colour name and
 * figure word, and a language preference, then reads the field with that name from R.drawable by
 * reflection and returns its value as the image id. A null card, a card with no figure, or a name
 * with no matching field all give -1, so callers must check for -1 before using the id.
 */
package com.mivorix.andr.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtavik.library.common.LanguageHelper;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.president.model.Color;
import com.valtavik.president.model.PresidentCard;
import com.mivorix.andr.R;

public final class DrawableUtils {    
    public static int getCardDrawableId(Context context, PresidentCard card) {
        if (card == null || card.getFigure() == null)
            return -1;
        StringBuilder sb = new StringBuilder(20);
        // Screens that pass neither the density test nor the large-screen test get the vlow_
        // prefix. Screens that pass one of them get low_, unless they are also wide-density or
        // extra large, in which case they get no prefix.
        if (ScreenUtils.isNonStandardDensity(context) || ScreenUtils.isLargeScreen(context)) {
            if (!ScreenUtils.isNonStandardDensityWide(context) && !ScreenUtils.isXLargeScreen(context))
                sb.append("low_");
        } else {
            sb.append("vlow_");
        }
        sb.append("card_");
        sb.append(Color.getName(card.getColorIndex()));
        sb.append('_');
        sb.append(card.getFigure().getWord());
        
        if (useEnglishSuffix(card, context))
            sb.append("_en");
        
        try {
            return R.drawable.class.getField(sb.toString()).getInt(null);
        } catch (Throwable ex) {
            Log.e("DrawableUtils", "Cannot get field : " + sb.toString() + " from class " + R.class.getName() , ex);
        }
        return -1;
    }
    
    private static boolean useEnglishSuffix(PresidentCard card, Context context) {
        int type = card.getFigure().getType();
        if (type != 2 && type != 3 && type != 4)
            return false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int localized = 0;
        try {
            localized = Integer.valueOf(sp.getString("localizedCard", "0"));                
        } catch (NumberFormatException nfe) {}
        // A preference of 2 always adds _en. A preference of 0 adds it only when the app language
        // is en, and a value that fails to parse stays 0. Any other value never adds it.
        return localized == 2 || (localized == 0 && "en".equals(LanguageHelper.getLanguage()));
    }
}
