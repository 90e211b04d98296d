/*
 * Serializable news item built from one JSON list item. The constructor reads the scalar fields,
 * reworks the body HTML and collects the category terms, and setDetailView pushes the values into
 * a detail screen. The Drawable is transient, so it is lost when the object is serialized and must
 * be loaded again. setDrawable also marks the item to be shown, and getCategoryLabel joins the
 * category labels for lists and detail views.
 */
package com.dravenix.onecorporative.dto;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenix.onecorporative.OneCorporativeApp;
import com.dravenix.onecorporative.R;
import com.dravenix.onecorporative.integration.impl.SharepointService;
import com.dravenix.onecorporative.utils.IntegrationUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewDto implements Serializable {

    private long id;
    private String title;
    private String entradilla;
    private String cuerpo;
    private Date modified;
    private Date fechaPublicacion;
    private final List<NewsCategoryDto> categorias = new ArrayList<>();
    private String picture;
    private transient Drawable drawable;
	/**
	 * Becomes true whenever a drawable is set, and setShow can change it independently.
	 */
	private boolean show = false;

    /**
     * Every key read here must exist in the object, and only explicit JSON null values fall back
     * to defaults. The defaults are 0 for the id, empty strings for text, epoch time for Modified
     * and null for the publication date.
     */
    public NewDto(JsonObject newObject) {
        this.id = newObject.get("ID").isJsonNull() ? 0 : newObject.get("ID").getAsLong();
        this.title = newObject.get("Title").isJsonNull() ? "" : newObject.get("Title").getAsString();
        this.entradilla = newObject.get("C_Entradilla").isJsonNull() ? "" : newObject.get("C_Entradilla").getAsString();
        cuerpo = newObject.get("C_Cuerpo").isJsonNull() ? "" : newObject.get("C_Cuerpo").getAsString();
        // The body is rewritten by refactorHtml once here, so getCuerpo and the detail WebView
        // both see the reworked HTML.
        cuerpo = IntegrationUtils.refactorHtml(cuerpo);
        this.modified = newObject.get("Modified").isJsonNull() ? new Date(0) : IntegrationUtils.parseDate(newObject.get("Modified").getAsString());
        this.fechaPublicacion = newObject.get("C_FechaPublicacion").isJsonNull() ? null : IntegrationUtils.parseDate(newObject.get("C_FechaPublicacion").getAsString());

        try {
            // Añadimos la etiqueta con la que aparecerá representada la categoría
            JsonArray newsCategoriesJsonArray = newObject.get(OneCorporativeApp.replaceOrigin("{NewsCategory}")).getAsJsonObject().get("results").getAsJsonArray();
            for (JsonElement jsonElement : newsCategoriesJsonArray) {
                String termGuid = ((JsonObject) jsonElement).get("TermGuid").getAsString();
                Integer wssId = ((JsonObject) jsonElement).get("WssId").getAsInt();
                String label = ((JsonObject) jsonElement).get("Label").getAsString();
                NewsCategoryDto newsCategory = new NewsCategoryDto(label, termGuid, wssId);
                this.categorias.add(newsCategory);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error al recuperar la etiqueta de las categorías de la noticia : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each view is optional, so the same method fills layouts that contain only some of these
     * widgets.
     */
    public void setDetailView(View view) {
		ImageView ivImageDetalle = view.findViewById(R.id.image_detalle);
		if (ivImageDetalle != null) {
            SharepointService.getInstance().bindImageIntoNews(this, ivImageDetalle);
        }
		TextView tvHeader = view.findViewById(R.id.header);
        if (tvHeader != null) {
            tvHeader.setText(title);
        }
		TextView tvCategoria = view.findViewById(R.id.categoria_detalle);
        if (tvCategoria != null) {
            tvCategoria.setText(getCategoryLabel());
        }
		TextView tvDate = view.findViewById(R.id.date_detalle);
        if (tvDate != null) {
            tvDate.setText(IntegrationUtils.formatDate(fechaPublicacion));
        }
		WebView wvCuerpo = view.findViewById(R.id.body_detalle);
        if (wvCuerpo != null) {
            // The asset base URL lets relative links and images in the body resolve against the
            // app's assets folder.
            wvCuerpo.loadDataWithBaseURL("file:///android_asset/", cuerpo, "text/html", "UTF-8", null);
        }
    }

	public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEntradilla() {
        return entradilla;
    }

    public void setEntradilla(String entradilla) {
        this.entradilla = entradilla;
    }

    public String getCuerpo() {
        return cuerpo;
    }

    public void setCuerpo(String cuerpo) {
        this.cuerpo = cuerpo;
    }

    public Date getFechaPublicacion() {
        return fechaPublicacion;
    }

    public void setFechaPublicacion(Date fechaPublicacion) {
        this.fechaPublicacion = fechaPublicacion;
    }

    public List<NewsCategoryDto> getCategorias() {
        return categorias;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
		this.show = true;
    }

    /**
     * Labels are joined in list order with a comma and a space, so labels A and B give "A, B".
     * With no categories the result is N/D.
     */
    public String getCategoryLabel() {
		StringBuffer stBuff = new StringBuffer();
		if (categorias != null && !categorias.isEmpty()) {
            boolean esPrimero = true;
            for (NewsCategoryDto newsCategory : categorias) {
                if (esPrimero) {
                    stBuff.append(newsCategory.getLabel());
                    esPrimero = false;
                } else {
                    stBuff.append(", ");
                    stBuff.append(newsCategory.getLabel());
                }
            }
        } else {
            stBuff.append("N/D");
        }

        return stBuff.toString();
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
