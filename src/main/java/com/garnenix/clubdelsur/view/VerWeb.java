/*
 * Opens one of six social network pages in a WebView, chosen by the "accion" int extra. Every link
 * followed stays in the same view, and the back key walks back through page history before leaving
 * the screen.
 */
package com.garnenix.clubdelsur.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Configuracion;

public class VerWeb extends AppCompatActivity {
    private WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_web);

        // A missing extra gives 0, and 0 or any value outside 1 to 6 matches no case, so no page
        // is loaded.
        int accion = getIntent().getIntExtra("accion",0);

        //salir
        ImageView salir = findViewById(R.id.verwev_iv_regresar);
        salir.setOnClickListener(v-> finish());

        myWebView = findViewById(R.id.verwev_wv_pagina);

        //1-facebook club del sur, 2-instagram club del sur
        //3-twitter club del sur, 4- facebook emisora, 5- instagram emisora
        //6-twitter emisora
        switch (accion){
            // Each case joins a fixed site base with an account handle read from Configuracion.
            case 1:myWebView.loadUrl("https://www.facebook.com/"+ Configuracion.getFacebook());break;
            case 2:myWebView.loadUrl("https://www.instagram.com/"+ Configuracion.getInstagram());break;
            case 3:myWebView.loadUrl("https://twitter.com/"+Configuracion.getTwitter());break;
            case 4:myWebView.loadUrl("https://www.facebook.com/"+ Configuracion.getRadioFacebook());break;
            case 5:myWebView.loadUrl("https://www.instagram.com/"+ Configuracion.getRadioInstagram());break;
            case 6:myWebView.loadUrl("https://twitter.com/"+Configuracion.getRadioTwitter());break;
        }

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new VerWeb.MyWebViewClient());
    }

    /**
     * Loads each clicked link in this same view and returns true, so the URL is not handed to
     * another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            myWebView.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history, the back key goes to the previous page instead of closing
        // the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
}
