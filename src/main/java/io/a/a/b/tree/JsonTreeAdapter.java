package io.a.a.b.tree;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import io.a.a.b.holder.NodeViewHolder;
import io.a.a.b.holder.PrimitiveViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows one level of a JSON element as a flat list of rows. Nested objects and arrays appear as
 * single rows that the listener can open.
 */
public class JsonTreeAdapter extends RecyclerView.Adapter {

    /**
     * Both methods have defaults, so a subclass overrides only the events it needs.
     */
    public static abstract class NodeListener {
        /**
         * Called when node is clicked. Default is no-op
         *
         * @param node the clicked node
         */
        public void onNodeClicked(JsonNode node) {
        }

        /**
         * Called when node is click-pressed and held
         *
         * @param node the long-pressed node
         * @return Whether or not to consume the long-pressed event. Default is {@code false}
         */
        public boolean onNodeLongClicked(JsonNode node) {
            return false;
        }
    }

    private Context context;
    private JsonElement element;
    private final NodeListener listener;
    private List<JsonNode> nodes = new ArrayList<>();

    public JsonTreeAdapter(Context context, NodeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private JsonNode getNode(int position) {
        return nodes.get(position);
    }

    /**
     * Every row uses the same holder, so viewType is ignored.
     */
    public NodeViewHolder createHolder(ViewGroup parent, int viewType) {
        return new PrimitiveViewHolder(context, parent, listener);
    }

    public void bindNode(NodeViewHolder holder, int position) {
        holder.setNode(getNode(position));
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createHolder only returns NodeViewHolder instances.
        bindNode((NodeViewHolder) viewHolder, position);
    }

    /**
     * Builds one row per object entry keyed by name, or one per array item keyed by index. A
     * primitive or JsonNull element gives no rows. A Java null element gives a single null row.
     */
    private void buildNodes() {
        List<JsonNode> list = new ArrayList<>();
        if (element != null) {
            if (element.isJsonObject()) {
                // iterate through k-v pairs and create a node containing key and element
                Iterator<Map.Entry<String, JsonElement>> nodes =
                    element.getAsJsonObject().entrySet().iterator();
                while (nodes.hasNext()) {
                    Map.Entry<String, JsonElement> next = nodes.next();
                    JsonNode node = new JsonNode(next.getKey(), next.getValue());
                    list.add(node);
                }
            } else if (element.isJsonArray()) {
                // iterate through array indices and create a node for each element
                int i = 0;
                Iterator<JsonElement> iter = element.getAsJsonArray().iterator();
                while (iter.hasNext()) {
                    // The index counts from 0 in iteration order, matching array positions.
                    list.add(new JsonNode(i++, iter.next()));
                }
            }
        } else {
            list.add(new JsonNode(JsonNull.INSTANCE));
        }
        nodes = list;
    }

    public void setJson(JsonElement element) {
        this.element = element;
        buildNodes();
        // Full refresh, since the whole list is replaced.
        notifyDataSetChanged();
    }

}
