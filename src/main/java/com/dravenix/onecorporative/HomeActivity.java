/*
 * Shows the signed-in user's news feed, loaded one page at a time as the list scrolls, together
 * with a navigation drawer, a news filter popup and links to social media and other apps. onCreate
 * builds the views, seeds the paging counters and starts the first request. After that, the scroll
 * listener calls loadNextDataFromApi, whose AsyncTask asks SharepointService for the page held in
 * the page field and appends the result to the adapter. The filter lives in the app session under
 * FILTER_NEWS and is shared by the popup's listeners. Closing the popup resets the service's
 * search context and the filter page, then recreates the screen so the feed is fetched again from
 * its first page.
 */
package com.dravenix.onecorporative;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravenix.onecorporative.adapters.NewsRecyclerViewAdapter;
import com.dravenix.onecorporative.dto.NewDto;
import com.dravenix.onecorporative.dto.NewsCategoryDto;
import com.dravenix.onecorporative.dto.NewsFilterDto;
import com.dravenix.onecorporative.dto.OneUserDto;
import com.dravenix.onecorporative.inifinityscroll.InfiniteScrollListener;
import com.dravenix.onecorporative.integration.SharepointServiceI;
import com.dravenix.onecorporative.integration.impl.SharepointService;
import com.dravenix.onecorporative.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Sets both the number of rows asked for per request and the page size used by the last-page
     * test. It is read once, when the class loads, from rows_per_page, which must parse as an
     * integer or Integer.valueOf throws.
     */
    private static final int MAX_ITEMS_PER_REQUEST = Integer.valueOf(ConfigUtils.getProperty("rows_per_page"));

    /**
     * Estimate of how many news items exist. After each non-empty page it is set one above the
     * rows that the next page would cover. After an empty reply it drops by one, which ends
     * paging.
     */
    private long totalNews;

    /**
     * Label of the spinner's catch-all entry, read from resources in onCreate. The filter stores
     * it as an empty label.
     */
    public String OPTION_ALL = "";

    public RecyclerView recyclerView;

    /**
     * Index of the next page to request. Only a non-empty reply advances it, so a failed or empty
     * request leaves it unchanged. A recreated screen starts again at 0.
     */
    private int page;
    private LinearLayoutManager layoutManager;

    public ProgressBar progressBar;
    public Toolbar toolbar;
    public AlertDialog emptyFilterDialog;

    /**
     * True from onPreExecute to onPostExecute, both of which run on the UI thread. Scroll events
     * during a request therefore start no second request.
     */
    private Boolean isLoading = false;

    private String GAMIFICACION_ID = ConfigUtils.getProperty("gamificacion.id");

    /**
     * Group id whose members lose four drawer entries; see deshabilitarBotones.
     */
    private String SSPRGROUP_ID = ConfigUtils.getProperty("ssprgroup.id");

    private String URL_RETOS = ConfigUtils.getProperty("url_retos");
    private String TOKEN_PARAM = ConfigUtils.getProperty("token_param");

    Button sm_youtube;
    Button sm_twitter;
    Button sm_linkedin;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class finishes the previous non-popup screen and makes this one current before
        // anything below runs, including the early return.
        super.onCreate(savedInstanceState);

        // Without a token nothing is built or requested here: MainActivity takes the slot and
        // finishes this screen.
        if (MainActivity.token == null) {
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        // Set before any filter popup can be built, since the spinner and its listener compare
        // labels against it.
        OPTION_ALL = getResources().getString(R.string.all_categories);
        setContentView(R.layout.activity_home);
        initViews();
        // Seeding above one page keeps the first scroll check from treating page 0 as the last.
        // It comes before the first request, whose own total must not be overwritten.
        // With 10 rows per page it starts at 11.
        totalNews = MAX_ITEMS_PER_REQUEST + 1;
        initRecyclerView();


        // The toolbar must become the action bar before the drawer toggle is attached to it.
        setSupportActionBar(toolbar);
        // Built once here. loadNextDataFromApi shows it only when the very first page comes back
        // empty.
        createEmptyFilterResultDialog();

        // The returned instance is discarded; later code fetches it again through getInstance.
        SharepointService.getInstance();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is open or closed.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // When no user is in the session, the header keeps its layout defaults and no drawer
        // entries are removed.
        OneUserDto user = (OneUserDto) OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_USER);
        if (user != null) {
            TextView txtView = navigationView.getHeaderView(0).findViewById(R.id.nav_header_name);
            txtView.setText(user.getName());

            if (user.getImage() != null) {
                ImageView imgView = navigationView.getHeaderView(0).findViewById(R.id.nav_header_image);
                imgView.setImageDrawable(user.getImage());
            }


            // Members of the SSPRGROUP_ID group lose the entries removed in deshabilitarBotones.
            if (user.getGroup() != null && !user.getGroup().isEmpty()) {
                if (user.getGroup().contains(SSPRGROUP_ID)) {
                    deshabilitarBotones();
                }
            }
        }

    }

    /**
     * Removes four drawer entries by id. The matching branches in onNavigationItemSelected can
     * then no longer be reached from the menu.
     */
    private void deshabilitarBotones() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().removeItem(R.id.nav_gastos);
        navigationView.getMenu().removeItem(R.id.nav_amadeus);
        navigationView.getMenu().removeItem(R.id.nav_successfactors);
        navigationView.getMenu().removeItem(R.id.nav_skype);
    }

    /**
     * Must run after setContentView, or findViewById finds none of these views. The loading task
     * and the scroll listener rely on all three.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.newsListContainer);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * The dialog's only button adds no action, because an AlertDialog button dismisses its dialog
     * by itself.
     */
    private void createEmptyFilterResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.filter_error)
                .setTitle(R.string.filter_error_title);

        builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });

        emptyFilterDialog = builder.create();
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must be set before loadNextDataFromApi, whose background task casts it and
        // has each page appended to it.
        recyclerView.setAdapter(new NewsRecyclerViewAdapter(this));
        loadNextDataFromApi();
        // The scroll listener is attached after the first request starts. Its last-page test reads
        // page and totalNews, which that request updates.
        recyclerView.addOnScrollListener(createInfiniteScrollListener());
    }

    @NonNull
    private InfiniteScrollListener createInfiniteScrollListener() {
        return new InfiniteScrollListener(MAX_ITEMS_PER_REQUEST, layoutManager) {
            @Override
            public void onScrolledToEnd(int firstVisibleItemPosition) {
                // Worked through with 10 rows per page: at start page is 0 and totalNews 11, and
                // 10 >= 11 is false, so loading continues. After a full page, page is 1 and
                // totalNews 21, and 20 >= 21 is still false. After one empty reply, totalNews
                // drops to 20, and 20 >= 20 stops loading. If the first reply is empty, 10 >= 10
                // stops it at once.
                final boolean lastPage = ((page + 1) * MAX_ITEMS_PER_REQUEST) >= totalNews;
                if (!lastPage) {
                    // A scroll to the end during a running request is dropped, not queued.
                    if (!isLoading) {
                        loadNextDataFromApi();
                    }
                } else {
                    // Nothing more will be requested, so the progress bar is hidden.
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    @SuppressLint("StaticFieldLeak")
    private void loadNextDataFromApi() {
        // The request runs off the UI thread, while onPreExecute and onPostExecute run on the UI
        // thread around it. progressBar and isLoading are only changed in those two.
        new AsyncTask<Void, Void, Void>() {
            // Stays 1 unless the reply is empty. An exception in the request therefore does not
            // count as an empty result and shows no dialog.
            int newsFound = 1;

            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                isLoading = true;
            }

            protected Void doInBackground(Void... args) {
                try {
                    SharepointServiceI service = SharepointService.getInstance();
                    // The shared session filter is stamped with the page about to be requested,
                    // which keeps its page in step with this screen's counter.
                    NewsFilterDto filtro = getFiltro();
                    filtro.setPage(page);
                    List<NewDto> news = service.getNews(filtro.getPage(), MAX_ITEMS_PER_REQUEST);
                    // A null or empty reply leaves page as it is and lowers totalNews by one,
                    // which is exactly enough for the next last-page test to hold.
                    if (news == null || news.isEmpty()) {
                        totalNews--;
                        newsFound = 0;
                    } else {
                        NewsRecyclerViewAdapter adapter = (NewsRecyclerViewAdapter) recyclerView.getAdapter();
                        // The list may be drawn or scrolled meanwhile, so its data changes on the UI thread.
                        runOnUiThread(() -> adapter.addItems(news));
                        page++;
                        // page and totalNews change here, on the background thread, after the
                        // items are handed to the UI thread. With 10 rows, the first success gives
                        // page 1 and totalNews 10 * 2 + 1 = 21.
                        totalNews = MAX_ITEMS_PER_REQUEST * (page + 1) + 1;
                    }
                } catch (Exception e) {
                    // A failed request is only logged. page and totalNews stay as they were, so
                    // the next scroll to the end asks for the same page again.
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void noUse) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                // page is still 0 only if no reply has yet added items. The dialog therefore
                // appears only when the first page is empty; an empty later page just ends paging
                // without a message.
                if (page == 0 && newsFound == 0) {
                    emptyFilterDialog.show();
                }
            }
        }.execute();
    }

    /**
     * Creates the filter in the session on first use and returns that same stored object. Edits
     * made through it last across recreate until the session is cleared, as logout does.
     */
    private NewsFilterDto getFiltro() {
        if (OneCorporativeApp.getSession().get(OneCorporativeApp.FILTER_NEWS) == null) {
            OneCorporativeApp.getSession().put(OneCorporativeApp.FILTER_NEWS, new NewsFilterDto());
        }
        return (NewsFilterDto) OneCorporativeApp.getSession().get(OneCorporativeApp.FILTER_NEWS);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Already on the news screen, so this entry only closes the drawer.
        if (id == R.id.nav_noticias) {
        } else if (id == R.id.filter_news) {
            // The filter popup is shown first and then filled from the current filter.
            setupFilterModal(openPopup(R.layout.sm_filter_popup));
        } else if (id == R.id.nav_login_nominas) {
            startActivity(new Intent(app.getApplicationContext(), LoginNominasActivity.class));
        } else if (id == R.id.nav_gofluent) {
            Uri uri = Uri.parse("https://company.gofluent.example/web/guest");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (id == R.id.nav_gastos) {
            // A missing expense app opens the configured url_gastos address rather than a store
            // page.
            openApp(this, "com.techedgegroup.travels.siro", false) ;
        } else if (id == R.id.nav_amadeus){
            openApp(this, "com.amadeus.aetm.me");
        } else if (id == R.id.nav_successfactors){
            openApp(this, "com.successfactors.android");
        } else if (id == R.id.nav_skype){
            openApp(this, "com.microsoft.office.lync15");
        }

        // Every branch ends here: the drawer closes, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the given layout as a focusable full-screen popup and returns it, so the caller can
     * fill its views.
     */
    private PopupWindow openPopup(@LayoutRes int layoutResourceId) {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(layoutResourceId, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Any layout passed here must contain both form_filter_news and popup_filter_news, because
        // the lookups below are used without a null check.
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        RelativeLayout formFilterNews = popupView.findViewById(R.id.form_filter_news);
        // The form consumes each touch it receives, so those touches go no further. The
        // popup_filter_news listener below closes the popup on any touch that reaches it.
        formFilterNews.setOnTouchListener((v, event) -> true);

        ConstraintLayout popupFilterNews = popupView.findViewById(R.id.popup_filter_news);
        popupFilterNews.setOnTouchListener((v, event) -> {
            popupWindow.dismiss();
            return true;
        });
        return popupWindow;
    }


    private void setupFilterModal(PopupWindow popupWindow) {
        // runOnUiThread runs the block at once when called on the UI thread, as it is from the
        // drawer callback, and posts it otherwise.
        runOnUiThread(new Runnable() {
            public void run() {
                // This is the session's shared filter, so the spinner listener writes straight
                // into the stored filter.
                final NewsFilterDto filter = getFiltro();

                Spinner spinner = popupWindow.getContentView().findViewById(R.id.categories);

                List<String> categories = new ArrayList<>();
                // The catch-all entry is always first, followed by each category label in the
                // order the service returns them.
                categories.add(OPTION_ALL);

                List<NewsCategoryDto> newsCategories = SharepointService.getInstance().getAllCategories();
                for (NewsCategoryDto newsCategory : newsCategories) {
                    categories.add(newsCategory.getLabel());
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(popupWindow.getContentView().getContext(),
                        android.R.layout.simple_spinner_dropdown_item, categories);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        Log.d("SPINER_INFO", "Item Seleccionado: " + parent.getSelectedItem());
                        String categoryLabelSelected = parent.getSelectedItem().toString();
                        // Choosing the catch-all entry stores an empty label, which the restore
                        // step below reads back as All.
                        if (OPTION_ALL.equals(categoryLabelSelected)) {
                            categoryLabelSelected = "";
                        }
                        filter.setCategoryLabel(categoryLabelSelected);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Log.d("SPINER_INFO", "Parent: " + parent.toString());
                    }
                });

                // The All entry is stored as an empty label, so that label selects All again.
                if (filter.getCategoryLabel() != null && !filter.getCategoryLabel().isEmpty()) {
                    int spinnerPosition = dataAdapter.getPosition(filter.getCategoryLabel());
                    spinner.setSelection(spinnerPosition);
                } else {
                    int spinnerPosition = dataAdapter.getPosition(OPTION_ALL);
                    spinner.setSelection(spinnerPosition);
                }


                EditText searchTerm = popupWindow.getContentView().findViewById(R.id.editText);
                searchTerm.setText(filter.getText());


                RadioGroup datePublicationOrderGroup = popupWindow.getContentView().findViewById(R.id.rg_date_order);
                // Any order other than ORDER_ASC, including none, shows descending as checked.
                if (NewsFilterDto.ORDER_ASC.equals(filter.getDatePublicationOrder())) {
                    ((RadioButton) popupWindow.getContentView().findViewById(R.id.rb_date_order_asc)).setChecked(true);
                    ((RadioButton) popupWindow.getContentView().findViewById(R.id.rb_date_order_desc)).setChecked(false);
                } else {
                    ((RadioButton) popupWindow.getContentView().findViewById(R.id.rb_date_order_asc)).setChecked(false);
                    ((RadioButton) popupWindow.getContentView().findViewById(R.id.rb_date_order_desc)).setChecked(true);
                }
                // Registered after the buttons are set, so restoring them above does not write
                // back to the filter. A later change stores the matching order constant.
                datePublicationOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        // getNewsFilterDto uses the same session key as getFiltro, so this is the
                        // same object as filter above.
                        NewsFilterDto filter = getNewsFilterDto();
                        if (checkedId == R.id.rb_date_order_asc) {
                            filter.setDatePublicationOrder(NewsFilterDto.ORDER_ASC);
                        } else {
                            filter.setDatePublicationOrder(NewsFilterDto.ORDER_DESC);
                        }
                    }
                });

                View closeFilter = popupWindow.getContentView().findViewById(R.id.close_filter);
                closeFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsFilterDto filter = getNewsFilterDto();
                        Spinner spinner = popupWindow.getContentView().findViewById(R.id.categories);
                        EditText searchTerm = popupWindow.getContentView().findViewById(R.id.editText);
                        // Only the search text is copied here. The category and the order were
                        // already written by their listeners when they were chosen.
                        filter.setText(searchTerm.getText().toString());
                        // The service's search context and the filter page are reset before
                        // recreate. The new instance starts with page 0 and requests the first
                        // page from its onCreate.
                        SharepointService.getInstance().resetSearchContext();
                        filter.setPage(0);
                        // The screen is rebuilt through the app's current activity, and only then
                        // is the popup closed.
                        app.getCurrentActivity().recreate();

                        popupWindow.dismiss();

                    }

                });
            }
        });
    }

    /**
     * Same lazy lookup as getFiltro, so both return one shared filter.
     */
    private NewsFilterDto getNewsFilterDto() {
        if (OneCorporativeApp.getSession().get(OneCorporativeApp.FILTER_NEWS) == null) {
            OneCorporativeApp.getSession().put(OneCorporativeApp.FILTER_NEWS, new NewsFilterDto());
        }
        return (NewsFilterDto) OneCorporativeApp.getSession().get(OneCorporativeApp.FILTER_NEWS);
    }

    /**
     * Shows a popup of 300 by 260 dp, centred and sized in pixels from the display density. At
     * density 2 that is 600 by 520 px.
     */
    private void openTwitter() {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.sm_twitter_popup, null);


        float pxScale = getResources().getDisplayMetrics().density;
        int pixelsWidth = (int) (pxScale * 300);
        int pixelsHeight = (int) (pxScale * 260);

        final PopupWindow popupWindow = new PopupWindow(popupView, pixelsWidth,
                pixelsHeight, true);

        View elem = popupWindow.getContentView().findViewById(R.id.close);
        elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }

        });
        // Closes the popup window when touch outside.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // With outside touches enabled, a tap beyond the popup reaches the interceptor above as
        // ACTION_OUTSIDE and closes the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Hands the web address to whatever app handles a view intent for it.
     */
    private void openTwitterCerealto() {
        Uri uri = Uri.parse("https://twitter.com/ExampleCompany");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void openTwitterIdea() {
        Uri uri = Uri.parse("https://twitter.com/ExampleLab");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Same pattern as openTwitter, with a 300 by 240 dp popup and the YouTube layout.
     */
    private void openYouTube() {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.sm_youtube_popup, null);


        float pxScale = getResources().getDisplayMetrics().density;
        // At density 1.5 this gives 450 by 360 px.
        int pixelsWidth = (int) (pxScale * 300);
        int pixelsHeight = (int) (pxScale * 240);

        final PopupWindow popupWindow = new PopupWindow(popupView, pixelsWidth,
                pixelsHeight, true);

        View elem = popupWindow.getContentView().findViewById(R.id.close);
        elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }

        });
        // Closes the popup window when touch outside.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });


        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    private void openYouTubeCerealto() {
        Uri uri = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_COMPANY");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void openYouTubeIdea() {
        Uri uri = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_LAB");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Same pattern as openYouTube, inflating the LinkedIn popup layout.
     */
    private void openLinkedin() {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.sm_linkedin_popup, null);


        float pxScale = getResources().getDisplayMetrics().density;
        int pixelsWidth = (int) (pxScale * 300);
        int pixelsHeight = (int) (pxScale * 240);

        final PopupWindow popupWindow = new PopupWindow(popupView, pixelsWidth,
                pixelsHeight, true);

        View elem = popupWindow.getContentView().findViewById(R.id.close);
        elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }

        });
        // Closes the popup window when touch outside.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    private void openLinkedinCerealto() {
        String urlCompany = "profile/company/example-company";
        String urlLinkedin = "linkedin://" + urlCompany;
        String idLinkedin = "1234567"; // company id

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlLinkedin));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() == 0) {//app not installed
            intent.setData(Uri.parse("http://www.linkedin.com/company/" + idLinkedin));
        }

        startActivity(intent);
    }

    /**
     * Same fallback as openLinkedinCerealto, with a name rather than a number in the web address.
     */
    private void openLinkedinIdea() {
        String urlCompany = "profile/company/example-lab";
        String urlLinkedin = "linkedin://" + urlCompany;
        String idLinkedin = "example-lab";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlLinkedin));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() == 0) {//app not installed
            intent.setData(Uri.parse("http://www.linkedin.com/company/" + idLinkedin));
        }

        startActivity(intent);
    }

    /**
     * Starts the installed app, or its store page when the app is missing.
     */
    private void openYammer() {
        openApp(this, "com.yammer.v1");
    }



    /**
     * These public handlers take a View, the signature a layout's onClick attribute requires, and
     * each only forwards to its open method.
     */
    public void onClickYammer(View view){
        openYammer();
    }

    public void onClickLinkedin(View view) {
        openLinkedin();
    }

    public void onClickTwitter(View view) {
        openTwitter();
    }
    public void onClickYouTube(View view){
        openYouTube();
    }

    public void onClickBtnTwitterCerealto(View view){
        openTwitterCerealto();
    }
    public void onClickBtnTwitterIdea(View view){
        openTwitterIdea();
    }
    public void onClickBtnYouTubeCerealto(View view){
        openYouTubeCerealto();
    }
    public void onClickBtnYouTubeIdea(View view){
        openYouTubeIdea();
    }
    public void onClickBtnLinkedinCerealto(View view){
        openLinkedinCerealto();
    }
    public void onClickBtnLinkedinIdea(View view){
        openLinkedinIdea();
    }

    @Override
    public void onClick(View view) {
        // The clicked view's tag under R.string.newDto carries the news item. It is put into the
        // session under newDto before NewsDetail starts.
        OneCorporativeApp.getSession().put("newDto", view.getTag(R.string.newDto));
        startActivity(new Intent(this, NewsDetail.class));
    }

    /**
     * Same as onClick, for callers that name this method directly.
     */
    public void onClickItem(View view) {
        OneCorporativeApp.getSession().put("newDto", view.getTag(R.string.newDto));
        startActivity(new Intent(this, NewsDetail.class));
    }

    /**
     * Falls back to a store page when the app is missing.
     */
    public static boolean openApp(Context context, String packageName) {
        return openApp(context, packageName, true);
    }

    public static boolean openApp(Context context, String packageName, boolean useMarket) {
        PackageManager manager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            if (useMarket) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            } else {
                Uri uri = Uri.parse(ConfigUtils.getProperty("url_gastos"));
                i = new Intent(Intent.ACTION_VIEW, uri);
            }
        }
        context.startActivity(i);
        // Returns true on every path. If startActivity fails, it throws rather than returning
        // false.
        return true;
    }


}
