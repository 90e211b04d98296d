package com.dravenix.onecorporative;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.dravenix.onecorporative.dto.NewDto;

/**
 * Detalle de una noticia. HomeActivity deja el NewDto pulsado en la sesión bajo "newDto" y esta
 * pantalla lo pinta con NewDto.setDetailView (imagen, título, categoría, fecha y cuerpo HTML).
 */
public class NewsDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As a popup it does not take the current-activity slot, so HomeActivity is not finished
        // and back returns to it. Must be set before super.onCreate, which reads it.
        isPopup = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        NewDto newDto = (NewDto) OneCorporativeApp.getSession().get("newDto");
        newDto.setDetailView(findViewById(android.R.id.content));
    }
}
