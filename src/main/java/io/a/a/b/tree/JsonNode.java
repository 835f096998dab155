/*
 * Wraps one JSON value as a list row. The constructor used decides whether the row is labeled by
 * an object key, an array index or nothing. The getters derive the key, display text and type
 * label from that choice and the wrapped value.
 */
package io.a.a.b.tree;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class JsonNode {

    public JsonNode(JsonElement element) {
        this.value = element;
    }

    public JsonNode(String key, JsonElement element) {
        this(element);
        this.key = key;
        type = NodeType.OBJ_KV;
    }

    public JsonNode(int index, JsonElement element) {
        this(element);
        this.index = index;
        type = NodeType.ARR_ELEMENT;
    }

    private int index;
    private String key;
    private JsonElement value;
    /**
     * Field initializers run before any constructor body, so the keyed and indexed constructors
     * override this default afterwards.
     */
    private NodeType type = NodeType.PRIMITIVE;

    public NodeType getType() {
        return type;
    }

    public JsonElement getValue() {
        return value;
    }

    public String getKey() {
        String k;
        switch (getType()) {
        case OBJ_KV:
            k = key;
            break;
        case ARR_ELEMENT:
            // Index 3 is shown as "[3]".
            k = String.format("[%d]", index);
            break;
        case PRIMITIVE:
        default:
            k = "";
            break;
        }
        return k;
    }

    public String getDisplayValue() {
        // Objects and arrays show a placeholder instead of their contents; other primitives show
        // their text, so true shows as "true".
        return value.isJsonObject() ? "{...}" :
            value.isJsonArray() ? "[...]" :
                value.isJsonNull() ? "(null)" :
                    value.getAsString();
    }

    public String getTypeName() {
        return value.isJsonObject() ? "Object" :
            value.isJsonArray() ? "Array" :
                value.isJsonPrimitive() ? getPrimitiveTypeName(value.getAsJsonPrimitive()) :
                    "Null";
    }

    public String getPrimitiveTypeName(JsonPrimitive primitive) {
        return primitive.isString() ? "String" :
            primitive.isBoolean() ? "Bool" :
                primitive.isNumber() ? "Number" :
                    "?";
    }

    public enum NodeType {
        PRIMITIVE,
        OBJ_KV,
        ARR_ELEMENT
    }
}
