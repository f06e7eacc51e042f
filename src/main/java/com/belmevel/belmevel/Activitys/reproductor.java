package com.belmevel.belmevel.Activitys;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.belmevel.belmevel.R;

/**
 * Web player: loads the chosen source ("url" extra) full screen in a WebView with JavaScript on.
 * The callers also pass "animeid", "cap" and "opcion".
 */
public class reproductor extends AppCompatActivity {

    private WebView webReproductor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_reproductor);
        getSupportActionBar().hide();

        webReproductor = findViewById(R.id.webReproductor);
        webReproductor.getSettings().setJavaScriptEnabled(true);
        webReproductor.loadUrl(getIntent().getExtras().getString("url"));
    }
}
