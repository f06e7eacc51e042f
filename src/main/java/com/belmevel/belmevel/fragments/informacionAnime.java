/*
 * Shows the details screen for one anime, identified by animeid. When the view is created it loads
 * the entry from the web service and fills in the name, type, status, synopsis, genres, summed
 * visits, chapter count and a five-star average. The user can toggle favourite and finished marks
 * and submit a rating. animeid must be set through obtenerDatos before the view is created,
 * because the load started in initViews reads it. Each network action is an AsyncTask that builds
 * its own Retrofit service in onPreExecute and only enqueues the call in doInBackground, so
 * results arrive in Retrofit callbacks. The load sets tienFav, tieneTerminado and CALIFICACION,
 * which the toggle handlers and the rating task later read.
 */
package com.belmevel.belmevel.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.belmevel.belmevel.Api.Generales.apiRegUser;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.Api.vistaAnime.aniCapDes;
import com.belmevel.belmevel.Api.vistaAnime.animeCap;
import com.belmevel.belmevel.Api.vistaAnime.apiCap;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.Utilidades.mainEstados;
import com.belmevel.belmevel.Utilidades.sharedPrefs;
import com.belmevel.belmevel.clases.mainCapitulos;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The host activity must implement OnFragmentInteractionListener, which onAttach checks. A network
 * connection is needed when the view is created; without one only a toast is shown and the fields
 * stay empty.
 */
