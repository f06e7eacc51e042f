/*
 * Shows one anime as two tabs, information and episodes, under a collapsing toolbar with its name
 * and image. initView builds the tab fragments from the animeid extra and checks for a network.
 * With a network, it either fetches the header through CargarAdapter or, when Utilidades.animeview
 * is set, rebuilds the tabs and header from the static Backend fields. CargarAdapter stores the
 * fetched name and image in Backend for that path, and keeps its call in requesCapitulo so
 * onDestroy can cancel it. Without a network a toast is shown over the tabs.
 */
package com.belmevel.belmevel.Activitys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.Api.vistaAnime.aniCapDes;
import com.belmevel.belmevel.Api.vistaAnime.animeCap;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.Utilidades.mainEstados;
import com.belmevel.belmevel.clases.adaptervistaAnime;
import com.belmevel.belmevel.fragments.capitulosAnime;
import com.belmevel.belmevel.fragments.informacionAnime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class  vistaAnime extends AppCompatActivity implements informacionAnime.OnFragmentInteractionListener, capitulosAnime.OnFragmentInteractionListener {
    private android.widget.Toolbar toolbar;
    private CollapsingToolbarLayout ToolbarCool;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private adaptervistaAnime adapter;
    private String animeid;
    private ImageView imgAnime;
    private Toolbar animeName;
    private mainEstados mainEstados;
    private Retrofit retro;
    private Servicios service;
    /**
     * Header call, set by CargarAdapter.onPreExecute; it stays null until then.
     */
    private Call<animeCap> requesCapitulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vista_anime);

        getSupportActionBar().hide();

        Bundle bundle = getIntent().getExtras();
        // Without extras, animeid stays null and is passed on to Backend and the fragments as it
        // is.
        if(bundle != null){
            animeid = bundle.getString("animeid");
        }
        initView();

    }
    /**
     * The toolbar back arrow behaves like the system back button.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    private void initView(){
        tabLayout = findViewById(R.id.tLanime);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        ToolbarCool = findViewById(R.id.ToolbarCool);

        //configurar el VIEWPAGER





        viewPager = findViewById(R.id.vpAnime);


        adapter = new adaptervistaAnime(getSupportFragmentManager());

       //Agregar fragmentos
        Backend.animeid = animeid;
        informacionAnime informacion = new informacionAnime();
        // Each fragment gets the id before the adapter is attached, and the adapter shows tabs in
        // the order they are added.
        informacion.obtenerDatos(animeid);
        adapter.addFragment(informacion,"INFORMACIÓN");



        capitulosAnime capitulos = new capitulosAnime();
        capitulos.llenarDatos(animeid);
        adapter.addFragment(capitulos,"CAPITULOS");



        //Agregar el ViewPager al adapter
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                  super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                                              }
                                          }
        );

        // The tabs are created from the pager's pages, with titles from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        animeName = findViewById(R.id.nom_animeTool);
        animeName.setNavigationIcon(R.drawable.ic_back);
        animeName.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        imgAnime = findViewById(R.id.imgAnime);

        // Connectivity is checked once, when the screen is built. getActiveNetworkInfo returns
        // null when there is no network, which counts as not connected.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if(isConnected){
             // If Utilidades.animeview is unset, the header is fetched from the server. If it is
             // set, the name and image cached in Backend are reused and no request is made.
             if(!Utilidades.animeview){
                 new CargarAdapter(service,requesCapitulo,retro).execute();
             }else{
                 // A new adapter, so the two tabs added above are not shown a second time.
                 adapter = new adaptervistaAnime(getSupportFragmentManager());
                 informacionAnime informacion2 = new informacionAnime();
                 informacion2.obtenerDatos(Backend.animeid);
                 adapter.addFragment(informacion2,"INFORMACIÓN");

                 capitulosAnime capitulos2 = new capitulosAnime();
                 capitulos2.llenarDatos(Backend.animeid);
                 adapter.addFragment(capitulos2,"CAPITULOS");



                 //Agregar el ViewPager al adapter
                 viewPager.setAdapter(adapter);

                 viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                                                       @Override
                                                       public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                           super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                                                       }
                                                   }
                 );

                 tabLayout.setupWithViewPager(viewPager);
                 ToolbarCool.setTitle(Backend.nomAnime);
                 setTitle(Backend.nomAnime);

                 // An empty cached image url is skipped, so no image load is started.
                 if(!"".equals(Backend.imgAnime)){
                     Picasso.get().load(Backend.imgAnime).into(imgAnime);
                 }



             }




        }else{
            Toast.makeText(vistaAnime.this,getResources().getString(R.string.noconexion),Toast.LENGTH_SHORT).show();
        }





    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /** Cancels a header request still pending, so its answer does not reach this closed screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(requesCapitulo != null){
            requesCapitulo.cancel();
        }
    }

    private class CargarAdapter extends AsyncTask<Void,Void,Void> {
        private Servicios service;
        private Call<animeCap> requesCapitulo;
        private Retrofit retro;
        /**
         * onPreExecute replaces the client, service and call handed in here, so the values passed
         * to the constructor are not used.
         */
        private CargarAdapter(Servicios service, Call<animeCap> requesCapitulo, Retrofit retro) {
            this.service = service;
            this.requesCapitulo = requesCapitulo;
            this.retro = retro;
        }

        @Override
        protected void onPreExecute() {
            retro = new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retro.create(Servicios.class);
            // The device ANDROID_ID is sent along with the anime id.
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
            requesCapitulo = service.listaCapitulos(animeid,androidId);
            vistaAnime.this.requesCapitulo = requesCapitulo;

        }

        /**
         * Runs as soon as enqueue returns, usually before the response. The enqueued call keeps
         * running after these fields are cleared; the activity's own field keeps it for onDestroy.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            retro = null;
            service = null;
            requesCapitulo = null;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // enqueue returns at once. The callback runs on the main thread, where the toolbar and
            // image can be updated.
            requesCapitulo.enqueue(new Callback<animeCap>() {
                @Override
                public void onResponse(Call<animeCap> call, Response<animeCap> response) {
                    if (!response.isSuccessful()) {

                        // An HTTP error shows only its status code, for example 404.
                        Toast.makeText(vistaAnime.this, "" + response.code(), Toast.LENGTH_SHORT).show();
                    } else {
                        animeCap cSolicitud = response.body();
                        if(cSolicitud.aEstado == 1){
                            // Each entry overwrites the title and Backend.nomAnime, so with
                            // several entries the last one wins. An empty imagen leaves
                            // Backend.imgAnime at its previous value.
                            for (aniCapDes dapi: cSolicitud.Animes) {

                                ToolbarCool.setTitle(dapi.nombre);
                                Backend.nomAnime = dapi.nombre;
                                if(!"".equals(dapi.imagen)){
                                    Backend.imgAnime = dapi.imagen;
                                    Picasso.get().load(dapi.imagen).into(imgAnime);
                                }

                            }
                        }else{
                            // An aEstado other than 1 leaves the title and image unchanged.
                            Toast.makeText(vistaAnime.this,getResources().getString(R.string.sininformacion),Toast.LENGTH_SHORT).show();
                        }

                    }

                }

                @Override
                public void onFailure(Call<animeCap> call, Throwable t) {
                    // A call cancelled by onDestroy ends here; the screen is gone.
                    if(call.isCanceled()){
                        return;
                    }
                    Toast.makeText(vistaAnime.this, "W-Anime Error:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }


}
