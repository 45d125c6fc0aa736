/*
 * Launcher screen whose only content is a FavoritesFragment placed in the window's content view.
 */
package org.obroren.panda.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: shows the favorites list.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start; after a configuration change the fragment
        // manager restores the existing one, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, FavoritesFragment.newInstance())
                    .commit();
        }
    }
}
