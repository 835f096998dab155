/*
 * Base for the list's row holders: the constructor inflates the given layout as the row view and
 * keeps the tap listener, while the node is attached later through setNode each time the adapter
 * binds a row.
 */
package io.a.a.b.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import io.a.a.b.tree.JsonNode;
import io.a.a.b.tree.JsonTreeAdapter;

public abstract class NodeViewHolder extends RecyclerView.ViewHolder {

    private JsonNode node;
    private JsonTreeAdapter.NodeListener listener;

    public NodeViewHolder(Context context, int layout, ViewGroup parent,
                          JsonTreeAdapter.NodeListener listener) {
        // Passing false sizes the view by the parent's layout params but leaves attaching it to
        // the RecyclerView.
        super(LayoutInflater.from(context).inflate(layout, parent, false));

        this.listener = listener;
    }

    protected JsonNode getNode() {
        return node;
    }

    protected JsonTreeAdapter.NodeListener getListener() {
        return listener;
    }

    public void setNode(JsonNode node) {
        this.node = node;
    }
}
