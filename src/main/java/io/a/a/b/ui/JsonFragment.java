/*
 * Displays one level of a JSON tree from the payload in its arguments. onCreate parses the
 * payload, and onViewCreated feeds the element to the adapter and shows the path text. Tapping an
 * object or array row opens a new instance for that sub-tree, with the row's key appended to the
 * path. Long-pressing a row copies its value.
 */
package io.a.a.b.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.app.json.viewer.R;
import io.a.a.b.model.JsonPayload;
import io.a.a.b.tree.JsonNode;
import io.a.a.b.tree.JsonTreeAdapter;

import java.util.ArrayList;
import java.util.List;

public class JsonFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView pathView;

    private JsonTreeAdapter adapter;
    private JsonPayload payload;
    private JsonElement root;

    public JsonTreeAdapter.NodeListener listener = new JsonTreeAdapter.NodeListener() {
        @Override
        public void onNodeClicked(JsonNode node) {

            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                JsonElement value = node.getValue();
                // Primitive and null rows do nothing on tap, since there is no deeper level to
                // show.
                if (value.isJsonObject() || value.isJsonArray()) {

                    // dive into sub-tree
                    List<String> path = new ArrayList<String>(payload.getPath());
                    // The sub-tree is turned back into text because the payload carries JSON as a
                    // string, which the new fragment parses again.
                    String json = new Gson().toJson(value);
                    // The step label is the row key, so an array element adds "[2]" and an object
                    // member adds its name.
                    path.add(node.getKey());
                    // Passing true puts the transaction on the back stack, so Back returns to the
                    // parent level.
                    activity.showFragment(
                        activity.createDetailFragment(new JsonPayload(json, path)),
                        true
                    );
                }
            }
        }

        @Override
        public boolean onNodeLongClicked(JsonNode node) {
            ClipboardManager clip = (ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The row key becomes the clip label and the value's JSON text the clip content.
            ClipData data = ClipData.newPlainText(node.getKey(), node.getValue().toString());
            clip.setPrimaryClip(data);

            Toast.makeText(getActivity(), "JSON copied to clipboard", Toast.LENGTH_LONG).show();
            return true;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read under the same key that MainActivity.createDetailFragment stores it with.
        payload = getArguments().getParcelable("KEY_DATA");
        if (payload != null) {
            root = payload.getElement();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new JsonTreeAdapter(getActivity(), listener);
        // A null root, when no payload was given, makes the adapter show a single null row.
        adapter.setJson(root);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        pathView = (TextView) view.findViewById(R.id.text_path);
        if (payload != null) {
            pathView.setText(payload.getPathString());
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

}
