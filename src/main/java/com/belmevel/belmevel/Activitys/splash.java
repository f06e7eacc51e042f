/*
 * Splash screen that starts loading the anime list in the background, initializes Firebase and the
 * ad SDK, then fetches the start-up configuration. obtenerConfiguraciones requests the
 * announcement settings. On estado 1 it stores the policy url and a start message in Utilidades
 * statics, then calls ejecutarInicio, which opens MainActivity after 3 seconds. Network failures
 * are retried up to 5 times through conteo. Only an estado 1 answer leads on to MainActivity.
 */
package com.belmevel.belmevel.Activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.FirebaseApp;
import com.belmevel.belmevel.Api.Anuncios.apiAnuncios;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.MainActivity;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.Utilidades.sharedPrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class splash extends AppCompatActivity {

    sharedPrefs sharedPrefs;

    private Retrofit retro;
    private Servicios service;
    private Call<apiAnuncios> requestAnuncios;

    /**
     * Retries started after network failures; no more are started once it reaches 5.
     */
    int conteo=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Fills the anime list in the background while the splash waits for the configuration.
        new Utilidades.LlenaListaAnimesFullAnimes().execute();


    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_splash);
    getSupportActionBar().hide();
   FirebaseApp.initializeApp(this);
   AudienceNetworkAds.initialize(this);

       String android_id = Settings.Secure.getString(getContentResolver(),
               Settings.Secure.ANDROID_ID);
   md5(android_id).toUpperCase();
           sharedPrefs = new sharedPrefs(this);

    new obtenerConfiguraciones().execute();
    }

        private void ejecutarInicio() {
            // Main-thread handler. After 3000 ms MainActivity starts, and finish takes the splash
            // off the back stack.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {



                    // Ejecutamos
                    Intent i = new Intent(splash.this,MainActivity.class);
                    startActivity(i);
                    finish();

                }
            }, 3000);
        }
    /**
     * Hashes the default-charset bytes of s with MD5 and builds the hex by appending
     * Integer.toHexString of each byte masked with 0xFF. The mask makes -1 give ff rather than
     * ffffffff, and 10 gives the single digit a. Returns an empty string if MD5 is not available.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    //OBTIENE LA CONFIGURACION INICIAL (POLITICA Y MENSAJE DE INICIO)
    class obtenerConfiguraciones  extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            retro = new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retro.create(Servicios.class);
            requestAnuncios = service.listaAnuncios();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            requestAnuncios.enqueue(new Callback<apiAnuncios>() {
                @Override
                public void onResponse(Call<apiAnuncios> call, Response<apiAnuncios> response) {
                    if (response.isSuccessful()) {
                        apiAnuncios apiAnuncios = response.body();
                        // Any other estado, or an unsuccessful HTTP answer, ends here with no
                        // retry and no move to MainActivity.
                        if(apiAnuncios.estado ==1){

                            Utilidades.urlPolitica = apiAnuncios.url_politica;
                            // The message is taken only when the default-language mensajeInicio is
                            // non-empty, even on English devices. Language en then gets the EN
                            // title and text; any other language gets the default ones.
                            if(!apiAnuncios.mensajeInicio.equals("")){
                               if(Locale.getDefault().getLanguage().equals("en")){
                                   Utilidades.titulomensajeInicio = apiAnuncios.titulomensajeInicioEN;
                                   Utilidades.mensajeInicio = apiAnuncios.mensajeInicioEN;

                               }else{
                                   Utilidades.titulomensajeInicio = apiAnuncios.titulomensajeInicio;
                                   Utilidades.mensajeInicio = apiAnuncios.mensajeInicio;
                               }
                            }


                           ejecutarInicio();
                        }

                    }
                }

                @Override
                public void onFailure(Call<apiAnuncios> call, Throwable t) {
                    // Each failure builds a new task and call, since a Retrofit call runs only
                    // once. With conteo at 0 through 4 a retry starts, so there are at most 6
                    // requests.
                    if(conteo !=5){
                        conteo = conteo +1;
                        new obtenerConfiguraciones().execute();
                    }


                }
            });
            return null;
        }

    }
}
