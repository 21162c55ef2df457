/*
 * Array adapter for the fragment's list that lets the base class bind each row, then overrides the
 * text colour for the light theme.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.Theme;
import msa.apps.podcastplayer.settings.ThemedArrayAdapter;

class ThemedAdapter extends ThemedArrayAdapter {
        final RadioCategoryFragment fragment;
        
        public ThemedAdapter(RadioCategoryFragment fragment, Context context, int resource, List objects) {
            super(context, resource, objects);
            this.fragment = fragment;
        }

        @Override
        public void bindView(int position, View view, TextView textView) {
            super.bindView(position, view, textView);
            
            // The theme is read on every bind, so a theme switch affects rows as they are rebound;
            // themes other than Light keep the base colour.
            Theme theme = AppPreferences.getUiTheme();
            if (theme == Theme.Light) {
                textView.setTextColor(Color.BLACK);
            } else if (theme == Theme.Dark) {
            }
        }
    }
