/*
 * Wraps the app's remote HTTP endpoints: token requests, a paged news query built as CAML view
 * XML, news pictures with a file cache, payroll lists, files and downloads, the newest app version
 * record, a profile photo and group ids. Each HTTP request runs on a new worker thread that opens
 * an HttpURLConnection, parses the JSON reply with Gson and stores the outcome in a local map or
 * list. The calling thread spins until that worker ends and then reads the stored value, so most
 * failures come back as null or an empty list. Shared static state covers the news paging map, the
 * two category maps with the list they fill, and the lazily built singleton.
 */
package com.dravenix.onecorporative.integration.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.dravenix.onecorporative.OneCorporativeApp;
import com.dravenix.onecorporative.R;
import com.dravenix.onecorporative.dto.CodeValueDto;
import com.dravenix.onecorporative.dto.NewDto;
import com.dravenix.onecorporative.dto.NewsCategoryDto;
import com.dravenix.onecorporative.dto.NewsFilterDto;
import com.dravenix.onecorporative.dto.NominaDto;
import com.dravenix.onecorporative.dto.OneUserDto;
import com.dravenix.onecorporative.dto.SearchNavigationDto;
import com.dravenix.onecorporative.dto.VersionDto;
import com.dravenix.onecorporative.integration.SharepointServiceI;
import com.dravenix.onecorporative.utils.ConfigUtils;
import com.dravenix.onecorporative.utils.IntegrationUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * REST API de sharepoint..
 *
 */
public class SharepointService implements SharepointServiceI {

    /**
     * Shared instance, built on the first getInstance call. After reset sets it to null, the next
     * getInstance constructs a fresh object. That object re-reads the non-static URL fields from
     * ConfigUtils, while the static settings keep the values read at class load.
     */
    private static SharepointService instance;

    /**
     * Maps a news page number to its SearchNavigationDto. Its actual value is the paging token
     * used to request that page, and its next value is the token for the page after it. getNews
     * fills the map in page order and resetSearchContext empties it.
     */
    private static final Map<Integer, SearchNavigationDto> pageSearchMap = new HashMap<>();
    /**
     * International categories keyed by guid. Each builder empties the other map before filling
     * its own, so at most one of the two maps holds entries at any time.
     */
    private static final Map<String, NewsCategoryDto> categoriesMap = new HashMap<>();

    /**
     * National categories keyed by guid, filled only by getNationalCategories.
     */
    private static final Map<String, NewsCategoryDto> nationalCategoriesMap = new HashMap<>();
    /**
     * Category list handed to callers. Both builders clear and refill this same list, so it holds
     * the entries of whichever map was filled last.
     */
    private static List<NewsCategoryDto> listado=new ArrayList<>();


    /**
     * Instance fields like this one are resolved when the object is constructed. The four
     * news-related URLs pass through OneCorporativeApp.replaceOrigin, while the payroll settings
     * further down are used exactly as ConfigUtils returns them.
     */
    private final String URL_BASE = OneCorporativeApp.replaceOrigin(ConfigUtils.getProperty("url_base"));

    private final String URL_BASE_IMAGES = OneCorporativeApp.replaceOrigin(ConfigUtils.getProperty("url_base_images"));

    private final String URL_LIST_NEWS = OneCorporativeApp.replaceOrigin(ConfigUtils.getProperty("url_list_news"));
    private final String URL_FIELDS_NEW = OneCorporativeApp.replaceOrigin(ConfigUtils.getProperty("url_fields_new"));

    /**
     * Static settings for the token requests, read once when the class is initialised, so reset
     * does not refresh them. getClientToken and getUserTokenV2 pass the token URLs, CLIENT_ID and
     * RESOURCE through IntegrationUtils.format together with TENANT.
     */
    private static String URL_GET_TOKEN = ConfigUtils.getProperty("url_get_token");
    private static String URL_GET_TOKEN2 = ConfigUtils.getProperty("url_get_token2");
    private static String GRANT_TYPE = ConfigUtils.getProperty("grant_type");
    private static String GRANT_TYPE_PASSWORD = ConfigUtils.getProperty("grant_type_password");
    private static String TENANT = ConfigUtils.getProperty("tenant");
    private static String CLIENT_ID = ConfigUtils.getProperty("client_id");
    private static String LOGIN_CLIENT_ID = ConfigUtils.getProperty("login.clientid");
    private static String CLIENT_SECRET = ConfigUtils.getProperty("client_secret");
    private static String RESOURCE = ConfigUtils.getProperty("resource");
    private static String SCOPE_SP = ConfigUtils.getProperty("scope_sp");
    private static String SCOPE_GRAPH = ConfigUtils.getProperty("scope_graph");

    /**
     * Endpoint templates for file downloads, the profile photo, group ids and the version list.
     * URL_GET_IMAGES serves both news pictures and payroll files, and each use puts a different
     * base URL in front of it.
     */
    private static String URL_GET_IMAGES = ConfigUtils.getProperty("url_get_images");
    private static String URL_GET_PHOTO = ConfigUtils.getProperty("url_get_photo");
    private static String URL_GET_GROUP= ConfigUtils.getProperty("url_get_group");
    private static String URL_GET_VERSIONS= ConfigUtils.getProperty("url_get_versions");

    /**
     * Payroll base URL and the pieces of the owner lookup. getIdPropietarioNominas fills the
     * prefix template with the user's mail and formats the encoded result into URL_BASE_NOMINAS +
     * AURL_PROPIETARIO.
     */
    private final String URL_BASE_NOMINAS = ConfigUtils.getProperty("url_base_nominas");
    private final String URL_PREFIX_PROPIETARIO = ConfigUtils.getProperty("nominas_prefix_propietario");
    private final String AURL_PROPIETARIO = ConfigUtils.getProperty("nominas_aurl_propietario");

    /**
     * Private, so instances come only from getInstance.
     */
    private SharepointService() {
        super();
    }

    /**
     * Lazy creation with no locking: the first call builds the instance, and every later call
     * returns that same object until reset.
     */
    public static SharepointServiceI getInstance() {

        if (instance == null) {
            instance = new SharepointService();
        }
        return instance;
    }

    /**
     * Only drops the singleton reference. Objects already handed out keep working, and the static
     * paging and category maps are not cleared.
     */
    public static void reset() {

        instance = null;
    }

