/*
 * Placeholder screen for a player type that is not yet playable. Its fragment inflates
 * player_coming_soon, sets a link-styled address, and only logs clicks.
 */
package com.ralderel.android.PCTracker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PlayerComingSoon extends Player {
	
	public static class Create extends Fragment implements View.OnClickListener {
		/**
		 * The title goes into a local bundle that is never attached to the fragment, so the
		 * returned fragment's arguments are null, and the context is not used.
		 */
		public static Create newInstance(int title, Context c) {
			Create frag = new Create();
	        Bundle args = new Bundle();
	        args.putInt("title", title);
	        
	        return frag;
		}

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.player_coming_soon, container, false);
        TextView url = (TextView)v.findViewById(R.id.url);
        // Html.fromHtml turns the anchor markup into styled link text.
        url.setText(Html.fromHtml("<a href=http://www.tracker-app.example>http://www.tracker-app.example</a>"));
	        return v;
	    }

	    @Override
	    public void onClick(View v) {
	    	// A click only writes a log line under "PC"; nothing is saved.
	    	Log.i("PC","Clickec Save");
	    }
	}
}
