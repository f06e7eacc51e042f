/*
 * Shows one randomly chosen anime and a list of recent episodes, both fetched from
 * Utilidades.urlServicios with Retrofit. initViews finds the views and puts the screen in its
 * loading state. When a network is connected, it starts two random-anime tasks and one
 * recent-episodes task. Each AsyncTask builds its client and call in onPreExecute and only
 * enqueues the call in doInBackground. The Retrofit callbacks then fill the fragment's lists and
 * views on the main thread, and the recent-episodes callbacks end the loading state. Taps on the
 * anime name or description open vistaAnime, taps on a recent row open vistacapitulos1, and the
 * reload icon reruns the recent-episodes task.
 */
package com.belmevel.belmevel.ui.Ultimos;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.belmevel.belmevel.Activitys.vistaAnime;
import com.belmevel.belmevel.Activitys.vistacapitulos1;
import com.belmevel.belmevel.Api.Animes.apiAnime;
import com.belmevel.belmevel.Api.Animes.apiAnimes;
import com.belmevel.belmevel.Api.Recientes.apiCapReciente;
import com.belmevel.belmevel.Api.Recientes.apiRecientes;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.clases.mainAnimes;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UltimosFragment extends Fragment {
    private ImageView reloadRecientes;
    private RecyclerView recycler;
    private mainRecientesAdapter adapter;

    /**
     * Rows of the recent list. CargarAdapter swaps in a new list at the start of each run and
     * fills it from both the hoy and the ayer arrays of the reply.
     */
    private   List<mainRecientes> listaHoy;

    /**
     * Every successful random-anime reply appends here, and nothing clears the list until the view
     * is recreated; the views always read element 0.
     */
    private  List<mainAnimes> animesRecientes;
    private  List<mainRecientes> listaAyer;
    //retrofit
    private  Call<apiAnimes> requestAnimes;
    /**
     * These Retrofit fields are never assigned in the fragment, so the task constructors receive
     * null and each task's onPreExecute builds its own instead.
     */
    private Servicios service;
    private Retrofit retro;

    private  Call<apiRecientes>requestRecientes;

    private  Servicios serviceAnime;
    private Retrofit retroAnime;

    private ProgressBar progressBar;

    private TextView txtNomAnime,txtDescripcionAnime,txtAnimeAleatorio,txtUltimosAgregados;
    private  ImageView animeAleatorio;
    /**
     * A new Timer is made in initViews for each view and cancelled in onDestroyView, since a
     * cancelled Timer cannot take new tasks.
     */
    private Timer timer;
    private  String imageMain;
    /**
     * Set from element 0 of animesRecientes by each successful random-anime reply and read by
     * cargarAnime.
     */
    private  String animeIdAleatorio;

    private View rootView;

    /**
     * Holds the first random-anime task started by initViews; cargarAleatorioNuevamente starts
     * another without replacing it.
     */
    private cargarAleatorio taskAleatorio;
    public UltimosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
      rootView =  inflater.inflate(R.layout.fragment_ultimos, container, false);
        // initViews looks up every view through rootView, so the inflate must come first.
        initViews();
      return rootView;

    }
    /** The timer made in initViews goes with the view. */
    @Override
    public void onDestroyView() {
        timer.cancel();
        super.onDestroyView();
    }

    /**
     * Only VISIBLE shows the content. Every other value hides it and shows the progress bar.
     * initViews must have found every view before the first call.
     */
    private void changevisibility(int visibilidad){
        if(visibilidad == View.VISIBLE){
            progressBar.setVisibility(View.GONE);
            txtNomAnime.setVisibility(View.VISIBLE);
            txtDescripcionAnime.setVisibility(View.VISIBLE);
            animeAleatorio.setVisibility(View.VISIBLE);
            reloadRecientes.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.VISIBLE);
            txtUltimosAgregados.setVisibility(View.VISIBLE);
            txtAnimeAleatorio.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.VISIBLE);
            txtNomAnime.setVisibility(View.GONE);
            txtDescripcionAnime.setVisibility(View.GONE);
            animeAleatorio.setVisibility(View.GONE);
            reloadRecientes.setVisibility(View.GONE);
            recycler.setVisibility(View.GONE);
            txtUltimosAgregados.setVisibility(View.GONE);
            txtAnimeAleatorio.setVisibility(View.GONE);
        }
    }
    private void initViews() {
        txtUltimosAgregados = rootView.findViewById(R.id.txtUltimosAgregados);
        txtAnimeAleatorio = rootView.findViewById(R.id.txtAnimeAleatorio);
        progressBar = rootView.findViewById(R.id.progressBar);
        timer = new Timer();
        imageMain="";
        animeIdAleatorio="";
        txtNomAnime = rootView.findViewById(R.id.txtNomAnime);
        txtDescripcionAnime = rootView.findViewById(R.id.txtDescripcionAnime);
        animeAleatorio = rootView.findViewById(R.id.animeAleatorio);
        // The name and the description share one action: opening the random anime's screen.
        txtNomAnime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cargarAnime();

            }
        });
        txtDescripcionAnime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cargarAnime();

            }
        });
        animeAleatorio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
           Utilidades.recientes = true;
            listaAyer = new ArrayList<>();
            listaHoy = new ArrayList<>();
            animesRecientes = new ArrayList<>();
            reloadRecientes = rootView.findViewById(R.id.reloadRecientes);
            // Connectivity is checked once here for the first load; the reload listener repeats
            // the check on every tap, since the network may have changed.
            ConnectivityManager connec = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo red = connec.getActiveNetworkInfo();
            reloadRecientes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectivityManager connec = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo red = connec.getActiveNetworkInfo();
                    if (red != null && red.isConnected()) {
                        // A new task on each tap, because an AsyncTask instance can be executed
                        // only once.
                        new CargarAdapter(service,requestRecientes,retro).execute();
                    }else{
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noconexion), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            recycler = rootView.findViewById(R.id.recientesHoy);

            recycler.setHasFixedSize(true);
            // This manager serves only until the first reply with rows, when CargarAdapter sets a
            // vertical LinearLayoutManager of its own.
            RecyclerView.LayoutManager lManager = new LinearLayoutManager(getContext());
            recycler.setLayoutManager(lManager);
        // Any value other than VISIBLE shows the progress bar, so the screen starts in its loading
        // state.
        changevisibility(View.GONE);
        // red comes from the single check above, and a null network counts as offline.
        if (red!=null&&red.isConnected()) {
            taskAleatorio =new cargarAleatorio(serviceAnime,requestAnimes,retroAnime);
            taskAleatorio.execute();
            new CargarAdapter(service,requestRecientes,retro).execute();
            cargarAleatorioNuevamente();
        }else{
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noconexion), Toast.LENGTH_SHORT).show();
            // Only the reload icon comes back. The progress bar stays until a reload's reply calls
            // changevisibility(View.VISIBLE), which also shows the random-anime views, still empty
            // because no random request ran.
            reloadRecientes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a second random-anime request. Both replies append to animesRecientes and each one
     * sets the views from element 0, so the anime shown is the first one added by whichever
     * successful reply arrived first.
     */
    private void cargarAleatorioNuevamente(){
        taskAleatorio.isCancelled();
        new cargarAleatorio(serviceAnime,requestAnimes,retroAnime).execute();
    }
    /**
     * The view flags and Backend state are reset before the anime screen opens. Until the
     * random-anime reply arrives, animeIdAleatorio is the empty string set in initViews.
     */
    private  void cargarAnime(){
        Utilidades.animeview = false;
        Utilidades.informacionView = false;
        Utilidades.capitulosView = false;
        Backend.LimpiaTodo();
        Intent i = new Intent(getActivity(),vistaAnime.class);
        i.putExtra("animeid", animeIdAleatorio);
        getActivity().startActivity(i);
    }
    /**
     * Runs the random-anime request. onPreExecute builds the client and the call on the main
     * thread, doInBackground only enqueues the call and returns, and the reply arrives through the
     * callback on the main thread, where it may touch the views.
     */
    class  cargarAleatorio extends AsyncTask<Void, Void, Void> {
        Retrofit retroAnime;
        Servicios serviceAnime;
        Call<apiAnimes> requestAnimes;

        /**
         * These arguments are replaced in onPreExecute, which runs before anything reads them.
         */
        public cargarAleatorio(Servicios serviceAnime,Call<apiAnimes> requestAnimes,Retrofit retroAnime){
            this.retroAnime = retroAnime;
            this.requestAnimes = requestAnimes;
            this.serviceAnime = serviceAnime;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs as soon as doInBackground has enqueued the call, usually before the reply
            // arrives; dropping these references does not stop the queued call.
            retroAnime = null;
            serviceAnime = null;
            requestAnimes = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {



            requestAnimes.enqueue(new Callback<apiAnimes>() {
                @Override
                public void onResponse(Call<apiAnimes> call, Response<apiAnimes> response) {
                    // Once the user has left this screen there is nothing to fill.
                    if (!isAdded()) return;
                    if (!response.isSuccessful()) {
                        // Only the HTTP status is shown; for example, a 500 reply shows "500".
                        Toast.makeText(getActivity(), response.code() + "", Toast.LENGTH_SHORT).show();
                    }else{
                        apiAnimes resp = response.body();
                        for (apiAnime mAnime : resp.Animes) {
                            animesRecientes.add(new mainAnimes(mAnime.id,mAnime.nombre,mAnime.tipo,mAnime.año, mAnime.descripcion, mAnime.fondo,mAnime.estatus,mAnime.rating,mAnime.generos, mAnime.imagen));
                        }
                        // Element 0 is the first anime ever added to the list, so the rows of a
                        // later reply are kept but not shown.
                        String desc = animesRecientes.get(0).getDescripcion();

                        // Worked case: a 250-character description becomes its first 200
                        // characters plus "...", 203 in all, while one of 200 characters or fewer
                        // is kept whole.
                        if(desc.length()>200){
                            desc = desc.substring(0,200)+"...";
                        }
                        // An empty description shows the sininformacion string instead of a blank
                        // line.
                        if(!"".equals(desc)){

                            txtDescripcionAnime.setText(desc);
                        }else{

                            txtDescripcionAnime.setText(getActivity().getResources().getString(R.string.sininformacion));
                        }
                        txtNomAnime.setText(animesRecientes.get(0).getNombre());
                        imageMain = animesRecientes.get(0).getImagen();
                        // Picasso loads the image asynchronously, and imageMain keeps its URL.
                        Picasso.get().load(imageMain).into(animeAleatorio);
                        animeIdAleatorio = animesRecientes.get(0).getId();

                    }

                }

                @Override
                public void onFailure(Call<apiAnimes> call, Throwable t) {
                    if (!isAdded()) return;
                    // The failure toast leaves visibility alone; only the recent-episodes
                    // callbacks end the loading state.
                    Toast.makeText(getActivity(), "W-Anime  Error:" + t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });

            return null;
        }

        @Override
        protected void onPreExecute() {
            // A new client for each run, built on the main thread before doInBackground, with Gson
            // turning the JSON reply into apiAnimes.
            retroAnime = new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            serviceAnime = retroAnime.create(Servicios.class);
            requestAnimes = serviceAnime.obtenerAleatorio();
        }
    }
    /**
     * Runs the recent-episodes request the same way as cargarAleatorio. Its onPreExecute turns the
     * loading state on, and its callbacks turn it off.
     */
    class  CargarAdapter extends AsyncTask<Void, Void, Void> {
        Retrofit retro;
        Servicios service;
        Call<apiRecientes> requestRecientes;

        public CargarAdapter(Servicios service,Call<apiRecientes> requestRecientes,Retrofit retro){
            this.retro = retro;
            this.requestRecientes = requestRecientes;
            this.service = service;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // As in cargarAleatorio, this runs before the reply arrives and does not stop the
            // queued call.
            retro = null;
            service = null;
            requestRecientes = null;
        }

        @Override
        protected void onPreExecute() {
            retro = new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retro.create(Servicios.class);
            requestRecientes = service.listaRecientes();
            // A fresh list on every run keeps a reload from duplicating rows. The adapter built in
            // onResponse, and its row clicks, get this new list only when it has rows.
            listaHoy = new ArrayList<>();
            // Hidden again by changevisibility(View.VISIBLE) in onFailure and in the successful
            // branch of onResponse.
            changevisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {


            requestRecientes.enqueue(new Callback<apiRecientes>() {
                @Override
                public void onResponse(Call<apiRecientes> call, Response<apiRecientes> response) {
                    // Once the user has left this screen there is nothing to fill.
                    if (!isAdded()) return;
                    // On a non-2xx reply the status code is shown and the loading state ends, so
                    // the reload icon is back.
                    if (!response.isSuccessful()) {
                        Toast.makeText(getActivity(), response.code() + "", Toast.LENGTH_SHORT).show();
                        changevisibility(View.VISIBLE);
                    }else{
                        // Any exception while building the list is shown as an error.
                        // changevisibility(View.VISIBLE) below still runs and shows whatever rows
                        // were added.
                        try {
                            apiRecientes resp = response.body();

                            // A section is read only when its flag is 1, and any other value skips
                            // that array. With estadoh 1 carrying 3 episodes and estadoa 0, the
                            // list gets 3 rows.
                            if(resp.estadoh==1){
                                for(apiCapReciente Caps : resp.hoy){
                                    listaHoy.add(new mainRecientes(Caps.id,Caps.nombre,Caps.numero_cap,Caps.imagen,Caps.id_anime,Caps.vistas));
                                }
                                Log.e("LOG:3", "OBTUVIMOS HOY");
                            }
                            if(resp.estadoa==1){
                                // Yesterday's episodes go into the same listaHoy after today's, so
                                // with 3 from hoy and 2 from ayer, the rows at positions 3 and 4
                                // are yesterday's.
                                for(apiCapReciente Caps : resp.ayer){
                                    listaHoy.add(new mainRecientes(Caps.id,Caps.nombre,Caps.numero_cap,Caps.imagen,Caps.id_anime,Caps.vistas));
                                }
                                Log.e("LOG:3", "OBTUVIMOS AYER");
                            }
                            // When neither section adds a row, the toast is shown and any adapter
                            // from an earlier run stays on the RecyclerView.
                            if(listaHoy.size()>0) {
                                Log.e("LOG:3", "" + listaHoy.size());
                                // Le pasamos la lista de capítulos al adaptador
                                final List<mainRecientes> filas = listaHoy;
                                adapter = new mainRecientesAdapter(filas);
                                // The adapter forwards every row click here. The tapped row is
                                // found with getChildAdapterPosition in the adapter's own list.
                                adapter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The tapped row's position indexes filas, the same list
                                        // the adapter binds, so position and data match.
                                        String id_cap = filas.get(recycler.getChildAdapterPosition(view)).getCap_num();
                                        String id_anime = filas.get(recycler.getChildAdapterPosition(view)).getId_anime();
                                        String nombreAnime = filas.get(recycler.getChildAdapterPosition(view)).getNombre();
                                        Backend.capAct= id_cap;
                                        Backend.nomAnime= nombreAnime;
                                        // capAnt takes the current episode only when it is empty,
                                        // so the first episode opened also counts as the previous
                                        // one.
                                        if(Backend.capAnt.equals("")){
                                            Backend.capAnt = Backend.capAct;
                                        }
                                        // cap_num must be a whole number in text, such as "12",
                                        // for Integer.parseInt to accept it.
                                        Backend.numCapis =Integer.parseInt(id_cap);
                                        Intent i = new Intent(getActivity(), vistacapitulos1.class);
                                        i.putExtra("animeid",id_anime);
                                        i.putExtra("idCap",id_cap);
                                        i.putExtra("AnimeName",nombreAnime);
                                        startActivity(i);
                                    }
                                });
                                // Le pasamos el adaptador al RecyclerView

                                recycler.setClickable(true);
                                recycler.setHasFixedSize(true);

                                // A new vertical manager replaces the one set in initViews on
                                // every reply that has rows.
                                LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                // One divider between the rows of the vertical list, not one more per reload.
                                if (recycler.getItemDecorationCount() == 0) {
                                    recycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                                }
                                recycler.setLayoutManager(llm);
                                // setAdapter drops the adapter of any earlier run in favour of
                                // this one.
                                recycler.setAdapter(adapter);
                            }else{
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noexistenrecientes), Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "W-Anime+ Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        changevisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onFailure(Call<apiRecientes> call, Throwable t) {
                    if (!isAdded()) return;
                    // A failed call still ends the loading state, so the reload icon is back.
                    changevisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "W-Anime+ Error:" + t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });

            return null;
        }
    }
}
