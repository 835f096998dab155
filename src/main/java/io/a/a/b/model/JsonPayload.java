/*
 * Carries a JSON text, the list of keys leading to it from the root and an optional title between
 * the activity and the fragments as a Parcelable. The parsed tree is built from the text on the
 * first getElement call and cached. It is transient and absent from writeToParcel, so it is
 * rebuilt after unparceling.
 */
package io.a.a.b.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.a.a.b.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class JsonPayload implements Parcelable {

    private final String json;
    private final List<String> path;
    private String title;

    private transient JsonElement parsed;

    public JsonPayload(String json, List<String> path) {
        this.json = json;
        this.path = path;
    }

    public JsonPayload(String json) {
        this(json, new ArrayList<String>());
    }

    public String getJson() {
        return json;
    }

    public JsonElement getElement() {
        if (parsed == null) {
            // Gson's fromJson throws JsonSyntaxException on malformed text, and that exception
            // reaches the caller of getElement.
            parsed = getGson().fromJson(getJson(), JsonElement.class);
        }

        return parsed;
    }

    public List<String> getPath() {
        return path;
    }

    public String getPathString() {
        // A path of ["users", "[0]"] yields "Root > users > [0]"; an empty or null path gives just
        // "Root".
        StringBuilder sb = new StringBuilder("Root");
        if (path != null) {
            for (String step : path) {
                sb.append(" > ").append(step);
            }
        }
        return sb.toString();
    }

    public String getTitle() {
        return title;
    }

    // shared instance if one was set, otherwise a default Gson
    private Gson getGson() {
        Gson f = MainActivity.gson;
        return f == null ? new Gson() : f;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JsonPayload(Parcel in) {
        // Fields are read in the same order writeToParcel writes them (text, path, title), so both
        // methods must change together.
        json = in.readString();
        path = new ArrayList<>();
        in.readList(path, null);
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
        dest.writeList(path);
        dest.writeString(title);
    }

    public static final Creator<JsonPayload> CREATOR = new Creator<JsonPayload>() {
        @Override
        public JsonPayload createFromParcel(Parcel in) {
            return new JsonPayload(in);
        }

        @Override
        public JsonPayload[] newArray(int size) {
            return new JsonPayload[size];
        }
    };
}
