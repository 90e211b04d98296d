/*
 * Checks the app's pure helpers and data classes with no server involved. The IntegrationUtils
 * string, HTML and date helpers are called directly. NewDto and NominaDto are built from Gson
 * JsonObjects parsed from inline JSON, and NominaDto also gets the resources of the Robolectric
 * application.
 */
package com.dravenix.onecorporative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravenix.onecorporative.dto.NewDto;
import com.dravenix.onecorporative.dto.NominaDto;
import com.dravenix.onecorporative.utils.IntegrationUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on: formatting, HTML, dates, categories and months. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void formatFillsEveryPlaceholderAndKeepsThoseWithoutValue() {
        // A placeholder may repeat, and each use of it is filled; a null argument leaves its
        // placeholder as written, so "{1}" survives.
        assertEquals("a-a/{1}", IntegrationUtils.format("{0}-{0}/{1}", "a", null));
        // Ten letters with a limit of eight come back as the first five plus " ...", while a
        // string exactly at the limit is left whole.
        assertEquals("abcde ...", IntegrationUtils.cutString("abcdefghij", 8));
        assertEquals("abcdefgh", IntegrationUtils.cutString("abcdefgh", 8));
    }

    @Test
    public void bodyLinksToTheSiteBecomeAbsoluteAndOthersStay() {
        String html = IntegrationUtils.refactorHtml("<p><img alt=\"\" src=\"/sites/noticias/a.png\"/>"
                + "<a href=\"https://example.org/x\">x</a> <a href=\"/sites/noticias/plan_2025.aspx?id=1\">y</a></p>__");

        // The paragraph gains a justify style, the img and link paths under /sites/ get the local
        // server root in front, the absolute link is untouched and the trailing "__" turns into
        // <HR/>.
        assertEquals("<p style=\"text-align&#58;justify;\"><img alt=\"\" src=\"http://127.0.0.1:18089/sites/noticias/a.png\"/>"
                + "<a href=\"https://example.org/x\">x</a> <a href=\"http://127.0.0.1:18089/sites/noticias/plan_2025.aspx?id=1\">y</a>"
                + "</p><HR/>", html);
    }

    @Test
    public void newsWithoutDatesOrCategoriesShowPlaceholders() {
        JsonObject json = JsonParser.parseString("{\"ID\":3,\"Title\":\"t\",\"C_Entradilla\":null,\"C_Cuerpo\":null,"
                + "\"Modified\":\"not a date\",\"C_FechaPublicacion\":null}").getAsJsonObject();

        NewDto news = new NewDto(json);

        // A Modified value that cannot be parsed gives null rather than an exception.
        assertNull(news.getModified());
        // A null publication date formats as the dashed placeholder; with no category field the
        // label is "N/D", and a null lead becomes the empty string.
        assertEquals("--/--/----", IntegrationUtils.formatDate(news.getFechaPublicacion()));
        assertEquals("N/D", news.getCategoryLabel());
        assertEquals("", news.getEntradilla());
    }

    @Test
    public void onlyTwoDigitMonthsAreLocalized() {
        NominaDto june = nomina("06");
        NominaDto odd = nomina("6");

        // "06" maps to the localized month name and month number 6, while the one-digit "6" stays
        // as raw text with no month number.
        assertEquals("Junio", june.getMes());
        assertEquals(Integer.valueOf(6), june.getNumMes());
        assertEquals("6", odd.getMes());
        assertNull(odd.getNumMes());
    }

    /**
     * Builds a NominaDto for year "2025" whose Mes holds the given text and whose File is null.
     */
    private static NominaDto nomina(String mes) {
        JsonObject json = JsonParser.parseString("{\"Title\":\"n\",\"Mes\":\"" + mes + "\",\"File\":null}").getAsJsonObject();
        return new NominaDto(json, "2025", RuntimeEnvironment.getApplication().getResources());
    }
}