    /**
     * Requests an application token with a form-encoded POST that carries the configured grant
     * type, client id, client secret and resource. The client id and resource are formatted with
     * TENANT. The worker stores access_token and token_type, but the method returns only
     * access_token. It returns null on a non-200 reply, a body that is not a JSON object, or any
     * exception. News, picture and version requests call this once per request.
     */
    private String getClientToken() {

        final Map<String, String> result = new HashMap<String, String>();

        Thread tarea = new Thread(
                () -> {
                    DataOutputStream dataOutputStream = null;
                    try {

                        String urlServer = IntegrationUtils.format(URL_GET_TOKEN, TENANT);

                        URL url = new URL(urlServer);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("grant_type", GRANT_TYPE);
                        params.put("client_id", IntegrationUtils.format(CLIENT_ID, TENANT));
                        params.put("client_secret", CLIENT_SECRET);
                        params.put("resource", IntegrationUtils.format(RESOURCE, TENANT));

                        // The parameter map is serialised by IntegrationUtils.getParamsString and
                        // written as raw bytes. The stream is flushed and closed before
                        // getResponseCode reads the reply.
                        dataOutputStream = new DataOutputStream(connection.getOutputStream());
                        dataOutputStream.writeBytes(IntegrationUtils.getParamsString(params));

                        dataOutputStream.flush();
                        dataOutputStream.close();

                        // Any status other than 200 leaves the map empty. The method then returns
                        // null without logging anything.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                            JsonParser parser = new JsonParser();
                            JsonElement responseElement = parser.parse(reader);

                            if (responseElement.isJsonObject()) {
                                JsonObject jsontoken = (JsonObject) responseElement;
                                // A reply object that lacks access_token or token_type throws
                                // here. The exception is printed and the method returns null.
                                String access_token = jsontoken.get("access_token").getAsString();
                                String token_type = jsontoken.get("token_type").getAsString();

                                result.put("access_token", access_token);
                                result.put("token_type", token_type);
                            }

                        }

                        connection.disconnect();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

        tarea.start();

        // The caller polls isAlive until the worker has finished and reads the result map only
        // afterwards. This keeps the read from overlapping with the worker's write.
        while (tarea.isAlive()) {
            // esperando a que termine
        }

        return result.get("access_token");

    }

    /**
     * Requests a user token with the grant type configured under grant_type_password. The form
     * body carries the login client id and the caller's scope, user name and password. It returns
     * the access_token field, or null on a non-200 reply, a non-object body, a missing field or
     * any exception, which is printed.
     */
    @Override
    public String getUserTokenV2(String usuario, String password, String scope) {

        final Map<String, String> result = new HashMap<String, String>();

        Thread tarea = new Thread(
                () -> {
                    DataOutputStream dataOutputStream = null;
                    try {

                        String urlServer = IntegrationUtils.format(URL_GET_TOKEN2, TENANT);

                        URL url = new URL(urlServer);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        // Unlike getClientToken, this request sets the form-urlencoded content
                        // type explicitly.
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("grant_type", GRANT_TYPE_PASSWORD);
                        params.put("client_id", LOGIN_CLIENT_ID);
                        params.put("scope", scope);
                        params.put("username", usuario);
                        params.put("password", password);

                        dataOutputStream = new DataOutputStream(connection.getOutputStream());
                        dataOutputStream.writeBytes(IntegrationUtils.getParamsString(params));

                        dataOutputStream.flush();
                        dataOutputStream.close();

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                            JsonParser parser = new JsonParser();
                            JsonElement responseElement = parser.parse(reader);

                            if (responseElement.isJsonObject()) {
                                JsonObject jsontoken = (JsonObject) responseElement;
                                String access_token = jsontoken.get("access_token").getAsString();

                                result.put("access_token", access_token);
                            }

                        }

                        connection.disconnect();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

        tarea.start();

        while (tarea.isAlive()) {
            // esperando a que termine
        }

        return result.get("access_token");
    }

    /**
     * Resetea la información de búsqueda..
     */
    @Override
    public void resetSearchContext() {

        // After clearing, a getNews call for any page other than 0 finds no entry for the previous
        // page. Its worker then throws and getNews returns null, so page 0 has to be requested
        // again to restart the chain.
        pageSearchMap.clear();
    }

    /**
     * Devuelve una cadena con el filtro correspondiente..
     */
    private String getFilterString(NewsFilterDto filter) {

        final StringBuilder result = new StringBuilder("");

        if (filter != null && filter.getText() != null && !filter.getText().isEmpty()) {

            // filtrar por palabra..
            result.append("+and+(");
            result.append("substringof('");
            result.append(filter.getText());
            result.append("',Title)");
            result.append(")");
        }

        if (filter != null && filter.getCategoryLabel() != null && !filter.getCategoryLabel().isEmpty()) {

            // categoria..
            String[] categories = filter.getCategoryLabel().split(",");

            result.append("+and+(");
            for (String category : categories) {
                result.append("+and+");
                result.append("(");
                result.append("substringof('");
                result.append(category);
                result.append("',NewsCategory/Label)");
                result.append(")");
            }
            result.append(")");
        }
        return result.toString();
    }

    @Override
    public NewsCategoryDto getCategoryByGuid() {
        // Looks up a null guid. The builders key every category by its guid, so this fills the
        // active map through getAllCategories and then normally returns null.
        return getCategoryByGuid(null);
    }

    /**
     * Chooses the category set by the app prefix. NEWS_NATIONAL, compared ignoring case, selects
     * the national builder, and any other prefix, null included, selects the international one.
     * Both builders return the shared listado, so callers get the same list object each time. That
     * list is refilled in place when the prefix changes.
     */
    @Override
    public List<NewsCategoryDto> getAllCategories() {

        String prefijo = OneCorporativeApp.getPrefijo();

        if (OneCorporativeApp.NEWS_NATIONAL.equalsIgnoreCase(prefijo)) {
            listado= getNationalCategories();
        } else {
            listado=getInternationalCategories();
        }

        return listado;
    }


    /**
     * Fills the four international categories only while categoriesMap is empty. On that path it
     * also clears listado and the national map, which is what rebuilds the list after a prefix
     * switch. When the map is already filled, the current listado is returned unchanged.
     */
    private List<NewsCategoryDto> getInternationalCategories() {

        if (categoriesMap.size() == 0) {
            listado.clear();
            nationalCategoriesMap.clear();

            // Each category is built from a label, a guid and an integer, added to listado and
            // stored in the map under its guid.
            NewsCategoryDto category = new NewsCategoryDto("Food Industry News",
                    "1ae765b5-c24b-494c-a68d-de15a1aa77ba",9);
            listado.add(category);
            categoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Internal Communications",
                    "eb6198fe-e4ba-4f33-9663-77ae4714a648",14);
            listado.add(category);
            categoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("ONE",
                    "c28715db-9738-4854-a5e3-9733ec8a7fd1",43);
            listado.add(category);
            categoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Our Clients",
                    "40d9bdcf-1748-4697-90f6-352e128d6574",4);
            listado.add(category);
            categoriesMap.put(category.getGuid(), category);
        }

        return listado;
    }

    /**
     * Uses the same pattern as the international builder for twelve national categories, clearing
     * listado and the international map first. The ONE entry repeats the international guid and
     * number, so that guid resolves under either prefix.
     */
    private List<NewsCategoryDto> getNationalCategories() {


        if (nationalCategoriesMap.size() == 0) {

            listado.clear();
            categoriesMap.clear();

            NewsCategoryDto category = new NewsCategoryDto("Ciberseguridad",
                    "68324850-fc90-466e-bfb7-12777ec17e6f",0);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Comunicación interna",
                    "4a180149-68ae-43da-b29a-9cc882423c0d",5);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Comunicaciones internas",
                    "d3302a50-0b3f-40b1-afa0-56b5b603b736",0);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Fundación Grupo Siro",
                    "48f70a16-5333-4ce4-8021-b6130232bfb6",0);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Gestión del talento",
                    "82d8449e-76ba-4c25-8878-f51fcc81ac92",0);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Industria de la alimentación",
                    "302b9226-1dc7-432c-9ad0-5aba7c8e68ab",0);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Informe de escucha activa",
                    "4f63757c-c2aa-415a-8a4a-3af73d329bf7",0);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Mercadona",
                    "f9a21201-262f-4225-8031-4994053f3d75",0);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Noticia",
                    "4cb0a8a8-53b8-4943-bf10-fae1d9ce8818",1);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Nuevos productos",
                    "5c1639c3-4dc6-42af-8742-6888e5c436e2",0);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("ONE",
                    "c28715db-9738-4854-a5e3-9733ec8a7fd1",43);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);

            category = new NewsCategoryDto("Modelo de operaciones",
                    "10f6905a-5d7f-4d6d-b3af-3c70ae18498c",0);
            listado.add(category);
            nationalCategoriesMap.put(category.getGuid(), category);
        }

        return listado;
    }

    /**
     * Picks the map for the current prefix with the same test that getAllCategories uses. On a
     * miss it calls getAllCategories, which fills that map only when it is empty, and then looks
     * again. A guid missing from an already filled map therefore still returns null.
     */
    @Override
    public NewsCategoryDto getCategoryByGuid(String guid) {
        // National categories are kept in their own map, as getAllCategories fills them.
        Map<String, NewsCategoryDto> categories = OneCorporativeApp.NEWS_NATIONAL.equalsIgnoreCase(OneCorporativeApp.getPrefijo()) ? nationalCategoriesMap : categoriesMap;

        if (categories.get(guid) == null) {
            getAllCategories();
        }

        return categories.get(guid);
    }

    /*
     * Método que recupera las noticias de sharepoint
     */
    @Override
    public List<NewDto> getNews(int page, int pageSize) {

        // Fetches one page of up to pageSize news items. The worker derives the paging token from
        // pageSearchMap, posts a JSON body with DatesInUtc and a ViewXml built from the session
        // filter, and then stores the token for the following page from the last item received. It
        // returns null on any failure, including a null session filter or a missing entry for the
        // previous page.
        final Map<String, List<NewDto>> result = new HashMap<>();
        Thread tarea = new Thread(
                () -> {
                    HttpURLConnection connection = null;
                    try {
                        String pagingInfo = null;
                        SearchNavigationDto searchNavigationDto = pageSearchMap.get(page);
                        // Page 0 starts a new chain. An existing entry is reused, but the whole
                        // map is cleared first. Its previous and actual tokens are then reset to
                        // null and the entry is stored again, so no PagingInfo is sent for this
                        // page.
                        if (page == 0) {
                            if (searchNavigationDto == null) {
                                searchNavigationDto = new SearchNavigationDto();

                            } else {
                                pageSearchMap.clear();
                            }
                            searchNavigationDto.setPrevious(null);
                            searchNavigationDto.setActual(null);
                            pageSearchMap.put(page, searchNavigationDto);
                        } else {
                            // Example for page 2: the entry for page 1 must already exist. Page 2
                            // takes previous = page 1's actual and actual = page 1's next, and
                            // that actual is sent as PagingInfo. Page 1's next is set only when
                            // page 1's own reply held at least one item.
                            if (searchNavigationDto == null) {
                                searchNavigationDto = new SearchNavigationDto();
                                pageSearchMap.put(page, searchNavigationDto);
                            }

                            SearchNavigationDto previousSearchNavigation = pageSearchMap.get(page - 1);
                            searchNavigationDto.setPrevious(previousSearchNavigation.getActual());
                            searchNavigationDto.setActual(previousSearchNavigation.getNext());
                            pagingInfo = searchNavigationDto.getActual();
                        }

                        // POST to URL_BASE + URL_LIST_NEWS, asking for verbose OData JSON and
                        // authenticating with a freshly requested client token.
                        URL url = new URL(this.URL_BASE + this.URL_LIST_NEWS);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Accept", "application/json;odata=verbose");
                        connection.setRequestProperty("Authorization", IntegrationUtils.format("Bearer {0}", getClientToken()));
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setDoOutput(true);

                        connection.connect();
                        BufferedInputStream is;
                        BufferedReader reader;
                        JsonParser parser;
                        JsonElement responseElement;
                        JsonObject jsonList;
                        JsonArray jsonNews;

                        JSONObject jsonQuery = new JSONObject();
                        JSONObject jsonBody = new JSONObject();

                        jsonBody.put("DatesInUtc", true);
                        JSONObject jsonPagingInfo = new JSONObject();
                        // The filter is read from the session under FILTER_NEWS. Its text,
                        // category label, language and date order all shape the view XML below. A
                        // null filter makes the worker throw, so the method returns null.
                        NewsFilterDto filter = (NewsFilterDto) OneCorporativeApp.getSession().get(OneCorporativeApp.FILTER_NEWS);

                        // The token travels as ListItemCollectionPosition.PagingInfo and is left
                        // out for page 0.
                        if (pagingInfo != null) {

                            jsonPagingInfo.put("PagingInfo", pagingInfo);
                            jsonBody.put("ListItemCollectionPosition", jsonPagingInfo);
                        }

                        String viewXML = "";

                        if (OneCorporativeApp.NEWS_NATIONAL.equalsIgnoreCase(OneCorporativeApp.getPrefijo())) {
                            //es la consulta para noticias nacionales, NO FILTRAR por IdiomaNoticia.
                            viewXML=ConfigUtils.getProperty("data.ViewXml.MobilePublished");

                        } else {
                            //props data WHERE MobilePublished is true AND IdiomaNoticia eq the current one.
                            viewXML="<And>"+ConfigUtils.getProperty("data.ViewXml.MobilePublished")+ IntegrationUtils.format(ConfigUtils.getProperty("data.ViewXml.Language"), filter.getLanguage())+"</And>";
                        }

                        // Example: text "a&b" is encoded as "a&amp;b" and fills the title,
                        // entradilla and cuerpo templates, here T, E and C. The result is
                        // <Or>T<Or>EC</Or></Or>, so a match in any one of the three fields is
                        // enough.
                        String filterText = "";
                        if (filter.getText() != null && !filter.getText().isEmpty()) {
                            // The text is escaped so that it stays a value inside the CAML.
                            String searchText = TextUtils.htmlEncode(filter.getText());
                            filterText=IntegrationUtils.format("<Or>{0}<Or>{1}{2}</Or></Or>",ConfigUtils.getProperty("data.ViewXml.title",searchText),ConfigUtils.getProperty("data.ViewXml.entradilla",searchText),ConfigUtils.getProperty("data.ViewXml.cuerpo",searchText));
                        }

                        // When a category label is set, the condition built so far becomes
                        // <And>condition category</And>. The category template is filled with the
                        // whole label string and passed through replaceOrigin.
                        if (filter.getCategoryLabel() != null && !filter.getCategoryLabel().isEmpty()) {
                            viewXML=IntegrationUtils.format("<And>{0}{1}</And>",viewXML,OneCorporativeApp.replaceOrigin(ConfigUtils.getProperty("data.ViewXml.category",filter.getCategoryLabel())));
                        }

                        // el filtro de texto se combina con el resto de condiciones
                        String whereXML = !filterText.isEmpty() ? IntegrationUtils.format("<And>{0}{1}</And>", viewXML, filterText) : viewXML;

                        // Only a date order equal to NewsFilterDto.ORDER_ASC yields "TRUE". Any
                        // other value, null included, yields "FALSE".
                        String ascending = NewsFilterDto.ORDER_ASC.equals(filter.getDatePublicationOrder()) ? "TRUE" : "FALSE";

                        // The final view comes from the data.ViewXml template with three arguments
                        // in this order: page size, where clause and ascending flag. It replaces
                        // viewXML and is sent as query.ViewXml.
                        viewXML=OneCorporativeApp.replaceOrigin(ConfigUtils.getProperty("data.ViewXml", pageSize, whereXML, ascending));

                        jsonBody.put("ViewXml", viewXML);
                        jsonQuery.put("query", jsonBody);

                        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                        wr.write(jsonQuery.toString());
                        wr.close();

                        Log.d("SPS_GET_NEWS_2", "url : " + connection.toString());
                        Log.d("SPS_GET_NEWS_2", "query : " + jsonQuery.toString());

                        // Expected reply shape is d.results, and each array element becomes a
                        // NewDto in the order received. A non-200 reply stores nothing, so the
                        // method returns null.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = new BufferedInputStream(connection.getInputStream());
                            reader = new BufferedReader(new InputStreamReader(is));

                            parser = new JsonParser();
                            responseElement = parser.parse(reader);

                            List<NewDto> results = new ArrayList<>();
                            jsonList = (JsonObject) responseElement;
                            jsonList = (JsonObject) jsonList.get("d");
                            jsonNews = (JsonArray) jsonList.get("results");
                            NewDto last = null;
                            for (JsonElement jsonElement : jsonNews) {
                                last = new NewDto((JsonObject) jsonElement);
                                results.add(last);
                            }

                            // The next-page token is built from the last item. Its publication
                            // date, formatted by IntegrationUtils.formatDateInput, and its id fill
                            // the data.PagingInfo template. An empty page leaves next untouched,
                            // so a reused entry keeps the token from an earlier fetch.
                            if (last != null) {
                                last = results.get(results.size() - 1);
                                String datePaging =ConfigUtils.getProperty("data.PagingInfo", IntegrationUtils.formatDateInput(last.getFechaPublicacion()),last.getId());
                                searchNavigationDto.setNext(datePaging);
                            }

                            result.put("news", results);
                        }
                        connection.disconnect();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        );
        tarea.start();

        while (tarea.isAlive()) {
            // esperando a que termine
        }

        return result.get("news");

    }
    /*
     * Método para recuperar la imagen vinculada a una noticia
     */
    @Override
    public String getFieldsValuesHtml(NewDto newDto) {

        // Requests the field values of one news item by id and sets the item's picture from the
        // C_x005f_Picture field. It returns newDto.getPicture(), which keeps its earlier value
        // when the request fails, because every exception here is swallowed.
        Thread tarea = new Thread(
                () -> {
                    HttpURLConnection connection = null;
                    try {
                        String urlImage = IntegrationUtils.format(this.URL_BASE + this.URL_FIELDS_NEW, newDto.getId());

                        URL url = new URL(urlImage);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Accept", "application/json;odata=verbose");
                        connection.setRequestProperty("Authorization", IntegrationUtils.format("Bearer {0}", getClientToken()));

                        BufferedInputStream is;
                        BufferedReader reader;
                        JsonParser parser;
                        JsonElement responseElement;
                        JsonObject jsonObj;

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = new BufferedInputStream(connection.getInputStream());
                            reader = new BufferedReader(new InputStreamReader(is));

                            parser = new JsonParser();
                            responseElement = parser.parse(reader);

                            jsonObj = (JsonObject) responseElement;
                            jsonObj = (JsonObject) jsonObj.get("d");
                            // Example: <img alt="x" src="/sites/a/b.jpg" /> is split on src=" and
                            // the part after it is kept. That part is then cut at the next quote,
                            // giving /sites/a/b.jpg. A value with no src attribute makes index [1]
                            // throw, and the picture stays unchanged.
                            String src = jsonObj.get("C_x005f_Picture").getAsString().split("src=\\\"")[1].split("\\\"")[0];
                            newDto.setPicture(src);
                        }
                        connection.disconnect();

                    } catch (Exception e) {
                    }
                }
        );
        tarea.start();

        while (tarea.isAlive()) {
            //esperando a que termine
        }
        return newDto.getPicture();
    }


    /**
     * Resolves the payroll owner id for the session user. The user's mail fills
     * URL_PREFIX_PROPIETARIO, the text is re-encoded and placed into URL_BASE_NOMINAS +
     * AURL_PROPIETARIO, and the Id field of the GET reply is returned. It returns null on a
     * non-200 reply or any exception, which is logged.
     */
    @Override
    public String getIdPropietarioNominas() {

        final Map<String, String> result = new HashMap<String, String>();

        Thread tarea = new Thread(
                () -> {
                    try {

                        OneUserDto user = (OneUserDto) OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_USER);
                        String objetoNominasFormat = IntegrationUtils.format(URL_PREFIX_PROPIETARIO, user.getMail());
                        // Encoding trace for a b/c's. Decoding leaves it unchanged, and encoding
                        // gives a+b%2Fc%27s. Restoring slashes gives a+b/c%27s, and plus becomes
                        // %20, giving a%20b/c%27s. Any %25 turns back into a bare percent. Finally
                        // each %27 is doubled, giving a%20b/c%27%27s, so the apostrophe appears
                        // twice as OData string literals require.
                        objetoNominasFormat = URLDecoder.decode(objetoNominasFormat, "UTF-8");
                        objetoNominasFormat = URLEncoder.encode(objetoNominasFormat, "UTF-8");
                        objetoNominasFormat = objetoNominasFormat.replaceAll("%2F", "/");
                        objetoNominasFormat = objetoNominasFormat.replaceAll("\\+", "%20");
                        objetoNominasFormat = objetoNominasFormat.replaceAll("%25", "%");
                        objetoNominasFormat = objetoNominasFormat.replaceAll("%27", "%27%27");

                        String urlServer = IntegrationUtils.format(this.URL_BASE_NOMINAS + this.AURL_PROPIETARIO, objetoNominasFormat);

                        URL url = new URL(urlServer);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Accept", "application/json");
                        // Payroll requests authenticate with the user token kept in the session
                        // under SESSION_USER_TOKEN_SP instead of calling getClientToken.
                        connection.setRequestProperty("Authorization", IntegrationUtils.format("Bearer {0}", OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_USER_TOKEN_SP)));

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                            JsonParser parser = new JsonParser();
                            JsonElement responseElement = parser.parse(reader);

                            JsonObject jsonUser = (JsonObject) responseElement;
                            String id = jsonUser.get("Id").getAsString();

                            result.put("Id", id);
                        }

                        connection.disconnect();

                    } catch (Exception e) {
                        Log.e("--->", "Exception es: " + e.getMessage(), e);
                    }
                });

        tarea.start();

        while (tarea.isAlive()) {
            // esperando a que termine
        }

        return result.get("Id");

    }

    /**
     * Lists the payroll lists from the nominas_listas endpoint, keeps those whose type is exactly
     * four digits, and returns them with the highest numeric type first. The local URL_BASE reads
     * url_base_nominas directly and hides the field of the same name. The method returns an empty
     * list when the request fails.
     */
    @Override
    public List<CodeValueDto> getListasDeNominas(Resources resources) {
        String URL_BASE = ConfigUtils.getProperty("url_base_nominas");
        String URL_LISTAS = ConfigUtils.getProperty("nominas_listas");

        List<CodeValueDto> result = new ArrayList<>();

        Thread tarea = new Thread(
                () -> {
                    try {
                        String urlServer = URL_BASE + URL_LISTAS;

                        URL url = new URL(urlServer);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Accept", "application/json;odata=verbose");
                        connection.setRequestProperty("Authorization", IntegrationUtils.format("Bearer {0}", OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_USER_TOKEN_SP)));

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                            JsonParser parser = new JsonParser();
                            JsonElement responseElement = parser.parse(reader);

                            JsonObject jsonObj = (JsonObject) responseElement;
                            jsonObj = (JsonObject) jsonObj.get("d");
                            JsonArray jsonLists = (JsonArray) jsonObj.get("results");


                                //Filtro para obtener solo las listas cuyo tipo son cuatro dígitos.
                                Pattern patternFilter = Pattern.compile("^[0-9]{4}$");

                            // Each element becomes a CodeValueDto built with the given resources.
                            // A type such as "4096" is kept, while "12345" or "abc" is dropped by
                            // the four-digit pattern.
                            for (JsonElement jsonElement : jsonLists) {
                                CodeValueDto list = new CodeValueDto((JsonObject) jsonElement, resources);

                                if (patternFilter.matcher(list.getType()).matches()) {
                                    result.add(list);
                                }
                            }
                        }

                        connection.disconnect();

                    } catch (Exception ignore) {
                    }
                }
        );

        tarea.start();

        while (tarea.isAlive()) {
            // esperando a que termine
        }

        // Descending numeric order: for types "1000" and "2000" the comparator returns
        // next.compareTo(current), so "2000" comes first. The fallback of 1 only applies to
        // unparseable types, and after the four-digit filter every type parses as an Integer.
        Collections.sort(result, new Comparator<CodeValueDto>() {
            @Override
            public int compare(CodeValueDto arg0, CodeValueDto arg1) {
                try {
                    Integer current = Integer.valueOf(arg0.getType());
                    Integer next = Integer.valueOf(arg1.getType());
                    return next.compareTo(current);

                } catch (Exception ex) {
                    return 1;
                }
            }
        });

        return result;
    }

    /**
     * Lists the payroll files of the list whose code is codeValueDto.getCode(), with the query
     * string built by formatting nominas.params with idPropietario. Each NominaDto also receives
     * the list's type, and only entries with a resolved month are returned, ordered by month. The
     * method returns an empty list when the request fails, and the error is logged.
     */
    @Override
    public List<NominaDto> getBibliotecaDeNominas(final CodeValueDto codeValueDto, String idPropietario, Resources resources) {
        
        String URL_BASE = ConfigUtils.getProperty("url_base_nominas");
        String URL_LISTAS = ConfigUtils.getProperty("nominas_listas");
        String URL_FILES = ConfigUtils.getProperty("nominas_files");

        List<NominaDto> result = new ArrayList<>();

        Thread tarea = new Thread(
                () -> {
                    try {
                        String urlServer = URL_BASE + URL_LISTAS +URL_FILES;
                        // Every occurrence of the literal {guid_nominas} placeholder in the
                        // combined URL is replaced by the list code.
                        urlServer = urlServer.replaceAll("\\{guid_nominas\\}", codeValueDto.getCode());

                        String parameters = IntegrationUtils.format(ConfigUtils.getProperty("nominas.params"), idPropietario);

                        URL url = new URL(urlServer + "?" + parameters);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Accept", "application/json;odata=verbose");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Authorization", IntegrationUtils.format("Bearer {0}",OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_USER_TOKEN_SP)));

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                            JsonParser parser = new JsonParser();
                            JsonElement responseElement = parser.parse(reader);

                            JsonObject jsonObj = (JsonObject) responseElement;
                            jsonObj = (JsonObject) jsonObj.get("d");
                            JsonArray jsonFiles = (JsonArray) jsonObj.get("results");

                            for (JsonElement jsonElement : jsonFiles) {
                                NominaDto nomina = new NominaDto((JsonObject) jsonElement, codeValueDto.getType(), resources);
                                // Files whose month could not be resolved are left out of the
                                // result.
                                if (nomina.getMes() != null) {
                                    result.add(nomina);
                                }
                            }
                        }
                        connection.disconnect();

                    } catch (Exception ex) {
                        Log.e("--->", "Exception es: " + ex.getMessage(), ex);
                    }
                });

        tarea.start();

        while (tarea.isAlive()) {
            // esperando a que termine
        }

        Collections.sort(result, (nomina1, nomina2) -> {
            
            int result1 = 0;

            // A null entry or month on the left returns 1, and on the right returns -1, which
            // places such entries after every dated one.
            if (nomina1 == null || nomina1.getNumMes() == null) {
                result1 = 1;
            } else if (nomina2 == null || nomina2.getNumMes() == null) {
                result1 = -1;
            } else {
                if (nomina1.getNumMes().equals(nomina2.getNumMes())) {
                    // Se fuerza a que el archivo de paga extra "PE" quede el primero en la lista.
                    if (nomina1.getName() == null) {
                        result1 = 1;
                    } else if (nomina2.getName() == null) {
                        result1 = -1;
                    } else {
                        // Example within one month: nomina1 "x-PE.pdf" and nomina2 "x.pdf" give
                        // Boolean.compare(false, true) = -1, so the PE file sorts first. Only the
                        // part of the name before the last dot is tested for the "-PE" suffix.
                        result1 = Boolean.compare(nomina2.getName().substring(0, nomina2.getName().lastIndexOf(".")).endsWith("-PE"),
                                nomina1.getName().substring(0, nomina1.getName().lastIndexOf(".")).endsWith("-PE"));
                    }
                } else {
                    // Se ordena de menor a mayor mes.
                    result1 = nomina1.getNumMes().compareTo(nomina2.getNumMes());
                }
            }
            return result1;
        });
        
        return result;
    }
    /*
     * Método para recuperar la imagen vinculada a una noticia
     */
    private Drawable getFileImage(String nombreFichero) {


        // Downloads a news picture. The encoded path fills URL_BASE_IMAGES + URL_GET_IMAGES, the
        // request carries a freshly requested client token, and the body is decoded with
        // Drawable.createFromStream. It returns null on a non-200 reply or an exception, which is
        // logged.
        final Map<String, Drawable> result = new HashMap<String, Drawable>();
        Thread tarea = new Thread(
                () -> {
                    try {

                        String urlServer = IntegrationUtils.format(this.URL_BASE_IMAGES + URL_GET_IMAGES, nombreFichero);

                        URL url = new URL(urlServer);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Authorization", IntegrationUtils.format("Bearer {0}", getClientToken()));

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = new BufferedInputStream(connection.getInputStream());

                            Drawable d = Drawable.createFromStream(is, nombreFichero);
                            result.put("drawable", d);
                        }

                        connection.disconnect();

                    } catch (Exception e) {
                        Log.e("ERROR", "Error al obtener la imagen de la noticia", e);
                    }
                });

        tarea.start();

        while (tarea.isAlive()) {
            //esperando a que termine
        }


        return result.get("drawable");
    }

    /*
     * Método para guardar el archivo de la nómina seleccionada en el dispositivo
     */

    @Override
    public File saveFileNomina(NominaDto nominaDto) {


        // Downloads the payroll file at nominaDto.getUrl() with the user token and writes it under
        // ConfigUtils.getInternalStorage() using the entry's name. It returns the written file, or
        // null when the reply is not 200, the name resolves outside that folder, or any step
        // throws.
        final Map<String, File> result = new HashMap<String, File>();
        Thread tarea = new Thread(
                () -> {
                    try {
                        String objetoNominasFormat = nominaDto.getUrl();

                        // Same re-encoding as in getIdPropietarioNominas. The encoded
                        // server-relative URL then fills URL_BASE_NOMINAS + URL_GET_IMAGES.
                        objetoNominasFormat = URLDecoder.decode(objetoNominasFormat, "UTF-8");
                        objetoNominasFormat = URLEncoder.encode(objetoNominasFormat, "UTF-8");
                        objetoNominasFormat = objetoNominasFormat.replaceAll("%2F", "/");
                        objetoNominasFormat = objetoNominasFormat.replaceAll("\\+", "%20");
                        objetoNominasFormat = objetoNominasFormat.replaceAll("%25", "%");
                        objetoNominasFormat = objetoNominasFormat.replaceAll("%27", "%27%27");

                        String urlServer = IntegrationUtils.format(this.URL_BASE_NOMINAS + URL_GET_IMAGES, objetoNominasFormat);

                        URL url = new URL(urlServer);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Authorization", IntegrationUtils.format("Bearer {0}", OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_USER_TOKEN_SP)));

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            File outputFile = new File(ConfigUtils.getInternalStorage() + "/" + nominaDto.getName());
                            // A name such as ../x.pdf canonicalizes to a file whose parent lies
                            // above the storage folder, so isInsideFolder returns false. The
                            // IOException thrown here is caught and logged, and no file is
                            // returned.
                            if (!isInsideFolder(new File(ConfigUtils.getInternalStorage() + "/"), outputFile)) {
                                connection.disconnect();
                                throw new IOException("Nombre de fichero no válido: " + nominaDto.getName());
                            }

                            // try-with-resources closes both streams even if copying fails. The
                            // file is put in the result only after the copy has completed.
                            try (InputStream in = connection.getInputStream();
                                 FileOutputStream out = new FileOutputStream(outputFile)) {
                                copyFile(in, out);
                                out.flush();
                            }

                            result.put("file", outputFile);
                        }

                        connection.disconnect();

                    } catch (Exception e) {
                        Log.e("ERROR", "Error al obtener la imagen de la noticia", e);
                    }
                });

        tarea.start();

        while (tarea.isAlive()) {
            //esperando a que termine
        }


        return result.get("file");
    }

    /**
     * Walks upward from the canonical parent of the file and succeeds on reaching the canonical
     * folder. Example: folder /data/f and file /data/f/sub/a.pdf visit /data/f/sub and then
     * /data/f, which matches. The file /data/f itself starts at /data and climbs to the root
     * without a match. Canonical paths resolve "." and ".." before the comparison.
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        File base = folder.getCanonicalFile();
        File parent = file.getCanonicalFile().getParentFile();
        while (parent != null) {
            if (parent.equals(base)) {
                return true;
            }
            parent = parent.getParentFile();
        }
        return false;
    }

    /**
     * Copies until read returns -1, writing only the count actually read from each chunk, so a
     * short final read writes no leftover buffer bytes. Neither stream is closed here; the
     * caller's try block closes them.
     */
    private void copyFile(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[8];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Writes a drawable into the app's private files on a separate thread, without waiting for it.
     * The drawable must be a BitmapDrawable; a null drawable or any other type makes the cast
     * throw, which is logged as a warning. Bitmaps with alpha are stored as PNG and all others as
     * JPEG, both with quality 75.
     */
    private void guardarImagen(final String keyCache, final Drawable drawable) {
        new Thread(() -> {
            FileOutputStream salida = null;
            try {
                // Slashes and backslashes become underscores, so a key such as a/b\c is stored as
                // the single file name a_b_c.
                String filename = keyCache.replaceAll("[\\\\/]", "_");
                salida = ConfigUtils.getContext().openFileOutput(filename, Context.MODE_PRIVATE);

                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                if (bitmap.hasAlpha()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 75, salida);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, salida);
                }
            } catch (Exception e) {
                Log.w("--->", "Error al guardar la imagen de la noticia en la caché", e);
            } finally {
                // The stream is closed in finally so that a failed compress does not leave the
                // file open. A failure to close is only logged.
                if (salida != null) {
                    try {
                        salida.close();
                    } catch (IOException e) {
                        Log.w("--->", "Error al cerrar el fichero de salida de la caché", e);
                    }
                }
            }
        }).start();
    }

    private InputStream leerImagen(final String keyCache) {
        final File file = new File(ConfigUtils.getInternalStorage(), keyCache.replaceAll("[\\\\/]", "_"));
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.d("ERROR", "Error al leer la imagen de la caché", e);
            }
        }
        return null;
    }

    /**
     * Checks for a cache file in internal storage, using the same slash-to-underscore mapping as
     * guardarImagen.
     */
    private boolean hasImagen(final String keyCache) {
        final File file = new File(ConfigUtils.getInternalStorage(), keyCache.replaceAll("[\\\\/]", "_"));
        return file.exists();
    }

    /**
     * Absolute path of the cache file for the key, whether or not that file exists.
     */
    private String getImagenPath(final String keyCache) {
        final File file = new File(ConfigUtils.getInternalStorage(), keyCache.replaceAll("[\\\\/]", "_"));
        return file.getAbsolutePath();
    }

    /**
     * Fetches an image from URL_GET_PHOTO using the caller's token and decodes it under the name
     * imagen.jpg. Every exception is swallowed, so any failure returns null.
     */
    @Override
    public Drawable getPhoto(String token) {

        final Map<String, Drawable> result = new HashMap<String, Drawable>();

        Thread tarea = new Thread(
                () -> {
                    try {

                        // The template is formatted with no arguments.
                        String urlServer = IntegrationUtils.format(URL_GET_PHOTO);

                        URL url = new URL(urlServer);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Authorization", IntegrationUtils.format("Bearer {0}", token));

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = new BufferedInputStream(connection.getInputStream());

                            Drawable d = Drawable.createFromStream(is, "imagen.jpg");
                            result.put("drawable", d);
                        }

                        connection.disconnect();

                    } catch (Exception e) {
                    }
                });

        tarea.start();

        while (tarea.isAlive()) {
            //esperando a que termine
        }

        return result.get("drawable");
    }

    /**
     * Shows a news picture in an ImageView. When newDto.isShow() is true, the stored drawable, or
     * the loading placeholder if there is none, is set right away with no network work. Otherwise
     * an AsyncTask shows the placeholder, loads the drawable from the file cache or the server in
     * the background, and sets it on the view afterwards if one was obtained.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void bindImageIntoNews(final NewDto newDto, final ImageView imageView) {

        if (newDto.isShow()) {
            if (newDto.getDrawable() == null) {
                imageView.setImageResource(R.drawable.img_cargando);
            } else {
                imageView.setImageDrawable(newDto.getDrawable());
            }
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    if (newDto.getDrawable() == null) {
                        imageView.setImageResource(R.drawable.img_cargando);
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    Log.d("--->", "lanzado el hilo para recuperar la imagen.");
                    try {
                        // isShow is checked again on the background thread, so nothing is loaded
                        // if it became true after the task was started.
                        if (!newDto.isShow()) {
                            // Example: id 42 modified at 1500 ms gives the key 42_1500. A modified
                            // item therefore gets a new cache file instead of its old picture.
                            String cacheKey = newDto.getId() + "_" + newDto.getModified().getTime();

                            Drawable d = null;

                            if (hasImagen(cacheKey)) {
                                Log.d("--->", "Imagen recuperada de caché: " + getImagenPath(cacheKey));
                                d = Drawable.createFromPath(getImagenPath(cacheKey));
                                newDto.setDrawable(d);
                            } else {
                                // On a cache miss, the path comes from getFieldsValuesHtml and
                                // goes through the same re-encoding as the payroll URLs, except
                                // that %25 is not turned back into %. The downloaded drawable is
                                // stored on the item and written to the cache.
                                String picturePath = getFieldsValuesHtml(newDto);

                                picturePath = URLDecoder.decode(picturePath, "UTF-8");
                                picturePath = URLEncoder.encode(picturePath, "UTF-8");
                                picturePath = picturePath.replaceAll("%2F", "/");
                                picturePath = picturePath.replaceAll("\\+", "%20");
                                picturePath = picturePath.replaceAll("%27", "%27%27");
                                Log.d("--->", "Imagen recuperada de sharepoint: " + picturePath);
                                d = getFileImage(picturePath);
                                newDto.setDrawable(d);
                                guardarImagen(cacheKey, d);
                            }
                        }
                    } catch (Exception e) {
                        //Ignorando...
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {

                    // When no drawable was obtained, the view keeps the placeholder.
                    if (newDto.getDrawable() != null) {
                        imageView.setImageDrawable(newDto.getDrawable());
                    }
                }

            }.execute();
        }
    }

    /**
     * Posts a fixed CAML view selecting list items whose Aplicacion is ONE_SPIRIT and Sistema is
     * ANDROID, and returns the first item as a VersionDto. The view has no ordering, so the first
     * item is whichever one the reply lists first. It returns null on a non-200 reply, an empty
     * result array or any exception.
     */
    @Override
    public VersionDto getLastVersion() {

        final List<VersionDto> result = new ArrayList<VersionDto>();
        Thread tarea = new Thread(
                () -> {
                    HttpURLConnection connection = null;
                    try {


                        URL url = new URL(URL_GET_VERSIONS);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Accept", "application/json;odata=verbose");
                        connection.setRequestProperty("Authorization", IntegrationUtils.format("Bearer {0}", getClientToken()));
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setDoOutput(true);

                        connection.connect();
                        BufferedInputStream is;
                        BufferedReader reader;
                        JsonParser parser;
                        JsonElement responseElement;
                        JsonObject jsonList;
                        JsonArray jsonVersions;

                        JSONObject jsonQuery = new JSONObject();
                        JSONObject jsonBody = new JSONObject();

                        jsonBody.put("DatesInUtc", true);
                        JSONObject jsonPagingInfo = new JSONObject();

                        String viewXML="<View Scope='RecursiveAll'><Query><Where>"
                                +"<And><Eq><FieldRef Name='Aplicacion'/><Value Type='Text'>ONE_SPIRIT</Value></Eq><Eq><FieldRef Name='Sistema'/><Value Type='Text'>ANDROID</Value></Eq></And></Where></Query><ViewFields Properties='TRUE'>"
                                +"<FieldRef Name='Aplicacion'/><FieldRef Name='Sistema'/><FieldRef Name='VersionApp'/><FieldRef Name='Url'/><FieldRef Name='Comentarios'/></ViewFields></View>";
                        jsonBody.put("ViewXml", viewXML);
                        jsonQuery.put("query", jsonBody);

                        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                        wr.write(jsonQuery.toString());
                        wr.close();

                        Log.d("SPS_GET_VERSIONS", "url : " + connection.toString());
                        Log.d("SPS_GET_VERSIONS", "query : " + jsonQuery.toString());

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = new BufferedInputStream(connection.getInputStream());
                            reader = new BufferedReader(new InputStreamReader(is));

                            parser = new JsonParser();
                            responseElement = parser.parse(reader);

                            jsonList = (JsonObject) responseElement;
                            jsonList = (JsonObject) jsonList.get("d");
                            jsonVersions = (JsonArray) jsonList.get("results");

                            // Only element 0 of d.results is read. An empty array throws here,
                            // which leaves the list empty and makes the method return null.
                            result.add(new VersionDto((JsonObject) jsonVersions.get(0)));
                        }
                        connection.disconnect();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        );
        tarea.start();

        while (tarea.isAlive()) {
            // esperando a que termine
        }
        return result.isEmpty() ? null : result.get(0);

    }

    /**
     * Reads the value array from URL_GET_GROUP using the caller's token and collects each
     * element's id. Exceptions are swallowed, so a failure returns the ids added before it, or an
     * empty list if there were none.
     */
    @Override
    public List<String> getGroup(String token) {

        final List<String> result = new ArrayList<String>();

        Thread tarea = new Thread(
                () -> {
                    try {

                        String urlServer = IntegrationUtils.format(URL_GET_GROUP);
                        URL url = new URL(urlServer);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestProperty("Authorization", IntegrationUtils.format("Bearer {0}", token));

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                            JsonParser parser = new JsonParser();
                            JsonElement responseElement = parser.parse(reader);

                            JsonObject jsonGroups = (JsonObject) responseElement;
                            for(JsonElement value:jsonGroups.get("value").getAsJsonArray()){
                                String id=value.getAsJsonObject().get("id").getAsString();
                                result.add(id);
                            }

                        }

                        connection.disconnect();

                    } catch (Exception e) {
                    }
                });

        tarea.start();

        while (tarea.isAlive()) {
            // esperando a que termine
        }

        return result;

    }

}