public class informacionAnime extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LinearLayout linearGeneros;
    private TextView nameAnimeDesc,txtNumCapDesc,SinopsisDesc,txtEst,txtTDes,txtvisitas,txtGeneros,txtInfoRating;

    private List<mainCapitulos> listaCapitulos;

    private ImageView imgFavoritos,imgTerminado,star1,star2,star3,star4,star5;

    /**
     * Boxed flags that stay null until the load answer sets them. The toggle handlers unbox them,
     * so the two icons start disabled.
     */
    private Boolean tienFav,tieneTerminado;

    private String mParam1;
    /**
     * animeid is set by obtenerDatos and sent with every request. mParam1 and mParam2 come from
     * the arguments bundle.
     */
    private String mParam2,animeid;
    private View Vista;
    private sharedPrefs preferencias;
    private TextView duracion;
    private LinearLayout lyStars;

    /**
     * Comma-separated list of individual votes as returned by the load, e.g. "4,5,3". calificar
     * appends the user's vote to it to recompute the average.
     */
    private String CALIFICACION;
    /**
     * Average shown by the stars. It holds the unrounded mean after the load and the rounded mean
     * after a successful rating, and is used to redraw the stars when rating fails.
     */
    private float estrellasTiene = 0;
    /**
     * Becomes true only after this fragment's rating succeeds. Once it is set, the dialog's button
     * shows a toast instead of sending another vote.
     */
    private boolean existePelicula = false;

    private AlertDialog modalRating;
    /**
     * Reassigned for every genre code during the load, and used only to map a code to its name.
     */
    private mainEstados mainEstados;
    private AdView adView;
    private LinearLayout banner_container;

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
     * Use newInstance to pass parameters.
     */
    public informacionAnime() {

    }

    /**
     * Puts both strings in the arguments bundle, which survives recreation of the fragment, rather
     * than in fields.
     */
    public static informacionAnime newInstance(String param1, String param2) {
        informacionAnime fragment = new informacionAnime();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before onCreateView, because initViews starts the load and its onPreExecute reads
     * animeid.
     */
    public void obtenerDatos(String animeid){
        Log.e("ANIMEID",animeid);
        this.animeid = animeid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the layout and wires everything in initViews, which also starts the load, so a
     * request goes out for each new view.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Vista = inflater.inflate(R.layout.fragment_informacion_anime, container, false);
        initViews();
        return Vista;
    }

    /**
     * The order matters. Views are looked up and listeners set before the load task starts,
     * because its callback writes into those views and into listaCapitulos, which is created empty
     * here.
     */
    private void initViews() {
        banner_container = Vista.findViewById(R.id.banner_container);
        // The banner is added to its container and asked to load at once; onDetach destroys it.
        adView = new AdView(getActivity(), "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = Vista.findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        preferencias = new sharedPrefs(getActivity());

        nameAnimeDesc = Vista.findViewById(R.id.nameAnimeDesc);
        txtNumCapDesc = Vista.findViewById(R.id.txtNumCapDesc);
        SinopsisDesc = Vista.findViewById(R.id.SinopsisDesc);
        linearGeneros = Vista.findViewById(R.id.linearGeneros);
        txtEst = Vista.findViewById(R.id.txtEst);
        txtTDes = Vista.findViewById(R.id.txtTDes);
        txtvisitas = Vista.findViewById(R.id.txtvisitas);

        listaCapitulos = new ArrayList<>();

        txtGeneros = Vista.findViewById(R.id.txtGeneros);
        imgFavoritos = Vista.findViewById(R.id.imgFav);
        imgTerminado = Vista.findViewById(R.id.imgTerminado);

        // Disabled until the load answer sets tienFav and tieneTerminado, since a click before
        // that would unbox a null Boolean.
        imgTerminado.setEnabled(false);
        imgFavoritos.setEnabled(false);


        lyStars = Vista.findViewById(R.id.lyRating);
        star1 = Vista.findViewById(R.id.star1);
        star2 = Vista.findViewById(R.id.star2);
        star3 = Vista.findViewById(R.id.star3);
        star4 = Vista.findViewById(R.id.star4);
        star5 = Vista.findViewById(R.id.star5);

        txtInfoRating = Vista.findViewById(R.id.txtInfoRating);

        // Tapping the star row opens the rating dialog; the row itself only displays the average.
        lyStars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbrirRating();
            }
        });

        // Picks the code from the current flag: not finished sends "3", finished sends "2". The
        // task's success branch replaces the icon set here. On a failure or an estado other than
        // 1, the icon stays as set here.
        imgTerminado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!tieneTerminado){
                    imgTerminado.setImageResource(R.drawable.ic_not_terminado);
                    // The task's onPreExecute overwrites the service, request and Retrofit values
                    // passed here, so whatever these fields hold is not used.
                    new inserdelFavs(service,requesFavs,retro,"3").execute();
                }else{
                    imgTerminado.setImageResource(R.drawable.ic_terminado);
                    new inserdelFavs(service,requesFavs,retro,"2").execute();
                }
            }
        });

        // Same pattern as the finished toggle, with code "1" when the flag is false and "0" when
        // it is true.
        imgFavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!tienFav){
                    imgFavoritos.setImageResource(R.drawable.ic_not_favorito);
                    new inserdelFavs(service,requesFavs,retro,"1").execute();
                }else{
                    imgFavoritos.setImageResource(R.drawable.ic_favorito);
                    new inserdelFavs(service,requesFavs,retro,"0").execute();
                }
            }
        });

        // getActiveNetworkInfo returns null when no network is active, so both checks are needed
        // before starting the load.
        ConnectivityManager connManager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new CargarAdapter(service,requesCapitulo, retro).execute();
        } else{
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.noconexion), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new dialog on each call. The vote defaults to 5 unless a star is tapped.
     */
    public void AbrirRating(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogConfigurarElementos = inflater.inflate(R.layout.opciones_layout, null);

        Button btnCerrar = dialogConfigurarElementos.findViewById(R.id.btnCerrar);

        TextView txtTitulo = dialogConfigurarElementos.findViewById(R.id.txtTitulo);


        txtTitulo.setText(getActivity().getResources().getString(R.string.calificarAnime));
        btnCerrar.setText(getActivity().getResources().getString(R.string.calificar));

        LinearLayout lyRating = dialogConfigurarElementos.findViewById(R.id.lyRating);

        ImageView estrella1 = dialogConfigurarElementos.findViewById(R.id.star1);
        ImageView estrella2 = dialogConfigurarElementos.findViewById(R.id.star2);
        ImageView estrella3 = dialogConfigurarElementos.findViewById(R.id.star3);
        ImageView estrella4 = dialogConfigurarElementos.findViewById(R.id.star4);
        ImageView estrella5 = dialogConfigurarElementos.findViewById(R.id.star5);

        lyRating.setVisibility(View.VISIBLE);

        // A one-element array lets the anonymous listeners change the chosen value while the
        // captured variable stays final.
        final float estrellas[] = new float[1];
        estrellas[0] = 5;

        // Each star fills itself and those before it, empties the rest, then records its position.
        // For example, tapping the third leaves stars 1 to 3 filled and estrellas[0] at 3.
        estrella1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                estrella1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                estrella3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                estrella4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                estrella5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                estrellas[0] = 1;
            }
        });
        estrella2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                estrella1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                estrella4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                estrella5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                estrellas[0] = 2;
            }
        });
        estrella3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                estrella1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                estrella5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                estrellas[0] = 3;
            }
        });
        estrella4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                estrella1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                estrellas[0] = 4;
            }
        });
        estrella5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                estrella1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrella5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                estrellas[0] = 5;
            }

        });

        // Sends the vote only if this fragment has not rated yet. The dialog is dismissed in both
        // cases, before any answer arrives.
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(existePelicula){
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.yacalificaste), Toast.LENGTH_SHORT).show();
                }else{
                    new calificar(estrellas[0]).execute();
                }
                modalRating.dismiss();
            }
        });

        builder.setView(dialogConfigurarElementos);
        modalRating = builder.create();
        if (modalRating !=null) {
            modalRating.show();
        }
    }

    /**
     * Draws an integer rating from 0 to 5 as that many filled stars followed by empty ones; any
     * other value leaves the stars as they were. Callers pass Math.round of an average, so 3.6
     * becomes 4 filled stars.
     */
    private void activaEstrellas(int ratingbar){
        if(ratingbar == 0){
            star1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
            star2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
            star3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
            star4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
            star5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
        }else{
            if(ratingbar == 1){
                star1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                star2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                star3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                star4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                star5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
            }else{
                if(ratingbar == 2){
                    star1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                    star2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                    star3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                    star4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                    star5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                }else{
                    if(ratingbar == 3){
                        star1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                        star2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                        star3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                        star4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                        star5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                    }else{
                        if(ratingbar == 4){
                            star1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                            star2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                            star3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                            star4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                            star5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_empty));
                        }else{
                            if(ratingbar == 5){
                                star1.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                                star2.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                                star3.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                                star4.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                                star5.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Forwards the uri to the host activity; does nothing after onDetach has cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Throws a RuntimeException at attach time if the host does not implement the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        if (adView != null) {
            adView.destroy();
        }
        mListener = null;
        super.onDetach();
    }

    /**
     * Callback the host activity must implement; it receives the uri given to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;
    /**
     * calificar's onPreExecute writes service and retro. The other two tasks build and use their
     * own copies.
     */
    private Servicios service;
    private Retrofit retro;
    private Call<apiRegUser> requestCalificar;
    private Call<animeCap> requesCapitulo;
    private Call<apiRegUser> requesFavs;

    /**
     * Loads the anime details, its chapters and this device's favourite and finished marks.
     * doInBackground only enqueues the Retrofit call, so onPostExecute runs right after enqueuing
     * and the response is handled later on the main thread.
     */
    private class CargarAdapter extends AsyncTask<Void, Void, Void> {
        private Servicios service;
        private Call<animeCap> requesCapitulo;

        private Retrofit retro;
        private CargarAdapter(Servicios service,Call<animeCap> requesCapitulo, Retrofit retro) {
            this.service = service;
            this.requesCapitulo = requesCapitulo;
            this.retro = retro;
        }

        @Override
        protected void onPreExecute() {
            // Creates a new Retrofit instance for each task run, pointed at
            // Utilidades.urlServicios with Gson conversion.
            retro = new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retro.create(Servicios.class); //Creamos el servicio

            // The device's ANDROID_ID is sent alongside animeid as the user identifier.
            final String android_id = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            requesCapitulo = service.listaCapitulos(animeid,android_id);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only drops the task's own references. The call already enqueued keeps running and
            // still delivers its callback.
            retro = null;
            service = null;
            requesCapitulo = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Retrofit runs these callbacks on the main thread, so they may update views directly.
            requesCapitulo.enqueue(new Callback<animeCap>() {
                @Override
                public void onResponse(Call<animeCap> call, Response<animeCap> response) {
                    // Once the user has left this screen there is nothing to fill.
                    if(!isAdded()) return;
                    // Non-2xx answers only show the HTTP status code.
                    if(!response.isSuccessful()) {
                        Toast.makeText(getActivity(),response.code()+"", Toast.LENGTH_SHORT).show();
                    }else{
                        animeCap datosApi= response.body();

                        // An aEstado of 1 means data came back. Any other value shows the
                        // no-information toast and leaves the views unfilled.
                        if (datosApi.aEstado == 1) {
                            // visitas is declared outside the loop, so it sums over every chapter
                            // of every returned entry; for example, vistas "3", "0", " 5" give 8.
                            // A value that is not an integer makes Integer.valueOf throw.
                            int visitas = 0;
                            for (aniCapDes objeto : datosApi.Animes) {
                                for(apiCap caps: objeto.Capitulos){
                                    if(Integer.valueOf(caps.vistas.trim()) != 0){
                                        visitas += Integer.valueOf(caps.vistas.trim());
                                    }
                                }

                                // Written inside the entry loop, so with several entries the last
                                // write shows the running total.
                                txtvisitas.setText(visitas+"");

                                CALIFICACION = objeto.rating;
                                Log.e("CALIFICACION",CALIFICACION);
                                //Promedio de los votos separados por comas
                                String []califica = CALIFICACION.split(",");
                                float sumTotal = 0;
                                for(String cal: califica){
                                    sumTotal += Float.parseFloat(cal.trim());
                                }
                                // Plain mean of the votes. "4,5,3" gives 12/3 = 4.0 and "(3)
                                // votos", while "4,5" gives 4.5, which Math.round draws as 5
                                // stars. A piece that is not a number, including an empty rating
                                // string, makes Float.parseFloat throw.
                                float ratingbar = sumTotal / califica.length;

                                Log.e("ESTRELLAS ",ratingbar+"");

                                int estrellas = Math.round(ratingbar);

                                activaEstrellas(estrellas);

                                // Kept unrounded here so a failed rating can redraw the same
                                // stars.
                                estrellasTiene = ratingbar;

                                txtInfoRating.setText("("+califica.length+") votos, promedio: "+Math.round(ratingbar)+" de 5.");

                                nameAnimeDesc.setText(objeto.nombre);
                                txtTDes.setText(objeto.tipo);
                                // The details are also copied into static Backend fields, which
                                // keep them after this view is gone.
                                Backend.nomAnime = objeto.nombre;
                                // An empty description shows the no-information text on screen,
                                // but Backend.desAnime still gets the empty string.
                                if (objeto.descripcion.equals("")) {
                                    SinopsisDesc.setText(getActivity().getResources().getString(R.string.sininformacion));
                                } else {
                                    SinopsisDesc.setText(objeto.descripcion);
                                }
                                Backend.desAnime = objeto.descripcion;
                                // Only "1" counts as airing; any other status is shown as
                                // finished.
                                if(objeto.estatus.equals("1")){
                                    Backend.estAnime = "En Emision";
                                    txtEst.setText("En Emision");
                                }else{
                                    Backend.estAnime = "Terminado";
                                    txtEst.setText("Terminado");
                                }

                                // Genre codes are looked up one by one and joined with ", ", with
                                // no separator before the first name. A code that is not an
                                // integer makes Integer.valueOf throw.
                                String []generos = objeto.generos.split(",");
                                String text = "";
                                for(String codi: generos){
                                    mainEstados = new mainEstados();
                                    String nombreGen = mainEstados.ObtenerEstado(Integer.valueOf(codi.trim()));
                                    if(nombreGen != ""){
                                        if(text.equals("")){
                                            text += nombreGen;
                                        }else{
                                            text += ", "+nombreGen;
                                        }
                                    }
                                }
                                Backend.genAnime = text;

                                txtGeneros.setText(text);

                                // One entry per chapter across all returned entries.
                                // listaCapitulos is created fresh in initViews, so it starts empty
                                // for each new view.
                                for (apiCap capitulo : objeto.Capitulos) {
                                    listaCapitulos.add(new mainCapitulos("Episodio " + capitulo.numero_cap, capitulo.numero_cap));
                                }
                            }

                            // Enabled only here, in the same callback that gives tienFav and
                            // tieneTerminado their first values just below.
                            imgFavoritos.setEnabled(true);
                            imgTerminado.setEnabled(true);

                            // For both fEstado and tEstado, 0 means not marked and any other value
                            // means marked.
                            if(datosApi.fEstado == 0){
                                imgFavoritos.setImageResource(R.drawable.ic_not_favorito);
                                tienFav = false;
                            }else{
                                imgFavoritos.setImageResource(R.drawable.ic_favorito);
                                tienFav = true;
                            }

                            if(datosApi.tEstado == 0){
                                imgTerminado.setImageResource(R.drawable.ic_not_terminado);
                                tieneTerminado = false;
                            }else{
                                imgTerminado.setImageResource(R.drawable.ic_terminado);
                                tieneTerminado = true;
                            }

                            // The chapter count shown is the size of listaCapitulos, i.e. the
                            // number of chapters collected above.
                            int elementos = listaCapitulos.size();

                            txtNumCapDesc.setText(String.valueOf(elementos));
                            Backend.numCapis = elementos;
                            // Set only after a complete, successful load.
                            Utilidades.informacionView = true;


                        }else{
                            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.sininformacion), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<animeCap> call, Throwable t) {
                    // Network or conversion failures show the exception message.
                    if(!isAdded()) return;
                    Toast.makeText(getActivity(),"W-Anime Error:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }

    /**
     * Adds or removes a favourite or finished mark for this device and anime, using the code the
     * click handler chose. It is built like CargarAdapter: its own Retrofit service in
     * onPreExecute and an enqueued call in doInBackground.
     */
    private class inserdelFavs extends AsyncTask<Void, Void, Void> {
        private String opcion;
        private Servicios service;
        private Call<apiRegUser> requesFavs;

        private Retrofit retro;
        private inserdelFavs(Servicios service,Call<apiRegUser> requesFavs, Retrofit retro,String opcion) {
            this.opcion = opcion;
            this.service = service;
            this.requesFavs = requesFavs;
            this.retro = retro;
        }

        @Override
        protected void onPreExecute() {
            retro = new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retro.create(Servicios.class); //Creamos el servicio

            final String android_id = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Sends the device id, the anime id and the mark code.
            requesFavs = service.insertElimFavs(android_id,animeid,opcion);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            retro = null;
            service = null;
            requesFavs = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            requesFavs.enqueue(new Callback<apiRegUser>() {
                @Override
                public void onResponse(Call<apiRegUser> call, Response<apiRegUser> response) {
                    // Once the user has left this screen there is nothing to fill.
                    if(!isAdded()) return;
                    // Non-2xx answers only show the status code; flags and icons keep what the
                    // click set.
                    if(!response.isSuccessful()) {
                        Toast.makeText(getActivity(),response.code()+"", Toast.LENGTH_SHORT).show();
                    }else{
                        apiRegUser datosApi= response.body();

                        // On success the flag and icon follow the code that was sent: "0" and "2"
                        // remove, "1" and "3" add. So two taps sent before the first answer still
                        // end on what the server stored.
                        if (datosApi.estado == 1) {
                            if(opcion.equals("0") || opcion.equals("1")){
                                if(opcion.equals("0")){
                                    tienFav = false;
                                    imgFavoritos.setImageResource(R.drawable.ic_not_favorito);
                                    Snackbar.make(Vista,getActivity().getResources().getString(R.string.eliminofav), Snackbar.LENGTH_SHORT).show();
                                }else{
                                    tienFav = true;
                                    imgFavoritos.setImageResource(R.drawable.ic_favorito);
                                    Snackbar.make(Vista,getActivity().getResources().getString(R.string.insertoFav), Snackbar.LENGTH_SHORT).show();
                                }
                            }else{
                                if(opcion.equals("2") || opcion.equals("3")){
                                    if(opcion.equals("2")){
                                        tieneTerminado = false;
                                        imgTerminado.setImageResource(R.drawable.ic_not_terminado);
                                        Snackbar.make(Vista,getActivity().getResources().getString(R.string.eliminoTerminado), Snackbar.LENGTH_SHORT).show();
                                    }else{
                                        tieneTerminado = true;
                                        imgTerminado.setImageResource(R.drawable.ic_terminado);
                                        Snackbar.make(Vista,getActivity().getResources().getString(R.string.agregoTerminado), Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }else{
                            // Any estado other than 1 leaves both flags unchanged and only shows
                            // this message.
                            Toast.makeText(getActivity(),"Ocurrio un error. Intenta de nuevo", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<apiRegUser> call, Throwable t) {
                    if(!isAdded()) return;
                    // Failures show the exception message and change neither flags nor icons.
                    Toast.makeText(getActivity(),"W-Anime Error:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }

    /**
     * Sends the user's vote for animeid. On success it redraws the average including the new vote
     * and records animeid in preferences. Unlike the other two tasks, it writes the fragment's own
     * retro, service and requestCalificar fields.
     */
    class calificar extends AsyncTask<Void,Void,Void>{

        private  float puntaje;

        public calificar(float puntaje) {
            this.puntaje = puntaje;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            retro = new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retro.create(Servicios.class); //Creamos el servicio
            // Only the anime id and the score are sent; no device id goes with the vote.
            requestCalificar = service.Calificar(animeid,puntaje);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing to release here, since the request lives in the fragment's fields.
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            requestCalificar.enqueue(new Callback<apiRegUser>() {
                @Override
                public void onResponse(Call<apiRegUser> call, Response<apiRegUser> response) {
                    // Once the user has left this screen there is nothing to fill.
                    if(!isAdded()) return;
                    // A non-2xx answer is ignored: no toast, and the stars keep their current
                    // drawing.
                    if(response.isSuccessful()){
                        apiRegUser datosApi= response.body();

                        if(datosApi.estado == 1){

                            // The new vote is appended to the loaded list, so CALIFICACION must
                            // already hold the load's value. For example, "4,5" plus 3.0 gives
                            // "4,5,3.0", which is 12/3 = 4.0, 4 stars and "(3) votos".
                            String[] califica = (CALIFICACION+","+puntaje).split(",");

                            float sumTotal = 0;
                            for(String cal: califica){
                                sumTotal += Float.parseFloat(cal.trim());
                            }

                            float ratingbar = sumTotal / califica.length;

                            activaEstrellas(Math.round(ratingbar));

                            // Stored rounded here, unlike after the load.
                            estrellasTiene = Math.round(ratingbar);

                            txtInfoRating.setText("("+califica.length+") votos, promedio: "+Math.round(ratingbar)+" de 5.");

                            // Preferences keep rated ids as a comma list, where "0" is treated as
                            // no entries: "0" becomes "12", then "12" becomes "12,34".
                            if(preferencias.getPelisCalif().equals("0")){
                                preferencias.setPelisCalif(animeid.trim());
                            }else{
                                preferencias.setPelisCalif(preferencias.getPelisCalif()+","+animeid.trim());
                            }

                            existePelicula = true;
                            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.seregistrocalificacion), Toast.LENGTH_SHORT).show();
                        }else{
                            // Redraws from the last known average so the stars match it again.
                            activaEstrellas(Math.round(estrellasTiene));
                            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.ocurrioerrorRegistrocALif), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<apiRegUser> call, Throwable t) {
                    if(!isAdded()) return;
                    Log.e("ERROR",t.toString());

                    // Same redraw as for a rejected vote, after logging the error.
                    activaEstrellas(Math.round(estrellasTiene));

                    Toast.makeText(getActivity(),"W-Anime Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }
}
