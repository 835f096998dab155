/*
 * Shows one node as a row of key, value and type text, and forwards taps and long presses on the
 * row container to the shared listener. A tap passes whatever node was last set, so a recycled row
 * reports the node it was most recently bound to.
 */
package io.a.a.b.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.app.json.viewer.R;
import io.a.a.b.tree.JsonNode;
import io.a.a.b.tree.JsonTreeAdapter;

public class PrimitiveViewHolder extends NodeViewHolder implements View.OnClickListener,
    View.OnLongClickListener {

    private final TextView keyView;
    private final TextView valueView;
    private final TextView typeView;
    private final View container;

    public PrimitiveViewHolder(Context context, ViewGroup parent, JsonTreeAdapter.NodeListener listener) {
        super(context, R.layout.view_item_primitive, parent, listener);

        keyView = (TextView) itemView.findViewById(R.id.text_key);
        valueView = (TextView) itemView.findViewById(R.id.text_value);
        typeView = (TextView) itemView.findViewById(R.id.text_type);
        container = itemView.findViewById(R.id.view_container);

        container.setOnClickListener(this);
        container.setOnLongClickListener(this);
        container.setLongClickable(true);
    }

    @Override
    public void setNode(JsonNode node) {
        super.setNode(node);

        JsonNode current = getNode();
        // A null node leaves the previous texts in place, so a recycled row would keep showing its
        // old content.
        if (current != null) {
            keyView.setText(current.getKey());
            valueView.setText(current.getDisplayValue());
            // The type label is wrapped in parentheses, so a string value shows as "(String)".
            typeView.setText(String.format("(%s)", current.getTypeName()));
        }
    }

    @Override
    public void onClick(View view) {
        JsonTreeAdapter.NodeListener listener = getListener();
        if (listener != null) {
            listener.onNodeClicked(getNode());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        JsonTreeAdapter.NodeListener listener = getListener();
        // With no listener the long press is reported as not consumed, so the platform's default
        // handling continues.
        return listener != null ? listener.onNodeLongClicked(getNode()) : false;
    }

}
