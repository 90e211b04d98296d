/*
 * Application class that keeps process-wide state in static maps: a session map for tokens, the
 * user DTO and flags, and a cache of placeholder values for URL templates. onCreate hands
 * ConfigUtils the base context before activities read properties. replaceOrigin fills the
 * placeholders from properties whose prefix getPrefijo picks from the signed-in user's mail. reset
 * empties that cache so the next call rebuilds it.
 */
package com.dravenix.onecorporative;

import android.app.Application;

import com.dravenix.onecorporative.dto.OneUserDto;
import com.dravenix.onecorporative.integration.impl.SharepointService;
import com.dravenix.onecorporative.utils.ConfigUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OneCorporativeApp extends Application {

    public static final String SESSION_USER_TOKEN_SP = "userTokenSp";

    public static final String SESSION_USER = "User";

    public static final String FILTER_NEWS = "filterNews";

    public static final String SESSION_TOKEN = "token";

    public static String LOGIN_STATUS = "loginStatus";

    /**
     * Property prefixes that getPrefijo chooses between.
     */
    public static String NEWS_INTERNATIONAL = "international";
    public static String NEWS_NATIONAL = "national";

    private BaseActivity mCurrentActivity = null;

    /**
     * Filled lazily on the first replaceOrigin call and unchanged until reset, so a change of user
     * needs reset.
     */
    private static final Map<String, String> mapaCambios = new HashMap<>();

    @Override

    public void onCreate() {

        super.onCreate();
        try {
            ConfigUtils.setContext(getBaseContext());
        } catch (IOException e) {
        }

    }

    public BaseActivity getCurrentActivity(){
        return mCurrentActivity;
    }

    public void setCurrentActivity(BaseActivity mCurrentActivity){
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * A plain HashMap shared by every screen. Being static, it outlives activity changes but not
     * the process.
     */
    private static Map<String, Object> session = new HashMap<>();

    public static Map<String, Object> getSession() {
        return session;
    }

    public static void setSession(Map<String, Object> session) {
        OneCorporativeApp.session = session;
    }

    /**
     * Reemplazar los parámetros de forma dinámica, por ejemplo: {NewsCategory}, {site}, {site_images} o {list_guid}
     * @param entrada
     * @return Devuelve el string con los parámetros reemplazados
     */
    public static String replaceOrigin(final String entrada) {
        String res = entrada;
        String prefijo = getPrefijo();
        // The cache is built only when empty, with the prefix as it stands at that moment. For a
        // non-matching mail, {site} reads international.site.
        if (mapaCambios.size() == 0) {
            mapaCambios.put("site", ConfigUtils.getProperty(prefijo + ".site"));
            mapaCambios.put("site_images", ConfigUtils.getProperty(prefijo + ".site.images"));
            mapaCambios.put("list_guid", ConfigUtils.getProperty(prefijo + ".list.guid"));
            mapaCambios.put("NewsCategory", ConfigUtils.getProperty(prefijo + ".NewsCategory"));
        }
        for (String key : mapaCambios.keySet()) {
            // Each {key} occurrence is replaced. For example, with site=S and list_guid=G,
            // "{site}/x/{list_guid}" becomes "S/x/G".
            res = res.replaceAll("\\{"+key+"\\}", mapaCambios.get(key));
        }
        return res;
    }
    public static String getPrefijo() {
          OneUserDto user = (OneUserDto) getSession().get(SESSION_USER);
          String prefijo = NEWS_INTERNATIONAL;
          // Only a user whose mail contains the fixed company domain gets the national prefix. No
          // user, or any other mail, gives international.
          if (user != null && user.getMail().contains("@empresa.example")) {
               prefijo = NEWS_NATIONAL;
        }
        return prefijo;
    }

    public static void putAttribute(String name, Object value) {
        session.put(name, value);
    }

    public static Object getAttribute(String name) {
        return session.get(name);
    }

    public static void removeAttribute(String name) {
        session.remove(name);

    }

    /**
     * MainActivity calls this when login starts, so the placeholders and service state are rebuilt
     * for the new user.
     */
    public static void reset() {
        mapaCambios.clear();
        SharepointService.reset();
    }
}
