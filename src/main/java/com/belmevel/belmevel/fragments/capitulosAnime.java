/*
 * Shows the chapter list of one anime as expandable groups in a RecyclerView. When the view is
 * created and a network is active, a CargarAdapter task builds a Retrofit call from the anime id
 * and the device's ANDROID_ID. The asynchronous response is turned into mainCapitulos entries,
 * which are then cut into Child groups of Product rows for a ProductAdapter. The flat list, the
 * groups and the chapter count are also stored on Backend's static fields. Tapping a chapter row
 * records it on Backend and opens vistacapitulos1 with the chapter and anime ids, so llenarDatos
 * has to supply the anime id before the view is created.
 */
package com.belmevel.belmevel.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.belmevel.Activitys.vistacapitulos1;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.Api.vistaAnime.aniCapDes;
import com.belmevel.belmevel.Api.vistaAnime.animeCap;
import com.belmevel.belmevel.Api.vistaAnime.apiCap;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.clases.Child;
import com.belmevel.belmevel.clases.Product;
import com.belmevel.belmevel.clases.ProductAdapter;
import com.belmevel.belmevel.clases.mainCapitulos;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Host activities must implement OnFragmentInteractionListener, or onAttach throws. The chapter
 * lists are fields so that the Retrofit callback, an anonymous class inside CargarAdapter, can
 * fill them after onCreateView has already returned the view.
 */
