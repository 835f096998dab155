/*
 * Hosts the viewer. createIntent packs the JSON and title into a payload extra, and onCreate reads
 * it back, sets the toolbar title and shows the root fragment. Deeper levels are swapped into the
 * same container through showFragment.
 */
package io.a.a.b.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.gson.Gson;

import io.app.json.viewer.R;
import io.a.a.b.model.JsonPayload;

public class MainActivity extends AppCompatActivity {

    /**
     * When set, JsonPayload parses with this instance instead of a new default Gson.
     */
    public static Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent src = getIntent();
        JsonPayload payload = src.getParcelableExtra("KEY_DATA");
        if (payload != null) {
            ActionBar supportActionBar = getSupportActionBar();
            String title = payload.getTitle();
            // The title stays unchanged unless the payload carries one and an action bar is
            // present.
            if (supportActionBar != null && title != null) {
                supportActionBar.setTitle(title);
            }
        }

        // The root level is not added to the back stack, so Back from it leaves the activity.
        showFragment(createDetailFragment(payload), false);
    }

    public void showFragment(Fragment fragment, boolean addToBackstack) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Replace removes whatever fragment the container holds, so only one level is visible at a
        // time.
        t.replace(R.id.fragment_container, fragment);
        if (addToBackstack) {
            t.addToBackStack(null);
        }
        t.commit();
    }

    public JsonFragment createDetailFragment(JsonPayload payload) {
        JsonFragment f = new JsonFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_DATA", payload);
        f.setArguments(args);

        return f;
    }

    public static Intent createIntent(Context ctx, String json, String title) {
        JsonPayload data = new JsonPayload(json);
        data.setTitle(title);
        Intent result = new Intent(ctx, MainActivity.class);
        result.putExtra("KEY_DATA", data);
        return result;
    }
}
