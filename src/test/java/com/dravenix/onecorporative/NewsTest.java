/*
 * Covers the news feed on the home screen, its filter popup and the news detail. titles binds a
 * new view holder for every adapter position, so it reads rows that are not laid out, and
 * scrollToEnd keeps scrolling to the last row until a scroll adds nothing, collecting every page.
 * Filter tests open the popup from the drawer, fill it in and close it; the app then builds a new
 * HomeActivity, which applyFilter waits for and returns. Several tests use useData to change the
 * signed-in user or a news body before signing in.
 */
package com.dravenix.onecorporative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravenix.onecorporative.dto.NewDto;
import com.dravenix.onecorporative.dto.NewsFilterDto;
import com.dravenix.onecorporative.integration.impl.SharepointService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 4, 5 and 6: the news feed, its filter and the news detail. */
public class NewsTest extends AppTest {

    /**
     * Each row's NewDto is read from the tag that binding puts on the row view under
     * R.string.newDto, so this depends on the adapter setting that tag in its bind.
     */
    static List<String> titles(HomeActivity home) {
        RecyclerView list = home.recyclerView;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            titles.add(((NewDto) row.itemView.getTag(R.string.newDto)).getTitle());
        }
        return titles;
    }

    /** Scrolls to the end of the list until no more news comes. */
    static List<String> scrollToEnd(HomeActivity home) {
        RecyclerView list = home.recyclerView;
        int count;
        // Scrolling to the last row and idling lets the list's scroll listener see the end and ask
        // for the next page; the loop ends once a round leaves the item count unchanged.
        do {
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            idle();
            // Returns at once when no progress bar is shown, so a round that loads nothing adds no
            // waiting.
            waitFor(() -> !home.progressBar.isShown());
        } while (list.getAdapter().getItemCount() > count);
        return titles(home);
    }

    @Test
    public void homeListsTheNewsOfTheUsersSitePageByPage() {
        HomeActivity home = signIn();

        // Holders exist only after layout, so this polls until position 1 has been bound.
        RecyclerView.ViewHolder second = waitFor(() -> home.recyclerView.findViewHolderForAdapterPosition(1));
        assertEquals("ONE cumple cinco años", ((TextView) second.itemView.findViewById(R.id.header_item)).getText());
        assertEquals("ONE, Comunicación interna", ((TextView) second.itemView.findViewById(R.id.categoria_item)).getText());
        assertEquals("04/08/2025", ((TextView) second.itemView.findViewById(R.id.date_item)).getText());
        String intro = ((TextView) second.itemView.findViewById(R.id.text_entradilla_item)).getText().toString();
        // The intro is cut to 140 - 3 = 137 characters and " ..." is added, giving 141.
        assertEquals(140 - 3 + " ...".length(), intro.length());
        assertTrue(intro.endsWith(" ..."));

        // Records the thread of every insertion the adapter reports while paging, so a page added
        // off the main thread would show up as a second thread in the set.
        Set<Thread> changedOn = new HashSet<>();
        home.recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changedOn.add(Thread.currentThread());
            }
        });
        List<String> all = scrollToEnd(home);
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), changedOn);
        // Twelve news over all pages; the draft title must not be among them.
        assertEquals(12, all.size());
        assertEquals(Arrays.asList("Instalamos placas solares en las fábricas", "ONE cumple cinco años",
                "Semana de la seguridad alimentaria", "Nuevo canal de comunicaciones internas",
                "El sector de la alimentación ante la inflación"), all.subList(0, 5));
        assertFalse(all.contains("Borrador: resultados del tercer trimestre"));
    }

    @Test
    public void newsImagesAreFetchedOnceThenTakenFromTheCache() {
        HomeActivity home = signIn();
        NewDto news = (NewDto) waitFor(() -> home.recyclerView.findViewHolderForAdapterPosition(0)).itemView
                .getTag(R.string.newDto);

        // waitFor accepts any non-null value, so this blocks until the image has been decoded and
        // set.
        waitFor(() -> news.getDrawable());
        assertEquals("/sites/noticias/PublishingImages/n4.png", news.getPicture());
        // The cache file is named after the news id and its modified time in milliseconds, inside
        // the app's files directory; waiting for a non-zero length means the bytes have been
        // written, not just the file created.
        File cached = new File(home.getFilesDir(), news.getId() + "_" + news.getModified().getTime());
        waitFor(() -> cached.length() > 0);

        // Without the server, a second binding can only take the image from the cache.
        server.stop();
        // Clearing picture, drawable and show makes the news look unbound again; the picture
        // staying null afterwards shows the image came from the cache file.
        news.setPicture(null);
        news.setDrawable(null);
        news.setShow(false);
        SharepointService.getInstance().bindImageIntoNews(news, new ImageView(home));
        waitFor(() -> news.getDrawable());
        assertNull(news.getPicture());
    }

    @Test
    public void anInternationalUserReadsTheInternationalNewsInItsLanguage() throws Exception {
        // Replacing the signed-in mail with one from another domain makes the app load that user's
        // news, expected here as five English titles.
        useData("signed_in.txt", "ana.garcia@empresa.example", "john.smith@corp-intl.example");

        HomeActivity home = signIn();

        assertEquals(Arrays.asList("Welcome to our new colleagues in Portugal", "Food industry trends for 2025",
                "The ONE app now speaks English", "Visit from our main client", "Sustainability report published"),
                scrollToEnd(home));
    }

    private PopupWindow openFilter(HomeActivity home) {
        chooseInDrawer(home, R.id.filter_news);
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** Closes the filter popup; the home screen is then built anew with the filtered list. */
    private HomeActivity applyFilter(HomeActivity home, PopupWindow popup) {
        // Closing the filter replaces the home screen, so the app's current activity is polled
        // until it is a different instance, then its first load is awaited.
        popup.getContentView().findViewById(R.id.close_filter).performClick();
        HomeActivity reloaded = (HomeActivity) waitFor(() -> {
            BaseActivity current = ((OneCorporativeApp) app()).getCurrentActivity();
            return current != home ? current : null;
        });
        waitFor(() -> !reloaded.progressBar.isShown());
        return reloaded;
    }

    @Test
    public void theFilterNarrowsTheListByTextCategoryAndOrder() {
        HomeActivity home = signIn();
        PopupWindow popup = openFilter(home);
        Spinner categories = popup.getContentView().findViewById(R.id.categories);
        // "All" at position 0 plus twelve categories.
        assertEquals(13, categories.getCount());
        assertEquals("All", categories.getItemAtPosition(0));
        assertEquals("Ciberseguridad", categories.getItemAtPosition(1));

        ((EditText) popup.getContentView().findViewById(R.id.editText)).setText("avena");
        // The first result's title does not contain "avena", so the text is matched against more
        // than the title.
        home = applyFilter(home, popup);
        assertEquals(Arrays.asList("Semana de la seguridad alimentaria", "Lanzamos la galleta integral de avena"),
                titles(home));

        popup = openFilter(home);
        // The reopened popup still holds the previous text, so it must be cleared before filtering
        // by category alone.
        assertEquals("avena", ((EditText) popup.getContentView().findViewById(R.id.editText)).getText().toString());
        ((EditText) popup.getContentView().findViewById(R.id.editText)).setText("");
        categories = popup.getContentView().findViewById(R.id.categories);
        // Position 9 is the category the session later reports as "Noticia".
        categories.setSelection(9);
        idle();
        popup.getContentView().findViewById(R.id.rb_date_order_asc).performClick();
        home = applyFilter(home, popup);
        assertEquals("Noticia", ((NewsFilterDto) OneCorporativeApp.getSession().get("filterNews")).getCategoryLabel());
        // In ascending date order the news that came first in the default list comes last among
        // the six.
        List<String> noticias = scrollToEnd(home);
        assertEquals(6, noticias.size());
        assertEquals("Resultados del informe de escucha activa", noticias.get(0));
        assertEquals("Instalamos placas solares en las fábricas", noticias.get(5));
    }

    @Test
    public void searchTextIsMatchedAsWrittenEvenWithAmpersandsAndDollarSigns() throws Exception {
        // & and $ have meaning in URLs and in regex replacement strings; the body is changed so
        // that the search only matches if both reach the query unchanged.
        useData("lists/noticias.json", "Más fibra y menos azúcar.", "Más fibra & menos azúcar por 1 $.");
        HomeActivity home = signIn();
        PopupWindow popup = openFilter(home);
        ((EditText) popup.getContentView().findViewById(R.id.editText)).setText("fibra & menos azúcar por 1 $");

        home = applyFilter(home, popup);

        assertEquals(Arrays.asList("Lanzamos la galleta integral de avena"), titles(home));
    }

    @Test
    public void aFilterThatMatchesNothingShowsTheFilterError() {
        HomeActivity home = signIn();
        PopupWindow popup = openFilter(home);
        ((EditText) popup.getContentView().findViewById(R.id.editText)).setText("borrador");

        // "borrador" appears only in the draft, which the feed never shows, so the filtered list
        // is empty.
        home = applyFilter(home, popup);

        assertEquals(0, home.recyclerView.getAdapter().getItemCount());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The dialog on screen must be the one the home screen holds for an empty filter result.
        assertEquals(home.emptyFilterDialog, error);
    }

    @Test
    public void tappingANewsOpensItsDetailAndBackReturnsToTheList() {
        HomeActivity home = signIn();
        View row = waitFor(() -> home.recyclerView.findViewHolderForAdapterPosition(0)).itemView;

        // Tapping stores the row's NewDto in the session under "newDto" and starts NewsDetail,
        // which reads it from there.
        row.performClick();
        NewsDetail detail = next(NewsDetail.class);

        assertEquals(row.getTag(R.string.newDto), OneCorporativeApp.getSession().get("newDto"));
        assertEquals("Instalamos placas solares en las fábricas", ((TextView) detail.findViewById(R.id.header)).getText());
        assertEquals("Modelo de operaciones, Noticia", ((TextView) detail.findViewById(R.id.categoria_detalle)).getText());
        assertEquals("25/08/2025", ((TextView) detail.findViewById(R.id.date_detalle)).getText());
        assertNotNull(shadowOf((WebView) detail.findViewById(R.id.body_detalle)).getLastLoadDataWithBaseURL());
        // NewsDetail opens as a popup, so the home screen is not finished when it opens or when
        // back closes the detail.
        assertFalse(home.isFinishing());

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertFalse(home.isFinishing());
    }
}
