package com.dravenix.onecorporative.pdf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

/**
 * Abre un PDF guardado en el almacenamiento interno con el visor que tenga el dispositivo. El
 * fichero se comparte a través del FileProvider de la app ({paquete}.fileprovider, rutas en
 * xml/file_paths), con permiso de lectura temporal.
 */
public class PdfHandler {

    private final Activity activity;

    public PdfHandler(Activity activity) {
        this.activity = activity;
    }

    public void openPdf(File file) {
        // saveFileNomina returns null when the download failed or the name was refused.
        if (file == null || !file.exists()) {
            Log.e("PdfHandler", "No hay fichero que abrir: " + file);
            return;
        }

        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