public class capitulosAnime extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Flat list of every chapter in response order; initViews recreates it empty on each view
     * creation, and the response callback fills it.
     */
    private List<mainCapitulos> listaCapitulos;
    /**
     * Groups shown by the adapter: the first holds at most 49 Product rows and each later one at
     * most 50.
     */
    private List<Child> Titulos;
    private RecyclerView rvCaps;
    /**
     * Root view from onCreateView; initViews looks up rvCaps inside it, so it must be assigned
     * first.
     */
    private View vista;
    /**
     * These three fragment fields are only handed to CargarAdapter's constructor. The task builds
     * its own Retrofit, service and call in onPreExecute, so the values here never reach the
     * request.
     */
    private Servicios service;
    private Retrofit retro;
    private Call<animeCap> requesCapitulo;
    /**
     * Anime id sent with the request and put on each chapter Intent; set through llenarDatos.
     */
    private String animeid;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    public capitulosAnime() {
        // Required empty public constructor
    }
    /**
     * Stores both strings in the argument Bundle, which the framework keeps across fragment
     * recreation; onCreate reads them back into mParam1 and mParam2.
     */
    public static capitulosAnime newInstance(String param1, String param2) {
        capitulosAnime fragment = new capitulosAnime();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the plain constructor instead of
        // newInstance; then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       vista=inflater.inflate(R.layout.fragment_capitulos_anime, container, false);
        // initViews needs vista, so the inflate comes first. initViews also starts the load, so
        // every view creation sends a fresh request and rebuilds both lists from empty.
        initViews();
        return vista;


    }
    /**
     * Resets both lists and gives rvCaps a vertical LinearLayoutManager. Only when the active
     * network reports connected does it start CargarAdapter; offline it shows the noconexion
     * toast, and the list stays empty with no retry.
     */
    private void initViews() {
        listaCapitulos=new ArrayList<mainCapitulos>();
        Titulos=new ArrayList<>();
        rvCaps=vista.findViewById(R.id.rvCaps);
        rvCaps.setHasFixedSize(true);
        final LinearLayoutManager layout=new LinearLayoutManager(getContext());
        rvCaps.setLayoutManager(layout);
        // getContext() is non-null here because initViews runs from onCreateView while the
        // fragment is attached.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo!=null && networkInfo.isConnected()){
            // Both values of Utilidades.capitulosView lead to the same load.
            if(!Utilidades.capitulosView) {
                new CargarAdapter(service, requesCapitulo, retro).execute();
            }else{
                new CargarAdapter(service, requesCapitulo, retro).execute();
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noconexion), Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Must run before onCreateView. The request reads animeid in onPreExecute, which execute()
     * calls at once on the calling thread. A later call only affects the next view creation and
     * the ids put on chapter Intents from then on.
     */
    public void llenarDatos(String animeid) {
        this.animeid=animeid;
    }
    /**
     * Only prepares and enqueues the Retrofit call. onPreExecute builds it on the UI thread,
     * doInBackground hands it to Retrofit's own executor and returns at once, and all list
     * building happens in the Callback. The task's completion therefore says nothing about whether
     * the response has arrived.
     */
    private class CargarAdapter extends AsyncTask<Void, Void, Void> {
        private Servicios service;
        private Retrofit retro;
        private Call<animeCap> requesCapitulo;

        /**
         * Stores the three arguments, but onPreExecute overwrites all of them before they are
         * used.
         */
        private CargarAdapter(Servicios service, Call<animeCap> requesCapitulo, Retrofit retro) {
            this.service = service;
            this.requesCapitulo = requesCapitulo;
            this.retro = retro;
        }

        @Override
        protected void onPreExecute() {
            // A new Retrofit instance is built for every load, with Utilidades.urlServicios as the
            // base URL and Gson to parse the body into animeCap.
            retro = new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service= retro.create(Servicios.class);
            // The device's Settings.Secure.ANDROID_ID is the second argument of listaCapitulos,
            // after the anime id. getActivity() must be non-null, which holds while execute() is
            // called from onCreateView.
            String key= Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            requesCapitulo=service.listaCapitulos(animeid,key);

        }

        @Override
        protected void onPostExecute(Void result) {
            // enqueue returns immediately, so this can run before the response arrives. Dropping
            // these references does not cancel the call, whose Callback still runs.
            retro = null;
            service=null;
            requesCapitulo=null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Retrofit on Android delivers these callbacks on the main thread, so the views and
            // Toasts below are touched from the UI thread.
            requesCapitulo.enqueue(new Callback<animeCap>() {
                @Override
                public void onResponse(Call<animeCap> call, Response<animeCap> response) {
                    // Once the user has left this screen there is nothing to fill.
                    if (!isAdded()) return;
                    // A non-2xx response shows only its numeric HTTP status, for example "404",
                    // and leaves the list unchanged.
                    if (!response.isSuccessful()) {
                        Toast.makeText(getActivity(), response.code() + "", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        animeCap anime = response.body();
                        // Any aEstado other than 1 shows the sininformacion toast. An aEstado of 1
                        // with an empty Animes list shows nothing and sets no adapter.
                        if(anime.aEstado==1){
                            if (anime.Animes.size()>0) {
                                // Each entry in Animes adds its Capitulos in order, so chapters
                                // from several entries are merged into one flat list.
                                for (aniCapDes Animed : anime.Animes) {
                                    for (apiCap b : Animed.Capitulos) {
                                            // Row text is "Capitulo " plus numero_cap. The click
                                            // handler later cuts this prefix off the displayed
                                            // text to get the number back, so both places must use
                                            // the same prefix.
                                            listaCapitulos.add(new mainCapitulos("Capitulo " + b.numero_cap, b.numero_cap));
                                    }
                                }


                                // Grouping state. num is the next index into listaCapitulos. numg
                                // is the position inside the current group: it starts at 1 for the
                                // first group, so that group takes 49, then restarts at 0, so later
                                // groups take 50. grupo is the 1-based group being filled and
                                // picks the title. fin and valida change together when the last
                                // chapter is added, so nothing more is appended.
                                int numg=1;
                                int num=0;
                                int grupo=1;
                                int fin=0;
                                int valida=1;
                                ArrayList<Product> products = new ArrayList<>();
                                Boolean grupoAbierto=false;
                                // cont is fixed before the loop, and the loop stops only when num
                                // reaches it.
                                int cont=listaCapitulos.size();
                                // The total chapter count is published before grouping, including
                                // zero when the response held no chapters.
                                Backend.numCapis=cont;
                                // Split the chapters into expandable groups (49 in the first, 50 in the rest).
                                // With no chapters at all the loop does not run and no group is made.
                                while(num!=cont){
                                    // A new list per group keeps later rows out of the list
                                    // already passed to the previous Child.
                                    if(!grupoAbierto){
                                        grupoAbierto=true;
                                        products = new ArrayList<>();
                                    }
                                    // Adds the next chapter while the group has room. numg below
                                    // 50 allows 49 rows in group 1 (numg 1 to 49) and 50 in later
                                    // groups (numg 0 to 49).
                                    if(numg <50 && valida==1)
                                    {
                                        // numg equals cont only in group 1 at its last chapter, so
                                        // this is another route to the final row. For example,
                                        // with cont 30 it matches at num 29, where numg is 30.
                                        if (numg==cont) {
                                            products.add(new Product(listaCapitulos.get(num).getDescripcion()));
                                            num++;
                                            numg++;
                                            fin=1;
                                            valida=0;
                                        } else{
                                            // Any row but the last is simply appended. The last
                                            // row sets fin, so its group is closed in this same
                                            // iteration and the loop ends as num reaches cont.
                                            if(num !=cont-1){
                                                products.add(new Product(listaCapitulos.get(num).getDescripcion()));
                                                num++;
                                                numg++;
                                            }else{
                                                products.add(new Product(listaCapitulos.get(num).getDescripcion()));
                                                num++;
                                                numg++;
                                                fin=1;
                                                valida=0;
                                            }
                                        }
                                    }else{
                                        // A full group is closed on a separate iteration that adds
                                        // no row, so num stays put and that chapter goes to the
                                        // next group. With cont 100, group 1 takes num 0 to 48 and
                                        // closes when numg is 50. Group 2 then takes num 49 to 98
                                        // and closes, and group 3 gets only num 99.
                                        if (valida==1){
                                            // Titles come from the group counter alone, not from
                                            // the numero_cap values the group holds.
                                            if (grupo==1) {
                                                grupo++;
                                                Child child= new Child("Cap 1-49", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==2) {
                                                grupo++;
                                                Child child=new Child("Cap 50-99", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==3) {
                                                grupo++;
                                                Child child=new Child("Cap 100-149", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==4) {
                                                grupo++;
                                                Child child=new Child("Cap 150-199", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==5) {
                                                grupo++;
                                                Child child=new Child("Cap 200-249", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==6) {
                                                grupo++;
                                                Child child=new Child("Cap 250-299", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==7) {
                                                grupo++;
                                                Child child=new Child("Cap 300-349", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==8) {
                                                grupo++;
                                                Child child=new Child("Cap 350-399", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==9) {
                                                grupo++;
                                                Child child=new Child("Cap 400-449", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==10) {
                                                grupo++;
                                                Child child=new Child("Cap 450-499", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==11) {
                                                grupo++;
                                                Child child=new Child("Cap 500-549", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==12){
                                                grupo++;
                                                Child child=new Child("Cap 550-599", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==13){
                                                grupo++;
                                                Child child=new Child("Cap 600-649", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==14){
                                                grupo++;
                                                Child child=new Child("Cap 650-699", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==15){
                                                grupo++;
                                                Child child=new Child("Cap 700-749", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==16){
                                                grupo++;
                                                Child child=new Child("Cap 750-799", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==17){
                                                grupo++;
                                                Child child=new Child("Cap 800-849", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==18){
                                                grupo++;
                                                Child child=new Child("Cap 850-899", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==19){
                                                grupo++;
                                                Child child=new Child("Cap 900-949", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==20){
                                                grupo++;
                                                Child child=new Child("Cap 950-999", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==21){
                                                grupo++;
                                                Child child=new Child("Cap 1000-1049", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else if (grupo==22){
                                                grupo++;
                                                Child child=new Child("Cap 1050-1099", products);
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }else{
                                                // From group 23 on the title is worked out the
                                                // same way, e.g. "Cap 1100-1149".
                                                Child child=new Child("Cap "+(grupo-1)*50+"-"+(grupo*50-1), products);
                                                grupo++;
                                                Titulos.add(child);
                                                grupoAbierto=false;
                                            }
                                            // Restarting at 0 rather than 1 lets later groups take
                                            // 50 rows before numg reaches 50.
                                            numg=0;
                                        }
                                    }
                                   // Closes the last group, whether full or partial. fin is set
                                   // only with the final row, so this runs once, and grupoAbierto
                                   // is not reset because the loop ends right after. With cont 99,
                                   // num 49 to 98 fill group 2 exactly and this block titles it
                                   // "Cap 50-99", so no empty group is added.
                                   if (fin!=0){
                                       if (grupo==1) {
                                           grupo++;
                                           Child child= new Child("Cap 1-49", products);
                                           Titulos.add(child);
                                       }else if (grupo==2) {
                                           grupo++;
                                           Child child=new Child("Cap 50-99", products);
                                           Titulos.add(child);
                                       }else if (grupo==3) {
                                           grupo++;
                                           Child child=new Child("Cap 100-149", products);
                                           Titulos.add(child);
                                       }else if (grupo==4) {
                                           grupo++;
                                           Child child=new Child("Cap 150-199", products);
                                           Titulos.add(child);
                                       }else if (grupo==5) {
                                           grupo++;
                                           Child child=new Child("Cap 200-249", products);
                                           Titulos.add(child);
                                       }else if (grupo==6) {
                                           grupo++;
                                           Child child=new Child("Cap 250-299", products);
                                           Titulos.add(child);
                                       }else if (grupo==7) {
                                           grupo++;
                                           Child child=new Child("Cap 300-349", products);
                                           Titulos.add(child);
                                       }else if (grupo==8) {
                                           grupo++;
                                           Child child=new Child("Cap 350-399", products);
                                           Titulos.add(child);
                                       }else if (grupo==9) {
                                           grupo++;
                                           Child child=new Child("Cap 400-449", products);
                                           Titulos.add(child);
                                       }else if (grupo==10) {
                                           grupo++;
                                           Child child=new Child("Cap 450-499", products);
                                           Titulos.add(child);
                                       }else if (grupo==11) {
                                           grupo++;
                                           Child child=new Child("Cap 500-549", products);
                                           Titulos.add(child);
                                       }else if (grupo==12){
                                           grupo++;
                                           Child child=new Child("Cap 550-599", products);
                                           Titulos.add(child);
                                       }else if (grupo==13){
                                           grupo++;
                                           Child child=new Child("Cap 600-649", products);
                                           Titulos.add(child);
                                       }else if (grupo==14){
                                           grupo++;
                                           Child child=new Child("Cap 650-699", products);
                                           Titulos.add(child);
                                       }else if (grupo==15){
                                           grupo++;
                                           Child child=new Child("Cap 700-749", products);
                                           Titulos.add(child);
                                       }else if (grupo==16){
                                           grupo++;
                                           Child child=new Child("Cap 750-799", products);
                                           Titulos.add(child);
                                       }else if (grupo==17){
                                           grupo++;
                                           Child child=new Child("Cap 800-849", products);
                                           Titulos.add(child);
                                       }else if (grupo==18){
                                           grupo++;
                                           Child child=new Child("Cap 850-899", products);
                                           Titulos.add(child);
                                       }else if (grupo==19){
                                           grupo++;
                                           Child child=new Child("Cap 900-949", products);
                                           Titulos.add(child);
                                       }else if (grupo==20){
                                           grupo++;
                                           Child child=new Child("Cap 950-999", products);
                                           Titulos.add(child);
                                       }else if (grupo==21){
                                           grupo++;
                                           Child child=new Child("Cap 1000-1049", products);
                                           Titulos.add(child);
                                       }else if (grupo==22){
                                           grupo++;
                                           Child child=new Child("Cap 1050-1099", products);
                                           Titulos.add(child);
                                       }else{
                                           // The formula gives the same text as the fixed titles
                                           // from group 2 upward (grupo 2 gives "Cap 50-99"). For
                                           // grupo 1 it would give "Cap 0-49", unlike the fixed
                                           // "Cap 1-49".
                                           Child child=new Child("Cap "+(grupo-1)*50+"-"+(grupo*50-1), products);
                                           grupo++;
                                           Titulos.add(child);
                                       }
                                       // numg is reset here as in the other close path, though the
                                       // loop ends on this iteration.
                                       numg=0;
                                   }
                                }
                                // The flat list and the groups are stored by reference on
                                // Backend's static fields, so any code reading them sees these
                                // same objects, including the groups the adapter shows.
                                Backend.listaCapitulos=listaCapitulos;
                                Backend.listaGroups=Titulos;
                                // Every group is a Child, which onBindGroupViewHolder relies on
                                // when it casts.
                                final ProductAdapter adapter = new ProductAdapter(Titulos);
                                rvCaps.setClickable(true);
                                // ProductAdapter passes clicks on any chapter row to this
                                // listener, with the row view as v.
                                adapter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The chapter is taken from the row's displayed text,
                                        // which ProductViewHolder writes, not from listaCapitulos.
                                        TextView ver= v.findViewById(R.id.txtCapDes);
                                        String cdes=ver.getText().toString();
                                        // substring(8) drops the first eight characters, the
                                        // letters of the "Capitulo " prefix built above, and keeps
                                        // the rest as the chapter id.
                                        String numcap=cdes.substring(8);
                                        Backend.capAct=numcap;
                                        // capAnt takes the current chapter only while it is still
                                        // empty; after that, this handler changes only capAct.
                                        if (Backend.capAnt.equals("")){
                                            Backend.capAnt=Backend.capAct;
                                        }

                                        // vistacapitulos1 receives the chapter id, the anime id
                                        // and a fixed AnimeName literal as extras.
                                        Intent intent =new Intent(getActivity(), vistacapitulos1.class);
                                        intent.putExtra("idCap", numcap);
                                        intent.putExtra("animeid", animeid);
                                        intent.putExtra("AnimeName", "animename");
                                        startActivity(intent);


                                    }
                                });
                                // Setting the adapter replaces any earlier one; capitulosView then
                                // records that the chapter list has been shown.
                                rvCaps.setAdapter(adapter);
                                Utilidades.capitulosView=true;

                            }
                        }else{

                            // getActivity() is non-null here because of the isAdded() check at the
                            // top of onResponse.
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sininformacion), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<animeCap> call, Throwable t) {
                    if (!isAdded()) return;
                    // Retrofit calls onFailure for network errors and for failures while parsing
                    // the body; the message is shown only while the fragment is added.
                    Toast.makeText(getActivity(), "W-Anime Error:"+t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }

    /**
     * Passes the Uri to the host only while attached, since mListener is null otherwise.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails at once with a
        // RuntimeException naming that context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Callback the host activity implements; onButtonPressed is its only caller in this class.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
