/*
 * Keeps two parallel lists, pages and titles, always appended together by addFragment, so index i
 * of one matches index i of the other. The pager asks for count, page and title by position, and a
 * position outside the lists throws.
 */
package com.belmevel.belmevel.clases;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab adapter of vistaAnime: the pages in the order they are added, each with its tab title.
 */
public class adaptervistaAnime extends FragmentPagerAdapter {
    private final List<Fragment> fragmentos = new ArrayList<>();
    private final List<String> titulos = new ArrayList<>();

    public adaptervistaAnime(FragmentManager fm) {
        super(fm);
    }

    /**
     * getCount reads the list size on each call, but pages added after the pager is attached need
     * notifyDataSetChanged before the pager shows them.
     */
    public void addFragment(Fragment fragment, String titulo) {
        fragmentos.add(fragment);
        titulos.add(titulo);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentos.get(position);
    }

    @Override
    public int getCount() {
        return fragmentos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulos.get(position);
    }
}
