/*
 * Hosts a navigation drawer whose items each swap a fresh fragment into the container and set the
 * title. A search box in the action bar filters the full catalogue into a three-column grid over
 * the container. On the first start it selects Últimos. Tapping a search result resets shared
 * state and opens vistaAnime with that anime's id. Search text flows through buscar, which
 * rebuilds listaBusqueda, passes it to the adapter and toggles which of the two views is visible.
 */
package com.belmevel.belmevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.belmevel.belmevel.Activitys.vistaAnime;
import com.belmevel.belmevel.Utilidades.Backend;
import com.belmevel.belmevel.Utilidades.Utilidades;
import com.belmevel.belmevel.clases.mainAnimes;
import com.belmevel.belmevel.ui.Emision.EmisionFragment;
import com.belmevel.belmevel.ui.Emision.adaptervistaEmision;
import com.belmevel.belmevel.ui.Favoritos.FavoritosFragment;
import com.belmevel.belmevel.ui.Politica.politica;
import com.belmevel.belmevel.ui.Ultimos.UltimosFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: a drawer with the four sections, shown one at a time in the container, and a
 * search over the full anime list that splash loaded into Utilidades.listaFullAnimes.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private View contenedor;
    private RecyclerView rvBusqueda;
    private adaptervistaEmision adapterBusqueda;
    /**
     * Replaced by a new list on each search. The click listener reads this field when tapped, so
     * it indexes the same list that buscar last passed to setFilter.
     */
    private List<mainAnimes> listaBusqueda = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The toggle links the drawer to the action bar's home button. syncState, called after the
        // listener is added, makes the indicator match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.abrirMenu, R.string.cerrarMenu);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();

        contenedor = findViewById(R.id.contenedor);
        rvBusqueda = findViewById(R.id.rvBusqueda);
        rvBusqueda.setLayoutManager(new GridLayoutManager(this, 3));
        adapterBusqueda = new adaptervistaEmision(listaBusqueda);
        adapterBusqueda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These flags and Backend.LimpiaTodo are reset before every opening, the same
                // reset that BaseApp applies to give a fresh process state.
                Utilidades.animeview = false;
                Utilidades.informacionView = false;
                Utilidades.capitulosView = false;
                Backend.LimpiaTodo();
                Intent intent = new Intent(MainActivity.this, vistaAnime.class);
                // Maps the tapped cell back to its adapter position. For example, the third cell
                // of the first row is position 2, so the id comes from listaBusqueda.get(2).
                intent.putExtra("animeid", listaBusqueda.get(rvBusqueda.getChildAdapterPosition(view)).getId());
                startActivity(intent);
            }
        });
        rvBusqueda.setAdapter(adapterBusqueda);

        // After a recreation the fragment manager restores the shown fragment. Selecting an item
        // again then would replace it, so this runs only on a fresh start.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_ultimos);
            // setCheckedItem only marks the item. This direct call loads UltimosFragment and sets
            // the title "Últimos", which MainActivityTest checks.
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_ultimos));
        }

        // The start message stored by splash is shown once.
        if (Utilidades.mensajeInicio != null) {
            new AlertDialog.Builder(this)
                    .setTitle(Utilidades.titulomensajeInicio)
                    .setMessage(Utilidades.mensajeInicio)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            // Cleared once shown, so a later MainActivity opens no dialog. The test opens two and
            // counts exactly one dialog.
            Utilidades.mensajeInicio = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Both submit and every keystroke call buscar, so results follow the typing. Returning
        // true marks the event as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                buscar(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                buscar(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the catalogue anime whose name holds the text, ignoring case, in place of the section;
     * an empty text brings the section back.
     */
    private void buscar(String texto) {
        listaBusqueda = new ArrayList<>();
        if (texto.isEmpty()) {
            rvBusqueda.setVisibility(View.GONE);
            contenedor.setVisibility(View.VISIBLE);
            return;
        }
        // A linear scan per keystroke. toLowerCase uses the default locale on both sides, so
        // "TETERA" becomes "tetera" and matches "La Tetera del Zorro".
        for (mainAnimes anime : Utilidades.listaFullAnimes) {
            if (anime.getNombre().toLowerCase().contains(texto.toLowerCase())) {
                listaBusqueda.add(anime);
            }
        }
        adapterBusqueda.setFilter(listaBusqueda);
        contenedor.setVisibility(View.GONE);
        rvBusqueda.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        // The else branch covers nav_ultimos and any other id, so an unrecognised item shows
        // Últimos.
        if (id == R.id.nav_emision) {
            fragment = new EmisionFragment();
        } else if (id == R.id.nav_favoritos) {
            fragment = new FavoritosFragment();
        } else if (id == R.id.nav_politica) {
            fragment = new politica();
        } else {
            fragment = new UltimosFragment();
        }
        // A new fragment instance is created on every selection, even when the current item is
        // chosen again, and replace removes the previous one.
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).commit();
        setTitle(item.getTitle());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
