/*
 * Goes through the payroll part of the app: sign in, open the payroll login from the drawer, sign
 * in there and land on the payslip list. Tests then read the year spinner and the payslip
 * ListView, tap a payslip to have its PDF saved in the app's files directory and handed to a
 * viewer, and check that a payslip whose file name leaves that directory is not saved. Lists
 * reload in the background after a year is chosen, so tests wait for the expected rows or dialog
 * before asserting.
 */
package com.dravenix.onecorporative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.dravenix.onecorporative.dto.CodeValueDto;
import com.dravenix.onecorporative.dto.NominaDto;
import com.dravenix.onecorporative.integration.impl.SharepointService;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10, 11 and 12: the payroll sign-in, the payslip lists and opening a payslip. */
public class PayrollTest extends AppTest {

    /** Signs in, then opens the payroll from the drawer and signs in there too. */
    private NominasActivity openPayroll() {
        // Each step waits in next for the screen the previous step asked for and fails if it is of
        // another type.
        HomeActivity home = signIn();
        chooseInDrawer(home, R.id.nav_login_nominas);
        LoginNominasActivity login = next(LoginNominasActivity.class);
        login.findViewById(R.id.btn_loginNominas).performClick();
        return next(NominasActivity.class);
    }

    /**
     * Each row is given as month name, a space and file name, such as "Junio 2025-06.pdf".
     */
    private static List<String> rows(NominasActivity payroll) {
        ListView list = payroll.findViewById(R.id.listView_listado_nomina);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NominaDto nomina = (NominaDto) list.getAdapter().getItem(i);
            rows.add(nomina.getMes() + " " + nomina.getName());
        }
        return rows;
    }

    @Test
    public void payrollSignInOpensTheListAndBackReturnsHome() {
        NominasActivity payroll = openPayroll();

        // The payroll sign-in leaves a non-empty token in the session under SESSION_USER_TOKEN_SP.
        String token = (String) OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_USER_TOKEN_SP);
        assertTrue(token != null && !token.isEmpty());
        payroll.onBackPressed();
        // Back from the payroll list starts HomeActivity anew; next fails if another screen is
        // started.
        next(HomeActivity.class);
    }

    @Test
    public void yearsComeNewestFirstAndPayslipsByMonthWithTheExtraPayFirst() {
        NominasActivity payroll = openPayroll();
        Spinner years = payroll.findViewById(R.id.anyo_spinner);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < years.getCount(); i++) {
            // getValue returns the list title, which is the year.
            shown.add(((CodeValueDto) years.getItemAtPosition(i)).getValue());
        }
        assertEquals(Arrays.asList("2025", "2024", "2023"), shown);

        waitFor(() -> !rows(payroll).isEmpty());
        // Months come in calendar order, and within June the file ending in -PE comes before the
        // regular one.
        assertEquals(Arrays.asList("Enero 2025-01.pdf", "Febrero 2025-02.pdf", "Marzo 2025-03.pdf",
                "Junio 2025-06-PE.pdf", "Junio 2025-06.pdf"), rows(payroll));

        // Position 1 is 2024; the list reloads asynchronously, so the test waits for its two rows.
        years.setSelection(1);
        waitFor(() -> rows(payroll).size() == 2);
        assertEquals(Arrays.asList("Noviembre 2024-11.pdf", "Diciembre 2024-12.pdf"), rows(payroll));
    }

    @Test
    public void aYearWithoutPayslipsShowsComingSoon() {
        NominasActivity payroll = openPayroll();
        Spinner years = payroll.findViewById(R.id.anyo_spinner);

        // Position 2 is 2023, which has no payslips.
        years.setSelection(2);
        // Other dialogs may have been shown before, so only a latest dialog holding the "coming
        // soon" OK button is accepted.
        Dialog dialog = waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest.findViewById(R.id.dialog_nominas_proximamente_ok) != null ? latest : null;
        });

        assertTrue(rows(payroll).isEmpty());
        dialog.findViewById(R.id.dialog_nominas_proximamente_ok).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void tappingAPayslipSavesItsPdfAndOpensIt() throws Exception {
        NominasActivity payroll = openPayroll();
        ListView list = payroll.findViewById(R.id.listView_listado_nomina);
        waitFor(() -> list.getAdapter().getCount() > 0);

        // Position 3 in the 2025 list is "Junio 2025-06-PE.pdf".
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);

        File saved = new File(payroll.getFilesDir(), "2025-06-PE.pdf");
        // ISO-8859-1 maps each byte to one character, so the first four bytes read as %PDF when
        // the saved content is a PDF.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
        Intent view = nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("/2025-06-PE.pdf"));
    }

    @Test
    public void aPayslipWhoseNameLeavesTheFolderIsRefused() {
        openPayroll();
        // A file name with ../../ would resolve two folders above the files directory if used as
        // written.
        NominaDto nomina = new NominaDto(JsonParser.parseString("{\"Title\":\"x\",\"Mes\":\"01\",\"File\":"
                + "{\"Name\":\"../../escape.pdf\",\"ServerRelativeUrl\":\"/sites/nominas/2025/ana.garcia/2025-01.pdf\"}}")
                .getAsJsonObject(), "2025", app().getResources());

        // saveFileNomina returns null for the refused name and no file appears at the resolved
        // path.
        assertNull(SharepointService.getInstance().saveFileNomina(nomina));
        assertFalse(new File(app().getFilesDir(), "../../escape.pdf").exists());
    }
}
