/*
 * Payroll screen: a spinner lists the payroll collections from SharepointService, and a list shows
 * the payroll documents of the selected one. Tapping a document saves it to a File and opens it
 * with PdfHandler. onCreate attaches a NominasAdapter to the list and then calls
 * recuperarListadoNominas to fill the spinner. Selecting an entry runs selectNominas, which shows
 * a blocking dialog, fetches that entry's documents, replaces the adapter contents and closes the
 * dialog. An empty result at either level shows the coming-soon dialog.
 */
package com.dravenix.onecorporative;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.dravenix.onecorporative.adapters.AnyosAdapter;
import com.dravenix.onecorporative.adapters.NominasAdapter;
import com.dravenix.onecorporative.dto.CodeValueDto;
import com.dravenix.onecorporative.dto.NominaDto;
import com.dravenix.onecorporative.integration.SharepointServiceI;
import com.dravenix.onecorporative.integration.impl.SharepointService;
import com.dravenix.onecorporative.pdf.PdfHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NominasActivity extends BaseActivity {

    /**
     * Holds the current documents and is replaced on every selection. The click handler reads it
     * by position, so it must match what the adapter shows.
     */
    List<NominaDto> nominas = new ArrayList<NominaDto>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_nomina);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ListView listView = findViewById(R.id.listView_listado_nomina);
        // The adapter starts with the empty list, and selectNominas fills it later.
        NominasAdapter nominasAdapter = new NominasAdapter(NominasActivity.this, nominas);
        listView.setAdapter(nominasAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes nominas, which selectNominas sets to the same list it adds to
                // the adapter.
                NominaDto nomina = nominas.get(position);
                SharepointServiceI sharepointService = SharepointService.getInstance();
                File file = sharepointService.saveFileNomina(nomina);
                PdfHandler pdfHandler = new PdfHandler(NominasActivity.this);
                pdfHandler.openPdf(file);

            }
        });

        recuperarListadoNominas();

    }

    public void recuperarListadoNominas() {
        List<CodeValueDto> listasNominas = SharepointService.getInstance().getListasDeNominas(getResources());
        // A null or empty result leaves the spinner without an adapter and shows the coming-soon
        // dialog.
        if (listasNominas != null && !listasNominas.isEmpty()) {
            Spinner spinner = findViewById(R.id.anyo_spinner);
            AnyosAdapter anyosAdapter = new AnyosAdapter(NominasActivity.this, listasNominas);
            spinner.setAdapter(anyosAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    CodeValueDto selectedItem = listasNominas.get(position);
                    selectNominas(selectedItem);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Selecting the first collection makes its documents load without any user action.
            spinner.setSelection(0);
        } else {
            mensajeNominasProximamente();
        }
    }

    private void selectNominas(CodeValueDto selectedItem) {
        // This dialog stays up for the whole fetch and is dismissed only below.
        Dialog dialog = dialogDescargando();
        final SharepointServiceI sharepointService = SharepointService.getInstance();
        // The owner id from the service is passed together with the selected collection to fetch
        // that collection's document library.
        final String idListaNominas = sharepointService.getIdPropietarioNominas();
        nominas = sharepointService.getBibliotecaDeNominas(selectedItem, idListaNominas, getResources());
        ListView listView = findViewById(R.id.listView_listado_nomina);
        NominasAdapter nominasAdapter = (NominasAdapter) listView.getAdapter();
        // The adapter is emptied and refilled. The emptiness check runs only after the refresh and
        // after the loading dialog is dismissed.
        nominasAdapter.clear();
        nominasAdapter.addAll(nominas);
        nominasAdapter.notifyDataSetChanged();
        dialog.dismiss();
        if (nominas == null || nominas.isEmpty()) {
            mensajeNominasProximamente();
        }
    }

    public void mensajeNominasProximamente() {
        // Informational dialog whose only OK button dismisses it.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_nominas_prox);
        dialog.setTitle("");
        Button ok = dialog.findViewById(R.id.dialog_nominas_proximamente_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private Dialog dialogDescargando() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_descagando);
        dialog.setTitle("");
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside tap can close it, so only the caller's dismiss does.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen and starts HomeActivity explicitly, the same as
        // LoginNominasActivity.
        super.onBackPressed();
        Intent intent = new Intent(app.getApplicationContext(), HomeActivity.class);
        startActivity(intent);
    }
}
