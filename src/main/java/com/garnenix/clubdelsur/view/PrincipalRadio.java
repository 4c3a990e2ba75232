/*
 * Plays one radio stream and links to the station's social profiles. A static ExoPlayer is built
 * on demand by initPlayer from the stream address in Configuracion, and PlayerService is started
 * with it; releasePlayer frees both and nulls the field. The back arrow, the back key and
 * onDestroy all reach that release through salir, and repeating it does no harm. The play/pause
 * image is static too, so setIcono can change it without an instance. Each social button is hidden
 * when its configured value is empty; each tries a native app first and, except the messaging one,
 * falls back to VerWeb.
 */
package com.garnenix.clubdelsur.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Configuracion;

public class PrincipalRadio extends AppCompatActivity {
    /**
     * Static so setIcono can reach it; it is assigned only in onCreate, so calling setIcono before
     * any instance has run onCreate throws NullPointerException.
     */
    private static ImageView accion;
    private ImageButton whatsapp, facebook, instagram, twitter;
    /**
     * Shared by every instance of this screen; null means no stream is loaded, and releasePlayer
     * is the only method here that clears it.
     */
    public static SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal_radio);
        ((TextView) findViewById(R.id.principalradio_tv_redes)).setText("@"+getString(R.string.principalradio_redes));
        // Releases before finishing; the later onDestroy call to salir then finds player null and
        // does nothing.
        findViewById(R.id.principalradio_iv_regresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salir();
                finish();
            }
        });
        whatsapp = findViewById(R.id.principalradio_ib_whatsapp);
        facebook = findViewById(R.id.principalradio_ib_facebook);
        instagram = findViewById(R.id.principalradio_ib_instagram);
        twitter = findViewById(R.id.principalradio_ib_twitter);
        habilitarRedes();
        accion = findViewById(R.id.principalradio_iv_accion);
        // Three cases: while playing, the stream is paused and initPlayer skips because player is
        // still set; while not playing, the player is released and initPlayer builds a fresh one
        // from the configured address; with no player, initPlayer simply creates one.
        accion.setOnClickListener((v)->{
            if(player != null) {
                if(player.isPlaying()) {
                    accion.setImageResource(R.drawable.radio_play);
                    player.pause();
                }
                else {
                    accion.setImageResource(R.drawable.radio_pausa);
                    releasePlayer();
                }
            }
            initPlayer();
        });
        // No web fallback here: if startActivity throws because the app is missing, only a toast
        // is shown.
        whatsapp.setOnClickListener(view ->{
            if(!Configuracion.getRadioWhatsapp().isEmpty()){
                try {
                    Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
                    // The explicit component and package pin the intent to that one app; the jid
                    // extra is the configured number with a fixed address suffix appended.
                    whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.putExtra("jid", Configuracion.getRadioWhatsapp()+"@s.whatsapp.net");
                    whatsappIntent.setPackage("com.whatsapp");
                    startActivity(whatsappIntent);
                }
                catch (Exception e){
                    Toast.makeText(getApplicationContext(), getString(R.string.principal_error_whatsapp), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // If no activity can open the chosen address, VerWeb is opened with action code 4, and a
        // toast appears only if that also fails.
        facebook.setOnClickListener(view ->{
            if(!Configuracion.getRadioFacebook().isEmpty()){
                try {
                    String facebookUrl = getFacebookPageURL(this, Configuracion.getRadioFacebook());
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                    startActivity(facebookIntent);
                }
                catch (Exception e){
                    try {
                        final Intent miIntent = new Intent(this, VerWeb.class);
                        miIntent.putExtra("accion", 4);
                        startActivity(miIntent);
                    }
                    catch (Exception e1){
                        Log.d("#####", "ERROR: "+e1.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.principal_error_facebook), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        instagram.setOnClickListener(view ->{
            if(!Configuracion.getRadioInstagram().isEmpty()){
                try {
                    // Pinning the package makes startActivity throw when that app is absent, which
                    // sends control to VerWeb with code 5 instead of a browser.
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/_u/"+Configuracion.getRadioInstagram()));
                    instagramIntent.setPackage("com.instagram.android");
                    startActivity(instagramIntent);
                }
                catch (Exception e){
                    try {
                        final Intent miIntent = new Intent(this, VerWeb.class);
                        miIntent.putExtra("accion", 5);
                        startActivity(miIntent);
                    }
                    catch (Exception e1){
                        Log.d("#####", "ERROR: "+e1.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.principal_error_instagram), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        twitter.setOnClickListener(view ->{
            if(!Configuracion.getRadioTwitter().isEmpty()){
                try {
                    // getPackageInfo throws NameNotFoundException when the app is absent, so the
                    // app-scheme intent is skipped and VerWeb opens with code 6.
                    this.getPackageManager().getPackageInfo("com.twitter.android", 0);
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("twitter://user?screen_name="+Configuracion.getRadioTwitter())));
                }
                catch (Exception e){
                    try {
                        final Intent miIntent = new Intent(this, VerWeb.class);
                        miIntent.putExtra("accion", 6);
                        startActivity(miIntent);
                    }
                    catch (Exception e1){
                        Log.d("#####", "ERROR: "+e1.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.principal_error_twitter), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        findViewById(R.id.principalradio_bt_programacion).setOnClickListener((v)->{
            startActivity(new Intent(getApplicationContext(), ProgramacionRadio.class));
        });
    }

    /**
     * The click handlers repeat these emptiness checks, so a button stays inert even if it were
     * shown.
     */
    private void habilitarRedes(){
        if(Configuracion.getRadioWhatsapp().isEmpty()){
            whatsapp.setVisibility(View.GONE);
        }
        if(Configuracion.getRadioFacebook().isEmpty()){
            facebook.setVisibility(View.GONE);
        }
        if(Configuracion.getRadioInstagram().isEmpty()){
            instagram.setVisibility(View.GONE);
        }
        if(Configuracion.getRadioTwitter().isEmpty()){
            twitter.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the pause image, false the play image.
     */
    public static void setIcono(boolean playWhenReady){
        if(playWhenReady){
            accion.setImageResource(R.drawable.radio_pausa);
        }
        else{
            accion.setImageResource(R.drawable.radio_play);
        }
    }

    /**
     * Does nothing when a player already exists, so a second call never opens a second stream.
     */
    private void initPlayer(){
        if(player==null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
            // Caps any video track selection at standard definition; audio tracks are unaffected.
            trackSelector.setParameters(
                    trackSelector.buildUponParameters().setMaxVideoSizeSd());
            player = new SimpleExoPlayer.Builder(this)
                            .setTrackSelector(trackSelector)
                            .build();
            MediaItem mediaItem = MediaItem.fromUri(Configuracion.getRadio());
            // Playback starts by itself once prepare has buffered enough; the network wake mode
            // keeps the CPU and Wi-Fi awake while playing.
            player.setPlayWhenReady(true);
            player.setWakeMode(C.WAKE_MODE_NETWORK);
            player.setMediaItem(mediaItem);
            player.seekTo(0, 0);
            player.prepare();
            // Started with the player and stopped in releasePlayer, so both lifecycles match.
            startService(new Intent(this, PlayerService.class));
            accion.setImageResource(R.drawable.radio_pausa);
        }
    }

    /**
     * With the app package installed, versions at or above the fixed threshold get the
     * facewebmodal form wrapping the web page address, and older ones get the page-scheme form
     * with the value appended. If the package is absent the lookup throws and the plain web
     * address with a trailing slash is returned, so the result is never null.
     */
    public static String getFacebookPageURL(Context context, String pagina) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=https://www.facebook.com/"+pagina;
            } else {
                return "fb://page/"+pagina;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "https://www.facebook.com/"+pagina+"/";
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        salir();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        salir();
    }

    private void salir(){
        releasePlayer();
    }

    /**
     * After the first call player is null, so later calls from the back arrow, back key and
     * onDestroy skip everything, including stopping the service.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            stopService(new Intent(this, PlayerService.class));
        }
    }
}
