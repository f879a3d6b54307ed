/*
 * Applies a locale by writing it into the given context's resource Configuration and into
 * Locale.setDefault. The choice is stored in the "CommonPrefs" preferences under "Language" as an
 * index into LocaleList. changeLanguage applies and then saves, and loadLanguageSetting reads the
 * stored value back and applies a result. getDefaultLanguage separately maps a Locale to a short
 * language tag.
 */
package hk.com.quavonex.netzhome.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocalizeHelper {

	public static String getDefaultLanguage(Locale _locale) {
		// Tests the lowercased language code with contains, in the order de, es, it, ja, fr, zh,
		// th, and falls back to "en_US". Chinese splits on script: "Hant" gives "zh-TW", and any
		// other script, or none, gives "zh-CN".
		final String locale = _locale.getLanguage().toLowerCase();
		
		return (locale.contains("de")) ? "de" : 
				(locale.contains("es") ? "es" : 
					(locale.contains("it") ? "it": 
						(locale.contains("ja") ? "ja": 
							(locale.contains("fr") ? "fr" : 
								(locale.contains("zh") ? (_locale.getScript().equals("Hant") ? "zh-TW" : "zh-CN" ) :
									(locale.contains("th") ? "th" : "en_US"))))));
	}
	
	
	
	public final static List<Locale> LocaleList = Arrays.asList(
				Locale.ENGLISH
				, new Locale("zh", "hk")
				, Locale.GERMAN
				, Locale.JAPANESE
	);
	
    // this method called using activity context
    public static void changeLanguage(Activity actContext){
        Resources res = actContext.getResources();
        // Cycles through LocaleList using Locale.equals. Example: GERMAN (index 2) goes to
        // JAPANESE (3); JAPANESE gives 4, which wraps to 0, ENGLISH. A locale not in the list,
        // such as en_US, gives -1 + 1 = 0.
        int nextLang = LocalizeHelper.LocaleList.indexOf(res.getConfiguration().locale) + 1;
        if(nextLang >= LocalizeHelper.LocaleList.size()) nextLang = 0;
        LocalizeHelper.appleLanguage(actContext, LocalizeHelper.LocaleList.get(nextLang));
        LocalizeHelper.saveLanguageSetting(actContext, LocalizeHelper.LocaleList.get(nextLang));
    } // end method
    
    public static void changeLanguage(Activity actContext, Locale _toLocale){
        LocalizeHelper.appleLanguage(actContext, _toLocale);
        LocalizeHelper.saveLanguageSetting(actContext, _toLocale);
    } // end method
    
    /**
     * Instance method that only updates the configuration; it neither saves the choice nor sets
     * the default locale.
     */
    public void setLocale(Activity actContext,String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = actContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
    
    private static void appleLanguage(Activity actContext, Locale _toLocale){
        Configuration config = actContext.getResources().getConfiguration();
        config.locale = _toLocale;
        actContext.getResources().updateConfiguration(config, actContext.getResources()
                .getDisplayMetrics());
        // Also changes the process-wide default returned by Locale.getDefault.
        Locale.setDefault(_toLocale);
    }
    
    private static void appleLanguage(Context context, Locale _toLocale){
        Configuration config = context.getResources().getConfiguration();
        config.locale = _toLocale;
        context.getResources().updateConfiguration(config, context.getResources()
                .getDisplayMetrics());
        Locale.setDefault(_toLocale);
    }
	
	private static void saveLanguageSetting(Activity actContext, Locale _toLocale) {
		int idx = 0;
		// A locale outside LocaleList is stored as 0, the English entry.
		if(LocalizeHelper.LocaleList.indexOf(_toLocale) > -1) idx = LocalizeHelper.LocaleList.indexOf(_toLocale);
	    final String langPref = "Language";
	    final SharedPreferences prefs = actContext.getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(langPref, idx); // value to store
	    editor.apply();
	}


	public static Locale loadLanguageSetting(Activity actContext) {
	    final String langPref = "Language";
	    final SharedPreferences prefs = actContext.getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
	    int language = prefs.getInt(langPref, -1);
	    if(language < 0) {
			for(int idx = 0; idx < LocaleList.size(); idx++) {
				Locale locale = LocaleList.get(idx);
				String def = Locale.getDefault().getLanguage();
				if( def.equalsIgnoreCase(locale.getLanguage()) ) {
					break;
				}// end if
			}// end for
		}// end if
		// English is always applied, whatever is stored
		Locale locale = Locale.ENGLISH;
		appleLanguage(actContext, locale);
		return locale;
	}
	
	public static Locale loadLanguageSetting(Context context) {
	    final String langPref = "Language";
	    final SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
	    // With nothing stored the index defaults to 0, so English is applied.
	    int language = prefs.getInt(langPref, 0);
		Locale locale = LocalizeHelper.LocaleList.get(language);
		appleLanguage(context, locale);
		return locale;
	}

}
