/*
 * Shows one episode of an anime, lets the user choose between up to nine video sources, previews
 * the chosen source in an embedded WebView and opens the reproductor activity to play it. The
 * anime id and episode number come from intent extras, and CargarAdapter fetches the episode's
 * sources through Retrofit. A successful response copies the sources into both this activity and
 * the static Backend fields, fills the option spinner and previews option 1. Spinner picks, play
 * buttons and a tap on the preview read those stored sources back. CargarAdapter's onPreExecute
 * has to record the new request in requesSrc before the call is enqueued, because the response
 * handler drops any answer whose call is not that latest request.
 */
package com.belmevel.belmevel.Activitys;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.Api.Sources.apiSources;
import com.belmevel.belmevel.Api.vistaAnime.apiCap;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.clases.adaptervistaAnime;
import com.belmevel.belmevel.clases.mainSources;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One episode screen. The prev/next arrows reuse this same instance: they change iCap and idCap
 * and start a new load instead of starting a new activity.
 */
public class vistaCapitulos extends AppCompatActivity {
    /**
     * The four finger states feed the WebView touch listener in CargarUrl, which uses them to tell
     * a tap (down then up) from a drag (down, move, up). Only a tap opens the player.
     */
    public static final int FINGER_RELEASED = 0;
    public static final int FINGER_TOUCHED = 1;
    public static final int FINGER_DRAGGING = 2;
    public static final int FINGER_UNDEFINED = 3;
    /**
     * Starts at RELEASED so that the first ACTION_DOWN moves to TOUCHED. The listener changes it
     * on every touch event, and the value carries over between CargarUrl calls because it is a
     * field.
     */
    private int fingerState = FINGER_RELEASED;
    /**
     * Set to 1 when prev/next starts a load and back to 0 after a successful response. It is only
     * written in this class.
     */
    int segundavez = 0;
    private TextView animeName;
    private TabLayout pestañas;
    private ViewPager viewPager;
    private ImageView btnPlay;
    private ProgressBar progresBar1;
    private TextView txtPlay;
    private ImageView capAnt;
    private ImageView capDes;
    private Servicios service;
    private Call<apiSources> requesSrc;
    private Retrofit retro;
    /**
     * Holds the parsed sources of the current response. Each response appends to it and then reads
     * element 0, so prev/next replace it with a new list before each load. Reusing the old list
     * would leave the previous episode at index 0.
     */
    private List<mainSources> srcList = new ArrayList<>();
    private TextView nombreCap;
    private WebView webView;
    /**
     * Episode number as an int, parsed from idCap. The prev/next handlers keep it between 1 and
     * Backend.numCapis and write it back into idCap as text.
     */
    int iCap;
    private String url;
    private View parent;
    adaptervistaAnime adapter;
    String idCap,idAnime,NameAnime;
    private View vista;
    private AppBarLayout appBar;
    private Spinner fReproductores;
    private Button animeDescName;
    /*Sources*/
    private String src1,src2,src3,src4,src5,src6,src7,src8,src9;
    /**
     * URL of the source now previewed. It starts as "" so that the play buttons do nothing until a
     * response or a spinner pick has set it. A rejected spinner pick leaves the previous value in
     * place.
     */
    private String srcGlobal="";
    private WebView webEjemplo;
    private String urlFinal1;
    private LinearLayout lSources;
    /**
     * Labels for the nine spinner options. Position i maps to Backend.src(i+1) in
     * obtenerDatosdeReproductorSeleccionado, so position 0 is src1 and position 8 is src9. The
     * spinner listener also uses the length 9 as its bound.
     */
    private String[] reproductores=new String[]{"OPT 1.","OPT 2.","OPT 3.","OPT 4.","OPT 5.","OPT 6.","OPT 7"
                                                    ,"OPT 8","OPT 9"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vista_capitulos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null for an intent without extras, and then these lookups throw. The
        // caller must supply "animeid" and "idCap", and may supply "AnimeName", which defaults to
        // "".
        idAnime=extras.getString("animeid");
        idCap=extras.getString("idCap");
        NameAnime=extras.getString("AnimeName","");
        // Trimmed before parsing, so " 12 " becomes 12. A missing or non-numeric idCap throws here
        // and the activity does not finish creating.
        iCap=Integer.parseInt(idCap.trim());
        // Backend.capAnt is set to Backend.capAct only after a successful load. Any difference
        // between the two means the stored sources belong to another episode, so the flag is
        // cleared.
        if(Backend.capAct!=Backend.capAnt){
            Utilidades.sources=false;
        }
        // Playback is marked as stopped on every entry. prev/next reset the same flag before they
        // load.
        Utilidades.reproduciendo=false;
        // Wires the views and starts the first load, but only when a network is available.
        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing the activity makes Up return to whatever screen started it.
        finish();
        return super.onSupportNavigateUp();
    }

