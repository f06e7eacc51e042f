/*
 * Shows one chapter of an anime and lets the user pick a playback source for it. The anime id and
 * chapter id come from the launching Intent. CargarAdapter fetches that chapter's sources from the
 * web service, then shows one button for each source that is present and opens a player activity
 * with the chosen URL. The arrow buttons change iCap/idCap and rerun CargarAdapter, btnVisto
 * toggles the watched mark through inserdelVisto, and the report dialog sends a message through
 * reportar. Each task builds a Retrofit client in onPreExecute and enqueues one call, whose
 * callback updates views, the activity fields and static fields in Backend and Utilidades.
 */
package com.belmevel.belmevel.Activitys;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.belmevel.belmevel.Api.Generales.apiRegUser;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.Api.Sources.apiSources;
import com.belmevel.belmevel.Api.vistaAnime.apiCap;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.Utilidades.sharedPrefs;
import com.belmevel.belmevel.clases.mainSources;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class vistacapitulos1 extends AppCompatActivity {
    private AppBarLayout appBar;
    private ViewPager viewPager;
    private TabLayout pestañas;
    private View vista;
    private View parent;
    private WebView webView;
    /**
     * sourcemp4 holds the MP4 source of the chapter last loaded; btnRecomendado hands it to
     * reproductorMp4, and an empty value hides that button.
     */
    private String urlFinal1,url,sourcemp4;
    /**
     * btnOP1 to btnOP9 pair one-to-one with src1 to src9, and btnRecomendado pairs with sourcemp4.
     */
    private Button btnOP1,btnOP2,btnOP3,btnOP4,btnOP5,btnOP6,btnOP7,btnOP8,btnOP9,btnRecomendado;
    private ImageView btnPlay;
    private TextView txtPlay;

    private TextView lblFooter,lblFooter1;

    private ImageView btnVisto;
    /**
     * These four fields are assigned only inside reportar.onPreExecute. CargarAdapter and
     * inserdelVisto receive them through their constructors but build fresh instances in their own
     * onPreExecute, so the values passed in are never used for a request.
     */
    private Retrofit retro;
    private Servicios service;
    private Call<apiSources> requesSrc;
    private Call<apiRegUser> requestReportar;
    /**
     * Raw source strings for the chapter on screen, copied from the first entry of the last
     * successful response; the value "---" means that slot has no source.
     */
    private String src1,src2,src3,src4,src5,src6,src7,src8,src9;
    private LinearLayout lSources;
    /**
     * Set to 1 when an arrow tap starts a reload and set back to 0 when the server answers.
     */
    int segundavez = 0;
    private ProgressBar progresBar;
    private ImageView capAnt;
    private ImageView capDes;

    private AlertDialog modalReportar;
    private Button animeDescName;
    private TextView animeName;
    private TextView nombreCap;
    /**
     * Whether the current chapter counts as watched. It comes from the response's Visto value
     * (greater than 0 means watched) and from a successful toggle, and it decides whether a tap on
     * btnVisto sends "0" or "1".
     */
    private boolean tieneVisto;
    private ImageView btnReportar;
    private  TextView lblOpcion;
    /**
     * Numeric form of idCap, kept in step with it by the arrow buttons; the arrows keep it between
     * 1 and Backend.numCapis.
     */
    int iCap;
    //anuncios
    private AdView adView;
    private LinearLayout banner_container;
    String idAnime,idCap,NameAnime;
    /**
     * Collects every entry of a sources response, but only index 0 is read. The arrows replace it
     * with an empty list before reloading; otherwise new entries would be appended after the old
     * ones and get(0) would still return the previous chapter.
     */
    private  List<mainSources> srcList = new ArrayList<>();
    private sharedPrefs preferencias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vistacapitulos1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extras must be present. The chapter id must be a decimal integer string: " 12 "
        // trims to "12" and parses to 12, while any other text makes parseInt throw
        // NumberFormatException.
        Bundle extras = getIntent().getExtras();
        idAnime = extras.getString("animeid");
        idCap = extras.getString("idCap");
        // Falls back to an empty string when the Intent has no anime name.
        NameAnime = extras.getString("AnimeName","");
        preferencias = new sharedPrefs(vistacapitulos1.this);
        iCap = Integer.parseInt(idCap.trim());
        // The sources flag is cleared when the static current and previous chapter values differ.
        // A successful load copies capAct into capAnt and sets the flag back to true.
        if(Backend.capAct != Backend.capAnt){
            Utilidades.sources = false;
        }
        // A newly opened chapter always starts out not playing.
        Utilidades.reproduciendo = false;
        initViews();
    }

    /**
     * Reuses opciones_layout as a report form: it retitles the dialog, relabels its button as the
     * send action and shows the hidden options block. With idCap "5" and anime name X, the label
     * reads the curriounError text, then "5", then the delAnime text, then `X´. Clicking the
     * button starts reportar with whatever the user typed, which may be empty, and closes the
     * dialog.
     */
    private void Reportar(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.opciones_layout,null);
        Button btnCerrar = view.findViewById(R.id.btnCerrar);
        TextView txtTitulo = view.findViewById(R.id.txtTitulo);
        txtTitulo.setText(getResources().getString(R.string.reportar));
        btnCerrar.setText(getResources().getString(R.string.reportarBtn));
        LinearLayout lyOpcion = view.findViewById(R.id.lyOpciones);
        EditText error = view.findViewById(R.id.mensajeError);

        TextView lblError = view.findViewById(R.id.lbl1);
        String cadenaError = getResources().getString(R.string.curriounError) + " " +idCap +" "+
                getResources().getString(R.string.delAnime)+" `"+animeDescName.getText()+"´";
        lblError.setText(cadenaError);
        error.setHint(getResources().getString(R.string.especificaErrorocurrido));
        error.setFocusable(true);
        lyOpcion.setVisibility(View.VISIBLE);
        btnCerrar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                new reportar(error.getText().toString()).execute();
                modalReportar.dismiss();
            }

        });

        builder.setView(view);
        // The click listener dismisses the dialog through this field, which is assigned here,
        // before the dialog is shown and so before any click can happen.
        modalReportar = builder.create();
        if(modalReportar != null){
            modalReportar.show();
        }
    }

    //region boton atras navegacion
    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen directly instead of relying only on the default up navigation.
        finish();
        return super.onSupportNavigateUp();
    }
    //endregion

    private void changeVisibility(int state){
        // VISIBLE hides the progress bar and shows the navigation and info controls. The source
        // buttons and footer labels are not touched in this case, because CargarAdapter sets each
        // source button itself.
        if(state == View.VISIBLE)
        {
            progresBar.setVisibility(View.GONE);
            /*
            * CONTROLES
            * */
            capAnt.setVisibility(View.VISIBLE);
            capDes.setVisibility(View.VISIBLE);
            animeDescName.setVisibility(View.VISIBLE);
            nombreCap.setVisibility(View.VISIBLE);
            btnVisto.setVisibility(View.VISIBLE);
            btnReportar.setVisibility(View.VISIBLE);
            lblOpcion.setVisibility(View.VISIBLE);
        }else{
            /*
             * CONTROLES
             * */
            progresBar.setVisibility(View.VISIBLE);
            capAnt.setVisibility(View.GONE);
            capDes.setVisibility(View.GONE);
            animeDescName.setVisibility(View.GONE);
            nombreCap.setVisibility(View.GONE);
            btnVisto.setVisibility(View.GONE);
            btnReportar.setVisibility(View.GONE);
            lblFooter.setVisibility(View.GONE);
            lblFooter1.setVisibility(View.GONE);
            lblOpcion.setVisibility(View.GONE);

            btnOP1.setVisibility(View.GONE);
            btnOP2.setVisibility(View.GONE);
            btnOP3.setVisibility(View.GONE);
            btnOP4.setVisibility(View.GONE);
            btnOP5.setVisibility(View.GONE);
            btnOP6.setVisibility(View.GONE);
            btnOP7.setVisibility(View.GONE);
            btnOP8.setVisibility(View.GONE);
            btnOP9.setVisibility(View.GONE);
            btnRecomendado.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: every view that changeVisibility touches must be looked up before the
     * call to changeVisibility(View.GONE) near the end, and that call must run before the first
     * CargarAdapter starts.
     */
    private void initViews(){


        btnRecomendado = findViewById(R.id.btnRecomendado);

        //region anuncios
        // Instantiate a AdView object.
        banner_container= findViewById(R.id.banner_container);
        // Builds an Audience Network banner, adds it to the banner container and requests an ad;
        // onDestroy releases it.
        adView = new AdView(this, "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();
        //endregion

        //region txtfooter
        lblFooter = findViewById(R.id.lblFooter);
        lblFooter1 = findViewById(R.id.lblFooter1);
        //endregion txt footer
        lblOpcion = findViewById(R.id.lblOpcion);
        btnReportar = findViewById(R.id.btnReportar);
        btnVisto = findViewById(R.id.btnVistos);
        progresBar = findViewById(R.id.progressBar);
        capAnt = findViewById(R.id.backCap);
        capDes = findViewById(R.id.nxtCap);
        animeDescName = findViewById(R.id.animeDescName);
        // Shows the static Backend.nomAnime value, not the AnimeName extra.
        animeDescName.setText(Backend.nomAnime);
        animeDescName.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Opens the anime's detail screen and finishes this one, so pressing back there
                // does not come back to this chapter.
                Intent intent = new Intent(vistacapitulos1.this,vistaAnime.class);
                intent.putExtra("animeid",idAnime);
                startActivity(intent);
                finish();
            }
        });
        btnVisto.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                    // When the chapter is already watched the task sends "0" to remove the mark,
                    // otherwise "1" to add it. tieneVisto only changes once the server confirms
                    // with estado 1.
                    if(tieneVisto){
                        new inserdelVisto(view,service,requestReportar,retro,"0").execute();
                    }else{
                        new inserdelVisto(view,service,requestReportar,retro,"1").execute();
                    }
            }
        });

        btnReportar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
               Reportar();
            }

        });



        btnOP1 =findViewById(R.id.btnOP1);
        btnOP2 =findViewById(R.id.btnOP2);
        btnOP3 =findViewById(R.id.btnOP3);
        btnOP4 =findViewById(R.id.btnOP4);
        btnOP5 =findViewById(R.id.btnOP5);
        btnOP6 =findViewById(R.id.btnOP6);
        btnOP7 =findViewById(R.id.btnOP7);
        btnOP8 =findViewById(R.id.btnOP8);
        btnOP9 =findViewById(R.id.btnOP9);

        //region onclick sources

        btnOP1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(vistacapitulos1.this,reproductor.class);
                intent.putExtra("url",src1);
                intent.putExtra("animeid",idAnime);
                intent.putExtra("cap",idCap);
                intent.putExtra("opcion","1");
                startActivity(intent);

            }
        });

        btnOP2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(vistacapitulos1.this,reproductor.class);
                intent.putExtra("url",src2);
                intent.putExtra("animeid",idAnime);
                intent.putExtra("cap",idCap);
                intent.putExtra("opcion","1");
                startActivity(intent);
            }
        });

        btnOP3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(vistacapitulos1.this,reproductor.class);
                intent.putExtra("url",src3);
                intent.putExtra("animeid",idAnime);
                intent.putExtra("cap",idCap);
                intent.putExtra("opcion","1");
                startActivity(intent);
            }
        });

        btnOP4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(vistacapitulos1.this,reproductor.class);
                intent.putExtra("url",src4);
                intent.putExtra("animeid",idAnime);
                intent.putExtra("cap",idCap);
                intent.putExtra("opcion","1");
                startActivity(intent);
            }
        });

        btnOP5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(vistacapitulos1.this,reproductor.class);
                intent.putExtra("url",src5);
                intent.putExtra("animeid",idAnime);
                intent.putExtra("cap",idCap);
                intent.putExtra("opcion","1");
                startActivity(intent);
            }
        });

        btnOP6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(vistacapitulos1.this,reproductor.class);
                intent.putExtra("url",src6);
                intent.putExtra("animeid",idAnime);
                intent.putExtra("cap",idCap);
                intent.putExtra("opcion","1");
                startActivity(intent);
            }
        });

        btnOP7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(vistacapitulos1.this,reproductor.class);
                intent.putExtra("url",src7);
                intent.putExtra("animeid",idAnime);
                intent.putExtra("cap",idCap);
                intent.putExtra("opcion","1");
                startActivity(intent);
            }
        });

        btnOP8.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(vistacapitulos1.this,reproductor.class);
                intent.putExtra("url",src8);
                intent.putExtra("animeid",idAnime);
                intent.putExtra("cap",idCap);
                intent.putExtra("opcion","1");
                startActivity(intent);
            }
        });

        btnOP9.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(vistacapitulos1.this,reproductor.class);
                intent.putExtra("url",src9);
                intent.putExtra("animeid",idAnime);
                intent.putExtra("cap",idCap);
                intent.putExtra("opcion","1");
                startActivity(intent);
            }
        });

        btnRecomendado.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The recommended button uses reproductorMp4 with the MP4 source instead of the
                // web player.
                Intent intent = new Intent(vistacapitulos1.this,reproductorMp4.class);
                intent.putExtra("url",sourcemp4);
                intent.putExtra("animeid",idAnime);
                intent.putExtra("cap",idCap);
                intent.putExtra("opcion","1");
                startActivity(intent);
            }
        });

        //endregion

        setTitle(Backend.nomAnime);


        capAnt.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // Chapter 1 is the lower bound. Otherwise the playback flags are reset, srcList is
                // emptied, and iCap and idCap are moved back before the reload. For example, iCap
                // 3 becomes 2, and the request is sent with idCap "2".
                if(iCap != 1){
                    appBar = null;
                    segundavez = 1;
                    Utilidades.rotacion = 0;
                    Utilidades.reproduciendo = false;
                    srcList = new ArrayList<>();
                    iCap--;
                    idCap = String.valueOf(iCap);
                    new CargarAdapter(service,requesSrc,retro).execute();
                }else{
                    Toast.makeText(vistacapitulos1.this,getResources().getString(R.string.primerCapitulo),Toast.LENGTH_SHORT).show();
                }


            }
        });

        capDes.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                // Backend.numCapis is the upper bound. For example, with numCapis 12 a tap at
                // chapter 12 only shows the last-chapter toast, while at chapter 11 it loads
                // chapter 12.
                if(iCap != Backend.numCapis){
                    srcList = new ArrayList<>();
                    appBar = null;
                    segundavez = 1;
                    Utilidades.reproduciendo = false;
                    Utilidades.rotacion = 0;
                    iCap++;
                    idCap = String.valueOf(iCap);

                    new CargarAdapter(service,requesSrc,retro).execute();
                }else{
                    Toast.makeText(vistacapitulos1.this,getResources().getString(R.string.ultimoCapitulo),Toast.LENGTH_SHORT).show();
                }

            }
        });

        // nombreCap must be found before the next line, because changeVisibility hides it.
        nombreCap = findViewById(R.id.NombreCap);
        changeVisibility(View.GONE);


        // The first load starts only when a network is reported as connected. Without one, the
        // toast appears and the controls stay hidden behind the progress bar set just above.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
        {
            new CargarAdapter(service,requesSrc,retro).execute();
        }
        else
        {
            Toast.makeText(vistacapitulos1.this,getResources().getString(R.string.noconexion), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sends a problem report for the current chapter. The call is built on the main thread in
     * onPreExecute, and doInBackground only enqueues it; Retrofit on Android delivers the callback
     * on the main thread, so the Toasts there are allowed.
     */
    class reportar extends AsyncTask<Void,Void,Void>
    {
        private String mensaje;

        private reportar(String mensaje){
            this.mensaje = mensaje;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Unlike the other two tasks, this one writes the activity's own retro, service and
            // requestReportar fields.
            retro = new Retrofit.Builder().baseUrl(Utilidades.urlServicios).addConverterFactory(GsonConverterFactory.create()).build();
            service = retro.create(Servicios.class);

            // The device's ANDROID_ID is sent so the server can tell which device the report came
            // from.
            String ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            requestReportar = service.Reportar(ID,idCap,mensaje,idAnime,"1");
        }

        @Override
        protected void onPostExecute(Void string)
        {
            super.onPostExecute(string);
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            requestReportar.enqueue(new Callback<apiRegUser>() {
                @Override
                public void onResponse(Call<apiRegUser> call, Response<apiRegUser> response) {
                    // A non-2xx response and an estado other than 1 both show the same error
                    // toast. Network or parsing failures go to onFailure instead, which logs the
                    // exception and shows its message.
                    if(!response.isSuccessful())
                    {
                        Toast.makeText(vistacapitulos1.this,getResources().getString(R.string.ocurrioerrorRegistroReporte),Toast.LENGTH_SHORT).show();
                    }else{
                        if(response.body().estado == 1){
                            Toast.makeText(vistacapitulos1.this,getResources().getString(R.string.seregistroreporte),Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(vistacapitulos1.this,getResources().getString(R.string.ocurrioerrorRegistroReporte),Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onFailure(Call<apiRegUser> call, Throwable t) {
                    Log.e("ERROR",t.toString());
                    Toast.makeText(vistacapitulos1.this,"W-Anime Error: "+t.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }

    /**
     * Adds or removes the watched mark for the current chapter on the server. Its own retro,
     * service and requesVisto fields hide the activity fields with the same names.
     */
    class inserdelVisto extends AsyncTask<Void,Void,Void>
    {

        private Retrofit retro;
        private Servicios service;
        private Call<apiRegUser> requesVisto;
        private String opcion;
        private View vista;
        private inserdelVisto(View vistaO,Servicios serv,Call<apiRegUser> call,Retrofit rtr,String opc){
            this.opcion = opc;
            this.service = serv;
            this.requesVisto = call;
            this.retro = rtr;
            this.vista = vistaO;
        }

        @Override
        protected void onPreExecute()
        {
            // The constructor arguments are replaced here, so each toggle uses a new client and a
            // call built with the current idCap and opcion.
            retro = new Retrofit.Builder().baseUrl(Utilidades.urlServicios).addConverterFactory(GsonConverterFactory.create()).build();
            service = retro.create(Servicios.class);
            String ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            requesVisto = service.insertElimVistos(ID,idAnime,idCap,opcion);
        }

        @Override
        protected void onPostExecute(Void string)
        {
            // This runs as soon as enqueue returns, typically before the response arrives.
            // Clearing the fields drops only these references and does not cancel the call already
            // enqueued.
            retro = null;
            service = null;
            requesVisto = null;
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            requesVisto.enqueue(new Callback<apiRegUser>() {
                @Override
                public void onResponse(Call<apiRegUser> call, Response<apiRegUser> response) {
                    if(!response.isSuccessful())
                    {
                        // Shows just the HTTP status code, for example "500".
                        Toast.makeText(vistacapitulos1.this,response.code() +"", Toast.LENGTH_SHORT).show();
                    }else{
                        if(response.body().estado == 1)
                        {
                            // On success the state follows opcion, "0" removes and "1" adds, so
                            // two taps sent before the first answer still end on what the server
                            // stored.
                            if(opcion.equals("0") || opcion.equals("1")){

                                if(opcion.equals("0")){
                                    tieneVisto = false;
                                    btnVisto.setImageResource(R.drawable.ic_not_visto);
                                    Snackbar.make(vista,getResources().getString(R.string.eliminoVisto),Snackbar.LENGTH_SHORT).show();
                                }else{
                                    tieneVisto = true;
                                    btnVisto.setImageResource(R.drawable.ic_visto);
                                    Snackbar.make(vista,getResources().getString(R.string.insertoVisto),Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }else{
                            // An estado other than 1 leaves tieneVisto and the icon unchanged.
                            Toast.makeText(vistacapitulos1.this,getResources().getString(R.string.noexistendatos),Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<apiRegUser> call, Throwable t) {
                    Toast.makeText(vistacapitulos1.this,"W-Anime Error:"+t.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }

    /**
     * Loads the sources of the chapter in idCap and fills the screen from the first entry of the
     * response. It follows the same build-then-enqueue pattern as the other tasks.
     */
    private class CargarAdapter extends AsyncTask<Void,Void,Void> {
        Retrofit retro;

        Servicios service;
        Call<apiSources> requesSrc;
        public CargarAdapter(Servicios serv,Call<apiSources> callSrc,Retrofit retroD) {
            retro = retroD;

            requesSrc = callSrc;
            service = serv;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            retro = new Retrofit.Builder().baseUrl(Utilidades.urlServicios).addConverterFactory(GsonConverterFactory.create()).build();
            service = retro.create(Servicios.class);
            String ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // idCap is read here at execute time, which is why the arrow handlers update it before
            // starting the task.
            requesSrc = service.listaSources(idCap,idAnime,ID);
            changeVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            retro = null;

            service = null;
            requesSrc = null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            requesSrc.enqueue(new Callback<apiSources>() {
                @Override
                public void onResponse(Call<apiSources> call, Response<apiSources> response) {
                    // On an HTTP error only the progress bar is removed, so the controls stay
                    // hidden until another load succeeds.
                    if(!response.isSuccessful()){
                        Toast.makeText(vistacapitulos1.this,response.code()+"",Toast.LENGTH_SHORT).show();
                        progresBar.setVisibility(View.GONE);
                    }else{
                        apiSources obj = response.body();
                        // estado 1 means the chapter has data. Every entry is appended to srcList,
                        // but only entry 0 drives the screen.
                        if(obj.estado == 1){
                            for(apiCap source: obj.srcs){
                                srcList.add(new mainSources(source.numero_cap,source.source1,source.source2,source.source3,source.source4,source.source5,source.source6,source.source7,source.source8,source.source9,source.Visto,source.sourcemp4));
                            }
                            // A Visto count greater than 0 marks the chapter as watched and sets
                            // the matching icon.
                            if(srcList.get(0).getVisto() > 0){
                                tieneVisto = true;
                                btnVisto.setImageResource(R.drawable.ic_visto);
                            }else{
                                tieneVisto = false;
                                btnVisto.setImageResource(R.drawable.ic_not_visto);
                            }
                            // The chapter label uses the number returned by the server, and the
                            // same text is stored in Backend.nombreCap.
                            nombreCap.setText("Capitulo "+srcList.get(0).getCa_Num());
                            Backend.nombreCap = "Capitulo "+srcList.get(0).getCa_Num();
                            // The same pattern repeats for sources 1 to 9: copy the value into the
                            // field and into Backend, then hide the button when the value is
                            // "---". For example, a src3 of "---" leaves btnOP3 gone and src3
                            // holding "---".
                            src1 = srcList.get(0).getSrc1();
                            if(srcList.get(0).getSrc1().equals("---")){
                                btnOP1.setVisibility(View.GONE);
                            }else{
                                btnOP1.setVisibility(View.VISIBLE);
                            }
                            Backend.src1 = srcList.get(0).getSrc1();
                            src2 = srcList.get(0).getSrc2();
                            if(srcList.get(0).getSrc2().equals("---")){
                                btnOP2.setVisibility(View.GONE);
                            }else{
                                btnOP2.setVisibility(View.VISIBLE);
                            }
                            Backend.src2 = srcList.get(0).getSrc2();
                            src3 = srcList.get(0).getSrc3();
                            if(srcList.get(0).getSrc3().equals("---")){
                                btnOP3.setVisibility(View.GONE);
                            }else{
                                btnOP3.setVisibility(View.VISIBLE);
                            }
                            Backend.src3 = srcList.get(0).getSrc3();
                            src4 = srcList.get(0).getSrc4();
                            if(srcList.get(0).getSrc4().equals("---")){
                                btnOP4.setVisibility(View.GONE);
                            }else{
                                btnOP4.setVisibility(View.VISIBLE);
                            }
                            Backend.src4 = srcList.get(0).getSrc4();
                            src5 = srcList.get(0).getSrc5();
                            if(srcList.get(0).getSrc5().equals("---")){
                                btnOP5.setVisibility(View.GONE);
                            }else{
                                btnOP5.setVisibility(View.VISIBLE);
                            }
                            Backend.src5 = srcList.get(0).getSrc5();
                            src6 = srcList.get(0).getSrc6();
                            if(srcList.get(0).getSrc6().equals("---")){
                                btnOP6.setVisibility(View.GONE);
                            }else{
                                btnOP6.setVisibility(View.VISIBLE);
                            }
                            Backend.src6 = srcList.get(0).getSrc6();
                            src7 = srcList.get(0).getSrc7();
                            if(srcList.get(0).getSrc7().equals("---")){
                                btnOP7.setVisibility(View.GONE);
                            }else{
                                btnOP7.setVisibility(View.VISIBLE);
                            }
                            Backend.src7 = srcList.get(0).getSrc7();
                            src8 = srcList.get(0).getSrc8();
                            if(srcList.get(0).getSrc8().equals("---")){
                                btnOP8.setVisibility(View.GONE);
                            }else{
                                btnOP8.setVisibility(View.VISIBLE);
                            }
                            Backend.src8 = srcList.get(0).getSrc8();
                            src9 = srcList.get(0).getSrc9();
                            if(srcList.get(0).getSrc9().equals("---")){
                                btnOP9.setVisibility(View.GONE);
                            }else{
                                btnOP9.setVisibility(View.VISIBLE);
                            }
                            Backend.sourcemp4 = srcList.get(0).getSourcemp4();
                            sourcemp4 = srcList.get(0).getSourcemp4();
                            // The MP4 slot uses an empty string, not "---", to mark a missing
                            // source.
                            if(srcList.get(0).getSourcemp4().equals("")){
                                btnRecomendado.setVisibility(View.GONE);
                            }else{
                                btnRecomendado.setVisibility(View.VISIBLE);
                            }

                            Backend.src9 = srcList.get(0).getSrc9();

                            // Marks the chapter's sources as loaded: capAnt catches up with
                            // capAct, segundavez returns to 0 and Utilidades.sources becomes true.
                            Backend.capAnt = Backend.capAct;
                            segundavez = 0;
                            Utilidades.sources = true;
                        }else{
                            // Without data, the label falls back to the requested idCap. The
                            // source buttons stay hidden from the earlier changeVisibility(GONE),
                            // and Utilidades.sources is not set.
                            nombreCap.setText("Capitulo "+idCap);
                            Backend.nombreCap = "Capitulo "+idCap;
                            Backend.capAnt = Backend.capAct;
                            segundavez = 0;
                            Toast.makeText(vistacapitulos1.this,getResources().getString(R.string.sininformacion),Toast.LENGTH_SHORT).show();
                        }
                        // Both estado branches reveal the navigation and info controls again.
                        changeVisibility(View.VISIBLE);

                    }
                }


                @Override
                public void onFailure(Call<apiSources> call, Throwable t) {
                    // On a network or parsing failure, the message is shown and the progress bar
                    // is removed while the controls stay hidden.
                    Toast.makeText(vistacapitulos1.this,"Error:"+t.getMessage(),Toast.LENGTH_SHORT).show();
                    progresBar.setVisibility(View.GONE);
                }
            });

            return null;
        }
    }


}
