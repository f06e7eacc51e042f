/*
 * Plays the video at the url extra full screen with ExoPlayer and resumes where the same url was
 * last left. After the screen has stayed open a while, it counts a view on the server. onCreate
 * reads the extras and picks the start position from the static Utilidades.pausado and
 * Utilidades.urlAnt. It then shows a loading dialog, builds the player, schedules the view update
 * and loads an interstitial ad. onPause, onResume and onDestroy keep Utilidades.pausado in step
 * with the player, and onDestroy also records the url. The view update goes through updateVista,
 * which starts itself again on unexpected server answers.
 */
package com.belmevel.belmevel.Activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.belmevel.belmevel.Api.Generales.apiRegUser;
import com.belmevel.belmevel.Api.Servicios;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Utilidades;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class reproductorMp4 extends AppCompatActivity {

    private Uri videoURL;
    private String url,anime,cap;
    private String categoria,tipo2;
    private SimpleExoPlayer player;
    private SimpleExoPlayerView pvRepro;
    private MediaSource videoSource;
    /**
     * Start position in ms for the first prepare. onCreate sets it from Utilidades.pausado only
     * when url matches Utilidades.urlAnt; otherwise it stays 0.
     */
    private long seek;
    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog dialog;
    private ImageView imgFav;
    private String fav,favTipo;
    /**
     * Counts back presses; onBackPressed calls finish once it reaches 2.
     */
    private int volver = 0;
    /**
     * Number of view-update retries already started by updateVista, compared against 5.
     */
    private int conteo = 0;
    /**
     * Main-thread handler that holds the delayed view update, kept in a field so onDestroy can
     * remove it.
     */
    private Handler handler;
   private InterstitialAd fbInterstitialAd;
   public static String TAG = "FACEBOOK";

    private Retrofit retro;
    private Servicios service;
    /**
     * Built in updateVista.onPreExecute and enqueued in doInBackground. Each new updateVista
     * replaces it with a fresh call, since a Retrofit Call can run only once.
     */
    private Call<apiRegUser> requesvistas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PowerManager mPowerManager = (PowerManager) getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getName());

      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView adds content.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.activity_reproductor_mp4);
      getSupportActionBar().hide();
        // The url, animeid and cap extras are read without a null check. url must be present,
        // because the equals below and Uri.parse in inicializar use it.
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        anime = bundle.getString("animeid");
        cap = bundle.getString("cap");
        bundle.getString("opcion");

        // If this is the same video as the last one closed, playback starts where it stopped. For
        // another video the shared position is reset to 0, so onResume, which seeks to
        // Utilidades.pausado, also starts from the beginning.
        if(url.equals(Utilidades.urlAnt)){
            seek = Utilidades.pausado;
        }else{

            Utilidades.pausado = 0;
        }

        // pvRepro and dialog must be set before inicializar, which attaches the player to the view
        // and installs a listener that shows or hides the dialog.
        pvRepro = findViewById(R.id.player_view);
        //LOADER
        dialog = new ProgressDialog(reproductorMp4.this, R.style.ProgressMp4);
        dialog.setMessage("Cargando...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The user can dismiss the spinner with back while loading goes on; the listener shows it
        // again on the next buffering or idle state.
        dialog.setCancelable(true);
        dialog.show();

        // The order is player first, then the view update delayed by 150000 ms, then the ad.
        inicializar();
        lanzarProceso();
       loadInterstitialAd();
    }

    /**
     * Loads an interstitial for the placement string. The listener only logs, except in
     * onAdLoaded, which shows the ad at once over the playing video.
     */
    public void loadInterstitialAd() {
             fbInterstitialAd = new InterstitialAd(this,"IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID");
            // Create listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e(TAG, "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e(TAG, "Interstitial ad dismissed.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                    // Show the ad
                    fbInterstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(TAG, "Interstitial ad impression logged!");
                }
            };

            fbInterstitialAd.loadAd(
                    fbInterstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());

    }

    /**
     * Posts the view update to the main thread after 150000 ms (2.5 minutes), whether or not the
     * video is still playing. onDestroy removes it, so leaving sooner counts no view.
     */
    private void lanzarProceso() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

               new updateVista().execute();

            }
        }, 150000);
    }
    @Override
    public void onBackPressed() {


        super.onBackPressed();

        // super.onBackPressed runs first on every press; volver then counts presses and calls
        // finish on the second.
        volver++;
        if(volver ==2){
            finish();
        }
    }

    private void inicializar(){
        //Crear el reproductor
        TrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter()));

        player = ExoPlayerFactory.newSimpleInstance(reproductorMp4.this,trackSelector);
        //Preparar el video
       videoURL = Uri.parse(url);

        // Preparar source
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Progressive HTTP source: the file at url is fetched with the given user agent and its
        // container is detected by the default extractors. The two nulls are the optional event
        // handler and listener.
        videoSource = new ExtractorMediaSource(videoURL,dataSourceFactory,extractorsFactory,null,null);

        pvRepro.setUseController(true);
        pvRepro.requestFocus();
        pvRepro.setPlayer(player);

        // prepare starts loading, and seekTo(seek) before playback makes it begin at the saved
        // position. For example, it starts at 90000 ms if the same url was closed at 1:30.
        player.prepare(videoSource);
        player.seekTo(seek);
        player.setPlayWhenReady(true);

        // Only state changes and errors are handled; the other callbacks are empty.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering and idle show the spinner and ready hides it, so the dialog follows
                // loading for the whole session.
                switch (playbackState){
                    case Player.STATE_BUFFERING:
                        //mostrar algun loading
                        if(dialog != null)
                            dialog.show();
                        break;
                    // At the end the same source is prepared again, which resets the position to
                    // the start. The video therefore loops, with the spinner shown until READY.
                    case Player.STATE_ENDED:
                        if(player != null){
                            dialog.show();
                            player.stop();
                            player.prepare(videoSource);
                            player.setPlayWhenReady(true);
                        }
                        break;
                    case Player.STATE_IDLE:
                        //mostrar algun loading
                        if(dialog != null)
                            dialog.show();
                        break;
                    case Player.STATE_READY:
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // An error only shows a toast; the player is left as it is.
                Toast.makeText(reproductorMp4.this,getResources().getString(R.string.ocurriounerror),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    /**
     * Seeks to the position onPause saved, so coming back from the background resumes where
     * playback stopped. On the first start this equals seek, because onCreate has already set or
     * reset Utilidades.pausado.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(player != null){
            player.seekTo(Utilidades.pausado);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Saves the current position to the static Utilidades.pausado before pausing. onResume and the
     * next onCreate read it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(player != null){
            Utilidades.pausado = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Saves position and url together; onCreate resumes only when both match. The view is
        // detached before release, and player is nulled so later lifecycle calls skip it. The
        // pending view count and the loading dialog go with the screen.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if(player != null){
            Utilidades.pausado = player.getCurrentPosition();
            Utilidades.urlAnt = url;
            pvRepro.setPlayer(null);
            player.release();
        }
        player = null;
        dialog.dismiss();
        dialog = null;
    }

    /**
     * Sends the view update for anime and cap. onPreExecute builds the Retrofit client and call on
     * the main thread. doInBackground only enqueues the call, so it returns at once and the answer
     * arrives in the callback; onPostExecute does nothing.
     */
    class updateVista extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            retro = new Retrofit.Builder()
                    .baseUrl(Utilidades.urlServicios)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retro.create(Servicios.class);
            requesvistas = service.updateVistas(anime,cap);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // enqueue runs the request on Retrofit's own thread and delivers the callback on
            // Android's main thread, which is where isDestroyed is checked and a new AsyncTask is
            // started.
            requesvistas.enqueue(new Callback<apiRegUser>() {
                @Override
                public void onResponse(Call<apiRegUser> call, Response<apiRegUser> response) {

                    if (response.isSuccessful()) {
                        apiRegUser apiRegUser = response.body();
                        // estado 1 marks the view as counted. Any other estado starts a new update,
                        // 5 times at most and only while the screen is open. Network failures are
                        // not retried.
                        if (apiRegUser.estado == 1) {
                            Utilidades.aumentarVista = true;
                        }else if(conteo != 5 && !isDestroyed()){
                            conteo = conteo + 1;
                            new updateVista().execute();
                        }
                    }
                }

                @Override
                public void onFailure(Call<apiRegUser> call, Throwable t) {

                }
            });
            // Returns null at once, so onPostExecute runs before the server answers.
            return null;
        }
    }
}