    private void initViews(){
        txtPlay=findViewById(R.id.txtPlay);
        btnPlay=findViewById(R.id.btnPlay);
        capAnt=findViewById(R.id.backCap);
        capDes=findViewById(R.id.nxtCap);
        fReproductores=findViewById(R.id.fReproductor);
        progresBar1=findViewById(R.id.progressBar1);
        webEjemplo=findViewById(R.id.webEjemplo);
        animeDescName=findViewById(R.id.animeDescName);
        // Backend.nomAnime is static and is read here and in setTitle. It must already hold the
        // anime name before this activity starts, because the "AnimeName" extra is not used for
        // it.
        animeDescName.setText(Backend.nomAnime);
        animeDescName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the anime detail screen for the same id and finishes this one, so Back
                // from that screen does not return to this episode.
                Intent loadActi=new Intent(vistaCapitulos.this, vistaAnime.class);
                loadActi.putExtra("animeid",idAnime);
                startActivity(loadActi);
                finish();
            }
        });

        setTitle(Backend.nomAnime);
        txtPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // srcGlobal is "" until a source has been chosen or loaded, so a tap before the
                // response arrives is ignored. After that, the player receives the source now
                // previewed.
                if(!srcGlobal.isEmpty()){
                    Intent loadActi=new Intent(vistaCapitulos.this, reproductor.class);
                    loadActi.putExtra("url",srcGlobal);
                    loadActi.putExtra("animeid",idAnime);
                    loadActi.putExtra("cap",idCap);
                    // Every launch of reproductor in this file passes "1" as the opcion extra,
                    // whichever source was picked.
                    loadActi.putExtra("opcion","1");
                    startActivity(loadActi);
                }
            }
        });
        // The play icon repeats the play text's behaviour, so both views start the player with the
        // same extras.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!srcGlobal.isEmpty()){
                    Intent loadActi=new Intent(vistaCapitulos.this, reproductor.class);
                    loadActi.putExtra("url",srcGlobal);
                    loadActi.putExtra("animeid",idAnime);
                    loadActi.putExtra("cap",idCap);
                    loadActi.putExtra("opcion","1");
                    startActivity(loadActi);
                }
            }
        });
        capAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound: on episode 1 only a toast is shown. Otherwise, for example, iCap 5
                // becomes 4 and idCap becomes "4". The new request is then built from "4" in
                // CargarAdapter.onPreExecute.
                if(iCap!=1){
                    appBar=null;
                    segundavez=1;
                    Utilidades.rotacion=0;
                    Utilidades.reproduciendo=false;
                    // The list must be replaced before the new request, because the response
                    // appends to it and reads index 0.
                    srcList=new ArrayList<>();
                    iCap--;
                    idCap=String.valueOf(iCap);
                    // The three arguments are the activity's current fields, but onPreExecute
                    // replaces all three before they are used.
                    new CargarAdapter(service,requesSrc,retro).execute();
                }else{
                    Toast.makeText(vistaCapitulos.this,getResources().getString(R.string.primerCapitulo), Toast.LENGTH_SHORT).show();
                }
            }
        });

        capDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper bound taken from the static Backend.numCapis. For example, with numCapis
                // 12 and iCap 12, only the "last episode" toast appears. With iCap 11, episode
                // "12" is loaded.
                if(iCap!=Backend.numCapis){
                    srcList=new ArrayList<>();
                    appBar=null;
                    segundavez=1;
                    Utilidades.reproduciendo=false;
                    Utilidades.rotacion=0;
                    iCap++;
                    idCap=String.valueOf(iCap);
                    new CargarAdapter(service,requesSrc,retro).execute();
                }else{
                    Toast.makeText(vistaCapitulos.this,getResources().getString(R.string.ultimoCapitulo), Toast.LENGTH_SHORT).show();
                }
            }
        });
        nombreCap=findViewById(R.id.NombreCap);
        // The connectivity check only guards this first load. The prev/next arrows start loads
        // without it, and their failures are reported by onFailure.
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo() returns null when no network is active, which the null check
        // covers before isConnected().
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            new CargarAdapter(service,requesSrc,retro).execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.noconexion), Toast.LENGTH_SHORT).show();
        }
    }
    /*Metodo para mostrar muchos resultados*/
    private void llenarSources(String Src,int opcion){
        if(opcion==1) {
            final LinearLayout conteinerLinearLayout = new LinearLayout(this);
            conteinerLinearLayout.setPadding(10,10,10,10);
            conteinerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView radioButton=new ImageView(this);
            radioButton.setImageResource(R.drawable.ic_playcapitulo);
            TextView serverCap=new TextView(this);
            serverCap.setText("Opcion 1(Preferido)");
            serverCap.setTextSize(25);
            // Backend.src1 is read when the row is tapped, not when it is built. A later load
            // therefore changes what an existing row opens.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src1);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            serverCap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src1);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            // Icon first, then label, in a horizontal row. Both have the same click action, so
            // either one starts playback.
            conteinerLinearLayout.addView(radioButton);
            conteinerLinearLayout.addView(serverCap);
            lSources.addView(conteinerLinearLayout);
        }
        else if(opcion==2){
            final LinearLayout conteinerLinearLayout = new LinearLayout(this);
            conteinerLinearLayout.setPadding(10,10,10,10);
            conteinerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView radioButton=new ImageView(this);
            radioButton.setImageResource(R.drawable.ic_playcapitulo);
            TextView serverCap=new TextView(this);
            serverCap.setText("Opcion 2");
            serverCap.setTextSize(25);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src2);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            serverCap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src2);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            conteinerLinearLayout.addView(radioButton);
            conteinerLinearLayout.addView(serverCap);
            lSources.addView(conteinerLinearLayout);
        }
        else if(opcion==3){
            final LinearLayout conteinerLinearLayout = new LinearLayout(this);
            conteinerLinearLayout.setPadding(10,10,10,10);
            conteinerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView radioButton=new ImageView(this);
            radioButton.setImageResource(R.drawable.ic_playcapitulo);
            TextView serverCap=new TextView(this);
            serverCap.setText("Opcion 3");
            serverCap.setTextSize(25);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src3);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            serverCap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src3);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            conteinerLinearLayout.addView(radioButton);
            conteinerLinearLayout.addView(serverCap);
            lSources.addView(conteinerLinearLayout);
        }
        else if(opcion==4){
            final LinearLayout conteinerLinearLayout = new LinearLayout(this);
            conteinerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            conteinerLinearLayout.setPadding(10,10,10,10);
            ImageView radioButton=new ImageView(this);
            radioButton.setImageResource(R.drawable.ic_playcapitulo);
            TextView serverCap=new TextView(this);
            serverCap.setText("Opcion 4");
            serverCap.setTextSize(25);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src4);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            serverCap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src4);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            conteinerLinearLayout.addView(radioButton);
            conteinerLinearLayout.addView(serverCap);
            lSources.addView(conteinerLinearLayout);
        }
        else if(opcion==5){
            final LinearLayout conteinerLinearLayout = new LinearLayout(this);
            conteinerLinearLayout.setPadding(10,10,10,10);
            conteinerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView radioButton=new ImageView(this);
            radioButton.setImageResource(R.drawable.ic_playcapitulo);
            TextView serverCap=new TextView(this);
            serverCap.setText("Opcion 5");
            serverCap.setTextSize(25);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src5);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            serverCap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src5);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            conteinerLinearLayout.addView(radioButton);
            conteinerLinearLayout.addView(serverCap);
            lSources.addView(conteinerLinearLayout);
        }
        else if(opcion==6){
            final LinearLayout conteinerLinearLayout = new LinearLayout(this);
            conteinerLinearLayout.setPadding(10,10,10,10);
            conteinerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView radioButton=new ImageView(this);
            radioButton.setImageResource(R.drawable.ic_playcapitulo);
            TextView serverCap=new TextView(this);
            serverCap.setText("Opcion 6");
            serverCap.setTextSize(25);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src6);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            serverCap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src6);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            conteinerLinearLayout.addView(radioButton);
            conteinerLinearLayout.addView(serverCap);
            lSources.addView(conteinerLinearLayout);
        }
        else if(opcion==7){
            final LinearLayout conteinerLinearLayout = new LinearLayout(this);
            conteinerLinearLayout.setPadding(10,10,10,10);
            conteinerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView radioButton=new ImageView(this);
            radioButton.setImageResource(R.drawable.ic_playcapitulo);
            TextView serverCap=new TextView(this);
            serverCap.setText("Opcion 7");
            serverCap.setTextSize(25);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src7);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            serverCap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src7);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            conteinerLinearLayout.addView(radioButton);
            conteinerLinearLayout.addView(serverCap);
            lSources.addView(conteinerLinearLayout);
        }
        else if(opcion==8){
            final LinearLayout conteinerLinearLayout = new LinearLayout(this);
            conteinerLinearLayout.setPadding(10,10,10,10);
            conteinerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView radioButton=new ImageView(this);
            radioButton.setImageResource(R.drawable.ic_playcapitulo);
            TextView serverCap=new TextView(this);
            serverCap.setText("Opcion 8");
            serverCap.setTextSize(25);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src8);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            serverCap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src8);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            conteinerLinearLayout.addView(radioButton);
            conteinerLinearLayout.addView(serverCap);
            lSources.addView(conteinerLinearLayout);
        }
        else if(opcion==9){
            final LinearLayout conteinerLinearLayout = new LinearLayout(this);
            conteinerLinearLayout.setPadding(10,10,10,10);
            conteinerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView radioButton=new ImageView(this);
            radioButton.setImageResource(R.drawable.ic_playcapitulo);
            TextView serverCap=new TextView(this);
            serverCap.setText("Opcion 9");
            serverCap.setTextSize(25);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src9);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            serverCap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                    reproducir.putExtra("url",Backend.src9);
                    reproducir.putExtra("animeid", idAnime);
                    reproducir.putExtra("cap", idCap);
                    reproducir.putExtra("opcion", "1");
                    startActivity(reproducir);
                }
            });
            conteinerLinearLayout.addView(radioButton);
            conteinerLinearLayout.addView(serverCap);
            lSources.addView(conteinerLinearLayout);
        }
    }

    /**
     * Maps a spinner position to a stored source: 0 is src1, 1 is src2, up to 8 for src9. For
     * example, posicion 3 previews Backend.src4 and makes it the play target. A source that is ""
     * or the literal "undefined" only shows a toast, and srcGlobal keeps its previous source. A
     * null Backend.srcN would throw on equals. Positions outside 0 to 8 do nothing, and the
     * spinner listener already filters them out.
     */
    public void obtenerDatosdeReproductorSeleccionado(int posicion){
            if(posicion==0) {
                if(!Backend.src1.equals("") && !Backend.src1.equals("undefined")){
                    // Preview first, then the play target. Both use the same string, so the
                    // preview and the play buttons stay in step.
                    CargarUrl(Backend.src1);
                    srcGlobal=Backend.src1;
                }else{
                    Toast.makeText(this, getResources().getString(R.string.otraopcion), Toast.LENGTH_SHORT).show();
                }
            }
            else if(posicion==1){
                if(!Backend.src2.equals("") && !Backend.src2.equals("undefined")){
                    CargarUrl(Backend.src2);
                    srcGlobal=Backend.src2;
                }else{
                    Toast.makeText(this, getResources().getString(R.string.otraopcion), Toast.LENGTH_SHORT).show();
                }
            }
            else if(posicion==2){
                if(!Backend.src3.equals("") && !Backend.src3.equals("undefined")){
                    CargarUrl(Backend.src3);
                    srcGlobal=Backend.src3;
                }else{
                    Toast.makeText(this, getResources().getString(R.string.otraopcion), Toast.LENGTH_SHORT).show();
                }
            }
            else if(posicion==3){
                if(!Backend.src4.equals("") && !Backend.src4.equals("undefined")){
                    CargarUrl(Backend.src4);
                    srcGlobal=Backend.src4;
                }else{
                    Toast.makeText(this, getResources().getString(R.string.otraopcion), Toast.LENGTH_SHORT).show();
                }
            }
            else if(posicion==4){
                if(!Backend.src5.equals("") && !Backend.src5.equals("undefined")){
                    CargarUrl(Backend.src5);
                    srcGlobal=Backend.src5;
                }else{
                    Toast.makeText(this, getResources().getString(R.string.otraopcion), Toast.LENGTH_SHORT).show();
                }
            }
            else if(posicion==5){
                if(!Backend.src6.equals("") && !Backend.src6.equals("undefined")){
                    CargarUrl(Backend.src6);
                    srcGlobal=Backend.src6;
                }else{
                    Toast.makeText(this, getResources().getString(R.string.otraopcion), Toast.LENGTH_SHORT).show();
                }
            }
            else if(posicion==6){
                if(!Backend.src7.equals("") && !Backend.src7.equals("undefined")){
                    CargarUrl(Backend.src7);
                    srcGlobal=Backend.src7;
                }else{
                    Toast.makeText(this, getResources().getString(R.string.otraopcion), Toast.LENGTH_SHORT).show();
                }
            }
            else if(posicion==7){
                if(!Backend.src8.equals("") && !Backend.src8.equals("undefined")){
                    CargarUrl(Backend.src8);
                    srcGlobal=Backend.src8;
                }else{
                    Toast.makeText(this, getResources().getString(R.string.otraopcion), Toast.LENGTH_SHORT).show();
                }
            }
            else if(posicion==8){
                if(!Backend.src9.equals("") && !Backend.src9.equals("undefined")){
                    CargarUrl(Backend.src9);
                    srcGlobal=Backend.src9;
                }else{
                    Toast.makeText(this, getResources().getString(R.string.otraopcion), Toast.LENGTH_SHORT).show();
                }
            }

    }

    /**
     * Previews one source URL in webEjemplo and installs the tap-to-play listener on it. The url
     * parameter hides the field of the same name, and the listener captures this parameter. A
     * later call installs a new listener, which replaces the older one, so the player always gets
     * the URL of the latest call.
     */
    private void CargarUrl(String url){
        // Every JavaScript alert, confirm and prompt from the page is cancelled and reported as
        // handled by returning true. No dialog appears, and the page sees a cancelled result.
        WebChromeClient client=new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult resultCustom) {
                resultCustom.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                result.cancel();
                return true;
            }
        };
        // Keeps the default page-finished behaviour. Together with the override below, this client
        // keeps every page-initiated navigation inside the current page.
        WebViewClient clienteWeb = new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            // Block any navigation out of the embedded player
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        };
        // A null url skips all loading. The touch listener below is still installed, and a tap
        // would then start the player with a null "url" extra.
        if(url!=null){
            webEjemplo=findViewById(R.id.webEjemplo);
            Log.e("URL:",url);
            // Stays "" only until the branch below picks either the raw url or the iframe wrapper.
            String urlFinal="";
            // htmlEncode escapes quotes and ampersands so the URL cannot end the src attribute
            // early. For example, a&b becomes a&amp;b, which the HTML parser reads back as a&b.
            String url2="<html><body><div style=\"max-width: 100%;height: auto;\" class=\"embed-container\" id=\"embed-container\"><iframe style=\"position:fixed; top:0px; left:0px; bottom:0px; right:0px; width:100%; height:100%; border:none; margin:0; padding:0; overflow:hidden; z-index:999999;\" src=\""+TextUtils.htmlEncode(url)+"\" scrolling=\"no\" allowfullscreen=\"\" width=\"560\" height=\"315\" frameborder=\"0\"></iframe></div></body></html>";
            // Any URL containing "html" anywhere is used as is. Others are wrapped in the iframe
            // page. For example, a URL ending in "/embed.html" is kept, while one ending in
            // "/v/abc" becomes the full-screen iframe page.
            if(url.indexOf("html")!=-1){
                urlFinal=url;
            }else{
                urlFinal=url2;
            }

            // JavaScript, DOM storage and wide-viewport layout are turned on for the page about to
            // load. These settings are applied again on every call.
            WebSettings settings=webEjemplo.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setJavaScriptEnabled(true);
            // The second setPluginState call overrides the first, so ON_DEMAND is the setting that
            // takes effect.
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            settings.setAllowFileAccess(true);
            settings.setSupportMultipleWindows(true);
            // Pages loaded from file URLs get no access to other files or to other origins, even
            // though file access as such is allowed above.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            // Together with multiple-window support, scripts may ask to open windows without a
            // user gesture. onCreateWindow is not overridden, so no new window is created for
            // them.
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            webEjemplo.setWebChromeClient(client);
            webEjemplo.setWebViewClient(clienteWeb);
            webEjemplo.setVerticalScrollBarEnabled(true);
            webEjemplo.setHorizontalScrollBarEnabled(true);
            // LOAD_NO_CACHE makes every preview fetch from the network rather than from the
            // WebView cache.
            webEjemplo.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // URLs without "html" that contain "mega", "yourupload" or "my.mail.ru" are loaded
            // directly rather than wrapped. All other non-html URLs go through loadData with the
            // iframe markup. Since an html-looking URL already made urlFinal the raw url, loadUrl
            // is used for those too.
            if(url.indexOf("html")==-1){
                if(url.indexOf("mega")!=-1 || url.indexOf("yourupload")!=-1 || url.indexOf("my.mail.ru")!=-1){
                    webEjemplo.loadUrl(url);
                }else{
                    webEjemplo.loadData(urlFinal,"text/html","utf-8");
                }
            }else{
                webEjemplo.loadUrl(url);
            }


        }

        // Tap detection: DOWN from RELEASED goes to TOUCHED, MOVE goes to DRAGGING, and UP from
        // DRAGGING only resets. For example, DOWN then UP opens the player, while DOWN, MOVE, UP
        // does not. Returning false lets the WebView still handle every event itself.
        webEjemplo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        // Every state except DRAGGING counts as a tap here, UNDEFINED included.
                        // After a cancelled gesture the state is UNDEFINED, the next DOWN keeps it
                        // UNDEFINED, and the following UP still opens the player.
                        if (fingerState != FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                            //CARGAR LA NUEVA VENTANA
                            final Intent reproducir = new Intent(vistaCapitulos.this, reproductor.class);
                            // The captured parameter is passed, not srcGlobal, so the player gets
                            // the URL this listener was installed for.
                            reproducir.putExtra("url",url);
                            reproducir.putExtra("animeid", idAnime);
                            reproducir.putExtra("cap", idCap);
                            reproducir.putExtra("opcion", "1");
                            startActivity(reproducir);
                        } else if (fingerState == FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                        } else {
                            fingerState = FINGER_UNDEFINED;
                        }
                        break;
                    }
                    // A DOWN that arrives while the state is not RELEASED (for example, after a
                    // cancelled gesture) gives UNDEFINED instead of TOUCHED.
                    case MotionEvent.ACTION_DOWN: {
                        if (fingerState == FINGER_RELEASED) {
                            fingerState = FINGER_TOUCHED;
                        } else {
                            fingerState = FINGER_UNDEFINED;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Repeated MOVE events keep DRAGGING. A MOVE that does not follow a DOWN
                        // gives UNDEFINED.
                        if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING) {
                            fingerState = FINGER_DRAGGING;
                        } else {
                            fingerState = FINGER_UNDEFINED;
                        }
                        break;
                    }

                    // Any other action, such as ACTION_CANCEL or an extra pointer going down, sets
                    // UNDEFINED. That state is only left at the next UP.
                    default: {
                        fingerState = FINGER_UNDEFINED;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the activity leaves the foreground, the preview is replaced with the urlFinal1
        // content, so the embedded page does not stay loaded behind the player.
        webEjemplo.loadData(urlFinal1,"text/html","utf-8");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Loads the sources for the current idCap. onPreExecute builds the request on the main thread,
     * and doInBackground only enqueues it. Retrofit on Android delivers onResponse and onFailure
     * on the main thread, so the handlers can touch views directly. onPostExecute usually runs
     * before the answer arrives.
     */
    private class CargarAdapter extends AsyncTask<Void,Void,Void>{
        Retrofit retro;
        Call<apiSources> requesSrc;
        Servicios service;
        /**
         * The passed values are kept only until onPreExecute overwrites all three, so callers may
         * pass nulls.
         */
        public CargarAdapter(Servicios ser,Call<apiSources> req,Retrofit ret){
            retro=ret;
            requesSrc=req;
            service=ser;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new Retrofit client is built for every load, with Utilidades.urlServicios as its
            // base URL and Gson converting the body into apiSources.
            retro=new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service= retro.create(Servicios.class);
            Log.e("JEJE",idCap + " -- "+idAnime);
            // idCap is read now, on the main thread, so the request carries the episode that
            // prev/next has just set. The third argument is always "".
            requesSrc=service.listaSources(idCap,idAnime,"");
            // Publishes this call as the newest request before it is enqueued. The response guard
            // compares against this field, so any earlier call still in flight is ignored.
            vistaCapitulos.this.requesSrc=requesSrc;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only the task's own references are cleared. The enqueued call and the activity's
            // requesSrc field are not affected.
            retro=null;
            service=null;
            requesSrc=null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // enqueue returns at once, so doInBackground finishes right away and the response is
            // handled later by the callback below.
            requesSrc.enqueue(new Callback<apiSources>() {
                @Override
                public void onResponse(Call<apiSources> call, Response<apiSources> response) {
                    // Only the answer to the newest request is shown. An earlier one, still
                    // pending when prev/next was tapped again, would add its episode to srcList.
                    if(call!=vistaCapitulos.this.requesSrc){
                        return;
                    }
                    // An HTTP error shows only the status code as text, for example "404", and
                    // hides the progress bar without changing the current sources.
                    if(!response.isSuccessful()){
                        Toast.makeText(vistaCapitulos.this,""+response.code(),Toast.LENGTH_SHORT).show();
                        progresBar1.setVisibility(View.INVISIBLE);
                        return;
                    }
                    apiSources srcResultado=response.body();
                    // estado 1 means the body carries sources, and any other value only shows a
                    // toast. Results are appended to srcList and element 0 is then read, so the
                    // list must be fresh for each episode, and only one answer may fill it.
                    if(srcResultado.estado==1){
                        for (apiCap i:srcResultado.srcs) {
                            // Each apiCap becomes a mainSources holding the episode number, the
                            // nine sources, Visto and sourcemp4, in the order the server sends
                            // them.
                            srcList.add(new mainSources(i.numero_cap, i.source1,i.source2,i.source3,i.source4,
                                    i.source5,i.source6,i.source7,i.source8,i.source9,i.Visto,i.sourcemp4));
                        }
                        // An estado of 1 with an empty srcs list leaves srcList empty, and get(0)
                        // then throws IndexOutOfBoundsException.
                        nombreCap.setText("Capitulo "+srcList.get(0).getCa_Num());
                        Backend.nombreCap="Capitulo "+srcList.get(0).getCa_Num();
                        src1=srcList.get(0).getSrc1();
                        // Each source is copied both to this activity and to the static Backend
                        // field. The spinner, the option rows and the default preview all read the
                        // Backend copy.
                        Backend.src1=srcList.get(0).getSrc1();
                        src2=srcList.get(0).getSrc2();
                        Backend.src2=srcList.get(0).getSrc2();
                        src3=srcList.get(0).getSrc3();
                        Backend.src3=srcList.get(0).getSrc3();
                        src4=srcList.get(0).getSrc4();
                        Backend.src4=srcList.get(0).getSrc4();
                        src5=srcList.get(0).getSrc5();
                        Backend.src5=srcList.get(0).getSrc5();
                        src6=srcList.get(0).getSrc6();
                        Backend.src6=srcList.get(0).getSrc6();
                        src7=srcList.get(0).getSrc7();
                        Backend.src7=srcList.get(0).getSrc7();
                        src8=srcList.get(0).getSrc8();
                        Backend.src8=srcList.get(0).getSrc8();
                        src9=srcList.get(0).getSrc9();
                        Backend.src9=srcList.get(0).getSrc9();

                        // The adapter is rebuilt on every successful response, so the spinner
                        // always shows all nine labels, whatever sources the episode actually has.
                        fReproductores.setAdapter(
                                new ArrayAdapter(vistaCapitulos.this, android.R.layout.simple_list_item_1, reproductores)
                        );
                        // Selects option 1 before the listener is attached. The option 1 preview
                        // is started explicitly further down.
                        fReproductores.setSelection(0,true);
                        View v = fReproductores.getSelectedView();
                        ((TextView)v).setTextColor(getResources().getColor(R.color.blanco));
                        fReproductores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                                Log.e("URL POS:",""+position);
                                TextView myText = (TextView) view;
                                myText.setTextColor(getResources().getColor(R.color.blanco));
                                // Bounds check against the nine labels. Positions 0 to 8 are
                                // passed on; anything else only shows a toast.
                                if(position>=0 && position< reproductores.length){
                                    obtenerDatosdeReproductorSeleccionado(position);
                                }else{
                                    Toast.makeText(vistaCapitulos.this,getResources().getString(R.string.noexisteReproductor),Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // Option 1 is previewed without the "" or "undefined" check that spinner
                        // picks go through, and srcGlobal takes its value either way.
                        CargarUrl(Backend.src1);
                        srcGlobal=Backend.src1;
                        // Marks the stored sources as belonging to the current episode. onCreate
                        // compares these two values to decide whether Utilidades.sources must be
                        // cleared.
                        Backend.capAnt=Backend.capAct;
                        segundavez=0;
                        // Signals through the shared Utilidades flag that sources are now loaded.
                        // It is cleared again in onCreate when the episodes differ.
                        Utilidades.sources=true;
                    }else{
                        // Any estado other than 1 shows a fixed message and leaves the previous
                        // episode's sources and preview in place.
                        Toast.makeText(vistaCapitulos.this,"No se obtuvieron datos",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<apiSources> call, Throwable t) {
                    Toast.makeText(vistaCapitulos.this,"Error:"+t.getMessage(),Toast.LENGTH_SHORT).show();
                    progresBar1.setVisibility(View.INVISIBLE);
                }
            });
            // Returning null is the only result: the work is already handed to Retrofit's own
            // threads through enqueue.
            return null;
        }
    }

}
