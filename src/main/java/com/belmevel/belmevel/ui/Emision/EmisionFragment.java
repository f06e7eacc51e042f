/*
 * Shows the airing list as a three-column grid. Inflating the view adds a banner ad, then, if a
 * network is connected, a CargarAdapter task builds a Retrofit client and enqueues the list
 * request. The response callback rebuilds the row list and a new adaptervistaEmision, whose row
 * taps open vistaAnime with the tapped record's id. changeVisibility swaps between the loading
 * spinner and the grid with its reload button, and the reload button starts the same task again.
 */
package com.belmevel.belmevel.ui.Emision;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.belmevel.belmevel.Activitys.vistaAnime;
import com.belmevel.belmevel.Api.Animes.apiAnime;
import com.belmevel.belmevel.Api.Animes.apiAnimes;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.clases.mainAnimes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EmisionFragment extends Fragment {

    private RecyclerView rvEmision;
    private View rootView;
    private ProgressBar progressBar;
    /**
     * Row data read by both the adapter and the row click handler; a successful load swaps in a
     * new list instead of clearing this one.
     */
    private List<mainAnimes> listaEmision;
    /**
     * These three fields are never assigned in this fragment, so each CargarAdapter gets them as
     * null and builds its own client, service and call in onPreExecute.
     */
    private Retrofit retro;
    private Servicios service;
    private Call<apiAnimes> requestEmision;
    private adaptervistaEmision adapter;
    private ImageView reload;
    /**
     * Created anew each time the view is built in initViews, and destroyed in onDestroyView.
     */
    private AdView adView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emision, container, false);
        initViews();
        return rootView;
    }

    /** The banner of this view goes with it. */
    @Override
    public void onDestroyView() {
        if (adView != null) { adView.destroy();}
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        if (adView != null) { adView.destroy();}
        super.onAttach(context);
    }

    /**
     * Only View.VISIBLE shows the grid and reload button and hides the spinner; any other value,
     * such as View.GONE here, shows the spinner alone while a load runs.
     */
    private void changeVisibility(int visible) {
        if (visible == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            rvEmision.setVisibility(View.VISIBLE);
            reload.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            rvEmision.setVisibility(View.GONE);
            reload.setVisibility(View.GONE);
        }
    }

    private void initViews() {

        adView = new AdView(getActivity(), "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // banner_container must be a LinearLayout in fragment_emision, or this assignment throws.
        LinearLayout adContainer = rootView.findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        progressBar = rootView.findViewById(R.id.progressBar);
        listaEmision = new ArrayList<>();
        rvEmision = rootView.findViewById(R.id.rvEmision);
        reload = rootView.findViewById(R.id.reloadEmision);
        // Each grid row holds three cells.
        rvEmision.setHasFixedSize(true);
        rvEmision.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Starts in the loading state; the branch below either begins a load or switches straight
        // back to the grid and reload button.
        changeVisibility(View.GONE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // The first load starts only when there is an active connected network. Without one, no
        // request starts here and the reload button is shown to retry.
        if (networkInfo != null && networkInfo.isConnected()) {
            new CargarAdapter(service, requestEmision, retro).execute();
        } else {
            changeVisibility(View.VISIBLE);
        }

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap runs a new task, so each reload gets its own request.
                new CargarAdapter(service, requestEmision, retro).execute();
            }
        });

    }

    /**
     * onPreExecute and onPostExecute run on the main thread. doInBackground only enqueues the
     * call, so the network work happens on Retrofit's own thread, and the callback, which Retrofit
     * on Android runs on the main thread, updates the views.
     */
    class CargarAdapter extends AsyncTask<Void, Void, Void> {
        Retrofit retro;
        Servicios service;
        Call<apiAnimes> requesEmision;
        String animeid;

        public CargarAdapter(Servicios service, Call<apiAnimes> requesEmision, Retrofit retro) {
            this.retro = retro;
            this.requesEmision = requesEmision;
            this.service = service;
        }

        @Override
        protected void onPreExecute() {
            // A fresh client and Call are built on every run because a Retrofit Call can be
            // executed only once, so a reload cannot reuse an earlier one.
            retro = new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retro.create(Servicios.class);
            requesEmision = service.obtenerEmision();
            // Hides the reload button as soon as execute is called, so it cannot be tapped again
            // until the callback shows it.
            changeVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void unused) {
            // This runs as soon as enqueue returns, usually before the response arrives. Clearing
            // the task's fields does not cancel the enqueued call, whose callback still runs.
            retro = null;
            service = null;
            requesEmision = null;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            requesEmision.enqueue(new Callback<apiAnimes>() {
                @Override
                public void onResponse(Call<apiAnimes> call, Response<apiAnimes> response) {
                    // Once the user has left this screen there is nothing to fill.
                    if (!isAdded()) return;
                    // A non-2xx answer shows only its HTTP status code, for example "500", and
                    // leaves the current grid in place.
                    if (!response.isSuccessful()) {
                        Toast.makeText(getActivity(), response.code() + "", Toast.LENGTH_SHORT).show();
                    } else {
                        apiAnimes data = response.body();
                        // estado 1 marks a result with records; any other value leaves the current
                        // grid in place and shows a toast.
                        if (data.estado == 1) {
                            // A new list on each load with records keeps a reload from appending to
                            // earlier results. The adapter built below gets this same instance; a
                            // failed or empty reload keeps both, so the rows shown stay tappable.
                            listaEmision = new ArrayList<>();
                            for (apiAnime item : data.Animes) {
                                listaEmision.add(new mainAnimes(item.id, item.nombre, item.tipo, item.año, item.descripcion, item.fondo, item.estatus, item.rating, item.generos, item.imagen));
                            }
                            adapter = new adaptervistaEmision(listaEmision);
                            rvEmision.setClickable(true);
                            adapter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Resets shared flags in Utilidades and clears Backend state
                                    // before the detail screen opens.
                                    Utilidades.animeview = false;
                                    Utilidades.informacionView = false;
                                    Utilidades.capitulosView = false;
                                    Backend.LimpiaTodo();
                                    Intent intent = new Intent(getActivity(), vistaAnime.class);
                                    // The cell's adapter position indexes listaEmision; for
                                    // example, the third cell of the first grid row is position 2.
                                    intent.putExtra("animeid", listaEmision.get(rvEmision.getChildAdapterPosition(view)).getId());
                                    getActivity().startActivity(intent);
                                }
                            });
                            rvEmision.setAdapter(adapter);
                        } else {
                            Toast.makeText(getActivity(), "No se encontraron Registros", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Every branch above reaches this line, so the grid and reload button come
                    // back whether or not new rows loaded.
                    changeVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Call<apiAnimes> call, Throwable t) {
                    if (!isAdded()) return;
                    // On a network or parsing failure the grid keeps any earlier rows, and the
                    // toast shows the throwable's message.
                    changeVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "W-Anime Error:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            return null;
        }
    }

}
