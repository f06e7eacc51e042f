/*
 * Shows, under a banner ad, a three-column grid of the anime the web service lists as favourite or
 * finished for this device's ANDROID_ID. Building the view adds two tabs and starts tieneFavs.
 * Selecting a tab starts tieneFavs or tieneTerminados. Each task builds a fresh Retrofit client,
 * resets the shared listaanim and requesfavs fields and enqueues its request. Its callback fills
 * listaanim and swaps in a new adaptervistaEmision whose item click opens vistaAnime. Because both
 * tasks share those fields, a callback compares its call with requesfavs to tell a stale answer
 * from the current one.
 */
package com.belmevel.belmevel.ui.Favoritos;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.belmevel.belmevel.Activitys.vistaAnime;
import com.belmevel.belmevel.Api.Animes.apiAnime;
import com.belmevel.belmevel.Api.Animes.apiAnimes;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.clases.mainAnimes;
import com.belmevel.belmevel.clases.mainFavoritos;
import com.belmevel.belmevel.ui.Emision.adaptervistaEmision;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FavoritosFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private AdView adView;
    private TabLayout tabFavoritos;
    private RecyclerView rvFavoritos;

    private RecyclerView.LayoutManager lManager;
    private List<mainFavoritos> listaFavs;
    /**
     * Items behind the grid now shown: replaced by an empty list whenever a tab task starts, then
     * filled by that task's callback, so a clicked item's adapter position indexes into it.
     */
    private List<mainAnimes> listaanim;
    private View vista;

    private Call<apiAnimes> requesanim;

    private Retrofit retro;
    private Servicios service;
    /**
     * Call of the tab task started last; each tieneFavs or tieneTerminados overwrites it in
     * onPreExecute, and their callbacks compare against it to spot an answer for a tab left since.
     */
    private Call<apiAnimes> requesfavs;
    private adaptervistaEmision adapter;
    private LinearLayout banner_container;
    private ProgressBar progressBar;

    private String mParam1;
    private String mParam2;

    public FavoritosFragment() {
    }
    /**
     * Puts both strings in the argument bundle, which the fragment keeps across recreation, so
     * onCreate can read them back under the same keys.
     */
    public static FavoritosFragment newInstance(String param1, String param2) {
        FavoritosFragment fragment = new FavoritosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance, and then both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        vista = inflater.inflate(R.layout.fragment_favoritos, container, false);
        initViews();
        // The progress bar stays up until the first favourites answer ends the loading state.
        changevisibility(View.GONE);
        return vista;
    }

    // VISIBLE shows the list and hides the progress bar; any other value shows the progress bar instead
    private void changevisibility(int type){
        if(type==View.VISIBLE){
            progressBar.setVisibility(View.GONE);
            rvFavoritos.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.VISIBLE);
            rvFavoritos.setVisibility(View.GONE);
        }
    }

    private void initViews(){
        // Clears the shared recientes flag in Utilidades each time this view is built.
        Utilidades.recientes = false;
        String IMG_16_9_LINK ="IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
        // The banner is added to banner_container and loaded here, then released in onDestroyView.
        adView = new AdView(getActivity(),
                IMG_16_9_LINK, AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) vista.findViewById(R.id.banner_container)).addView(adView);
        adView.loadAd();
        progressBar=vista.findViewById(R.id.progressBar);
        tabFavoritos=vista.findViewById(R.id.tabFavoritos);
        rvFavoritos=vista.findViewById(R.id.rvFavoritos);
        listaanim=new ArrayList<>();
        listaFavs=new ArrayList<>();
        // The grid's own size does not depend on how many items the adapter holds, so content
        // changes skip a full relayout.
        rvFavoritos.setHasFixedSize(true);
        // Three items per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        rvFavoritos.setLayoutManager(manager);

        // The first addTab also selects that tab, but the listener is not attached yet, so only
        // the explicit execute below loads favourites; adding the listener first would fire it as
        // well.
        tabFavoritos.addTab(tabFavoritos.newTab().setText("FAVORITOS"));
        tabFavoritos.addTab(tabFavoritos.newTab().setText("TERMINADOS"));
        // A new task object on every load, since an AsyncTask instance can execute only once.
        new tieneFavs().execute();

        tabFavoritos.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position=tab.getPosition();
                // Positions follow the order the tabs were added: 0 is FAVORITOS, 1 is TERMINADOS.
                if(position==0){
                    new tieneFavs().execute();
                }else if(position==1){
                    new tieneTerminados().execute();
                }
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /** The banner of this view goes with it. */
    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDetach();
    }
    /**
     * Loads the finished list. Unlike tieneFavs it neither shows nor hides the progress bar; that
     * is left to a favourites answer.
     */
    class tieneTerminados extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the fragment-wide retro and service, which tieneFavs also writes, with a
            // client for Utilidades.urlServicios that parses JSON with Gson.
            retro=new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retro.create(Servicios.class);

            // The device's ANDROID_ID is the key the service keys both lists by.
            String uniqueID = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            requesfavs = service.listaTerminados(uniqueID);
            // A fresh empty list and adapter clear the grid at once, so the previous tab's items
            // do not linger while the request runs.
            listaanim=new ArrayList<>();
            rvFavoritos.setAdapter(new adaptervistaEmision(listaanim));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs right after doInBackground returns, which is as soon as the request is enqueued
            // and before any answer arrives.
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // enqueue returns at once; on Android, Retrofit delivers the callback on the main
            // thread, so the callback may touch views.
            requesfavs.enqueue(new Callback<apiAnimes>() {
                @Override
                public void onResponse(Call<apiAnimes> call, Response<apiAnimes> response) {
                    // Once the user has left this screen there is nothing to fill, and an answer
                    // for a tab left since then would land in the newer tab's list.
                    if(!isAdded() || call != requesfavs) return;
                    if(!response.isSuccessful()){
                        // Shows only the HTTP status number, for example "404".
                        Toast.makeText(getActivity(),""+response.code(),Toast.LENGTH_SHORT).show();
                    }else{
                        apiAnimes animes=response.body();
                        // Any estado other than 1 leaves the empty grid from onPreExecute and
                        // shows the noexistendatos text instead.
                        if(animes.estado==1) {
                            for (apiAnime an : animes.Animes) {
                                mainAnimes anime = new mainAnimes(an.id, an.nombre, an.tipo, an.año, an.descripcion, an.fondo, an.estatus, an.rating, an.generos, an.imagen);
                                listaanim.add(anime);
                            }
                            // A new adapter replaces the empty one set in onPreExecute instead of
                            // notifying it of the added items.
                            adapter = new adaptervistaEmision(listaanim);
                            rvFavoritos.setClickable(true);
                            adapter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The listener reads the fragment's listaanim field at click
                                    // time; this matches the shown adapter because every step that
                                    // replaces the list also sets a new adapter.
                                    Utilidades.animeview=false;
                                    Utilidades.informacionView=false;
                                    Utilidades.capitulosView=false;
                                    Backend.LimpiaTodo();
                                    Intent animeview=new Intent(getActivity(), vistaAnime.class);
                                    // getChildAdapterPosition turns the clicked item view into its
                                    // index, which is also its index in listaanim.
                                    animeview.putExtra("animeid",listaanim.get(rvFavoritos.getChildAdapterPosition(view)).getId());
                                    getActivity().startActivity(animeview);
                                }
                            });
                            rvFavoritos.setAdapter(adapter);
                        }else{
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noexistendatos),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onFailure(Call<apiAnimes> call, Throwable t) {
                    if(!isAdded()) return;
                    Toast.makeText(getActivity(),"Error 2:"+t.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }
    /**
     * Fetches the anime for animeid through obAnime and appends what comes back to the current
     * listaanim without clearing it, then rebuilds the grid's adapter from that list.
     */
    class CargarAdapter extends AsyncTask<Void,Void,Void>{
        String animeid;
        Retrofit retro;
        Servicios service;
        Call<apiAnimes> requesAnimes;
        public CargarAdapter(Servicios service, Call<apiAnimes> requesAnimes, Retrofit retro,String animeid){
            this.animeid=animeid;
            this.retro=retro;
            this.requesAnimes=requesAnimes;
            this.service=service;
        }


        @Override
        protected void onPreExecute() {
            // Replaces the retro, service and call passed to the constructor with new ones, so of
            // the constructor arguments only animeid reaches the request.
            retro=new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retro.create(Servicios.class);
            requesAnimes=service.obAnime(animeid);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clearing these fields drops the task's references only; the call already enqueued
            // keeps running and its callback still fires.
            retro=null;
            service=null;
            requesAnimes=null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            requesAnimes.enqueue(new Callback<apiAnimes>() {
                @Override
                public void onResponse(Call<apiAnimes> call, Response<apiAnimes> response) {
                    // Once the user has left this screen there is nothing to fill.
                    if(!isAdded()) return;
                    if(!response.isSuccessful()){
                        Toast.makeText(getActivity(),response.message()+response.code(),Toast.LENGTH_SHORT).show();
                    }else{
                        apiAnimes animes=response.body();
                        // There is no requesfavs check here, so the items are added to whichever
                        // list the latest tab task created.
                        if(animes.estado==1) {
                            for (apiAnime an : animes.Animes) {
                                mainAnimes anime = new mainAnimes(an.id, an.nombre, an.tipo, an.año, an.descripcion, an.fondo, an.estatus, an.rating, an.generos, an.imagen);
                                listaanim.add(anime);
                            }
                            adapter = new adaptervistaEmision(listaanim);
                            rvFavoritos.setClickable(true);
                            adapter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utilidades.animeview=false;
                                    Utilidades.informacionView=false;
                                    Utilidades.capitulosView=false;
                                    Backend.LimpiaTodo();
                                    Intent animeview=new Intent(getActivity(), vistaAnime.class);
                                    animeview.putExtra("animeid",listaanim.get(rvFavoritos.getChildAdapterPosition(view)).getId());
                                    getActivity().startActivity(animeview);
                                }
                            });
                            rvFavoritos.setAdapter(adapter);
                        }else{
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noexistendatos),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onFailure(Call<apiAnimes> call, Throwable t) {
                    if(!isAdded()) return;
                    Toast.makeText(getActivity(),"W-Anime+ Error:"+t.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }
    /**
     * Loads the favourites list, showing the progress bar from start until its answer or failure
     * arrives.
     */
    class tieneFavs extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            retro=new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retro.create(Servicios.class);

            String uniqueID = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            requesfavs = service.listaFavoritos(uniqueID);
            listaanim=new ArrayList<>();
            rvFavoritos.setAdapter(new adaptervistaEmision(listaanim));
            // Any value other than VISIBLE hides the grid and shows the progress bar.
            changevisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            requesfavs.enqueue(new Callback<apiAnimes>() {
                @Override
                public void onResponse(Call<apiAnimes> call, Response<apiAnimes> response) {
                    // Once the user has left this screen there is nothing to fill. An answer for
                    // a tab left since then only ends the loading state this task started.
                    if(!isAdded()) return;
                    if(call != requesfavs){
                        changevisibility(View.VISIBLE);
                        return;
                    }
                    if(!response.isSuccessful()){
                        Toast.makeText(getActivity(),""+response.code(),Toast.LENGTH_SHORT).show();
                    }else{
                        apiAnimes animes=response.body();
                        if(animes.estado==1) {
                            for (apiAnime an : animes.Animes) {
                                mainAnimes anime = new mainAnimes(an.id, an.nombre, an.tipo, an.año, an.descripcion, an.fondo, an.estatus, an.rating, an.generos, an.imagen);
                                listaanim.add(anime);
                            }
                            adapter = new adaptervistaEmision(listaanim);
                            rvFavoritos.setClickable(true);
                            adapter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utilidades.animeview=false;
                                    Utilidades.informacionView=false;
                                    Utilidades.capitulosView=false;
                                    Backend.LimpiaTodo();
                                    Intent animeview=new Intent(getActivity(), vistaAnime.class);
                                    animeview.putExtra("animeid",listaanim.get(rvFavoritos.getChildAdapterPosition(view)).getId());
                                    getActivity().startActivity(animeview);
                                }
                            });
                            rvFavoritos.setAdapter(adapter);
                        }else{
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noexistendatos),Toast.LENGTH_SHORT).show();
                       }
                    }
                    // Ends the loading state after every current answer: items shown, HTTP error
                    // or estado other than 1.
                    changevisibility(View.VISIBLE);
                }
                @Override
                public void onFailure(Call<apiAnimes> call, Throwable t) {
                    if(!isAdded()) return;
                    // A failed request also ends the loading state, whatever tab is selected,
                    // before showing the error text.
                    changevisibility(View.VISIBLE);
                    Toast.makeText(getActivity(),"Error 2:"+t.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }
}
