/*
 * Every delegate here only stores what is set and reads it back. So unlike Google's renderer,
 * which draws tiles and eases the camera over an animation's duration, nothing appears on screen
 * and each camera move lands at once, after which the change listener and any finish callback are
 * posted to the main looper.
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Point;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Maps renderer, which only the Play services app holds: play-services-maps loads
 * this class by name through the Play services package's context (there is no maps_dynamite module here)
 * and asks it for its ICreator. It draws nothing. Its map keeps what the app sets on it (markers, polylines,
 * circles and their properties, UI settings, padding, listeners), moves the camera at once for moves and
 * animations, computes the projection from the camera (Web Mercator, 256 dp tiles, north up, no tilt), and
 * calls back getMapAsync, the camera-change listener and finished animations on the main thread.
 * The delegates are java.lang.reflect.Proxy objects, as most of their interfaces have obfuscated names
 * (zze, zzap, zzc, zzl here are those of play-services-maps 17.0.0).
 */
public final class CreatorImpl extends Binder {

    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    public CreatorImpl() {
        attachInterface((zze) new Creator().proxy(zze.class), "com.google.android.gms.maps.internal.ICreator");
    }

    /** A delegate that keeps the values set on it (setX, then getX or isX) and answers its own calls in answer(). */
    private static class Kept implements InvocationHandler {
        final Map<String, Object> kept = new HashMap<>();
        Object self;

        Object proxy(Class<?> type) {
            self = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
            return self;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                return name.equals("equals") ? proxy == args[0]
                        : name.equals("hashCode") ? System.identityHashCode(proxy) : getClass().getSimpleName();
            }
            return answer(name, method, args == null ? new Object[0] : args);
        }

        Object answer(String name, Method method, Object[] args) throws RemoteException {
            String key = name.replaceFirst("^(set|get|is)", "");
            if (name.startsWith("set")) {
                kept.put(key, args.length == 1 ? args[0] : args);
            }
            Object value = args.length == 0 ? kept.get(key) : null;
            Class<?> type = method.getReturnType();
            // A primitive getter whose value was never set gives its zero, so the UI settings'
            // gesture getters read false until set, while Google's map starts with its gestures
            // enabled.
            return value != null || !type.isPrimitive() || type == void.class ? value : Array.get(Array.newInstance(type, 1), 0);
        }
    }

    private static final class Creator extends Kept {
        @Override
        Object answer(String name, Method method, Object[] args) throws RemoteException {
            Class<?> type = method.getReturnType();
            if (type == IMapViewDelegate.class) {
                Context context = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return new MapViewDelegate(new MapDelegate(context, (GoogleMapOptions) args[1])).proxy(type);
            }
            if (type == ICameraUpdateFactoryDelegate.class) {
                return new CameraUpdates().proxy(type);
            }
            if (type == com.google.android.gms.internal.maps.zze.class) {
                // BitmapDescriptorFactory: a descriptor holds what it was made from
                return new Kept() {
                    @Override
                    Object answer(String name, Method method, Object[] args) throws RemoteException {
                        return method.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(Arrays.asList(args))
                                : super.answer(name, method, args);
                    }
                }.proxy(type);
            }
            return super.answer(name, method, args); // init(resources, version): nothing to load
        }
    }

    private static final class MapViewDelegate extends Kept {
        private final MapDelegate map;

        MapViewDelegate(MapDelegate map) {
            this.map = map;
        }

        @Override
        Object answer(String name, Method method, Object[] args) throws RemoteException {
            switch (name) {
                case "getMap": return map.self;
                case "getView": return ObjectWrapper.wrap(map.view);
                case "getMapAsync": return map.answer(name, method, args);
                default: return super.answer(name, method, args); // the lifecycle: nothing to draw
            }
        }
    }

    private static final class MapDelegate extends Kept {
        final View view;
        final float density;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Object uiSettings = new Kept().proxy(IUiSettingsDelegate.class);
        private CameraPosition camera;
        private int shapes;

        MapDelegate(Context context, GoogleMapOptions options) {
            // A plain View draws nothing and takes no gestures, while Google's map view shows
            // tiles and pans or zooms on touch.
            view = new View(context);
            density = context.getResources().getDisplayMetrics().density;
            camera = options != null && options.getCamera() != null ? options.getCamera()
                    : new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
            proxy(IGoogleMapDelegate.class);
        }

        @Override
        Object answer(String name, Method method, Object[] args) throws RemoteException {
            switch (name) {
                case "getCameraPosition": return camera;
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    move(((Update) ObjectWrapper.unwrap((IObjectWrapper) args[0])).to(this));
                    if (args[args.length - 1] instanceof zzc) {
                        // This runs on the next main-thread turn after the jump, whatever duration
                        // was passed, and onCancel is never called, since no move can be
                        // interrupted.
                        post(((zzc) args[args.length - 1])::onFinish);
                    }
                    return null;
                case "getUiSettings": return uiSettings;
                case "getProjection": return new Projection(this).proxy(IProjectionDelegate.class);
                // These bounds are fixed here, while Google's map gives a maximum zoom that
                // depends on the camera position and the map type.
                case "getMinZoomLevel": return MIN_ZOOM;
                case "getMaxZoomLevel": return MAX_ZOOM;
                case "getMapAsync":
                    zzap callback = (zzap) args[0];
                    post(() -> callback.zza((IGoogleMapDelegate) self));
                    return null;
                default:
                    if (name.startsWith("add")) {
                        return new Shape(name.substring(3) + shapes++, args[0]).proxy(method.getReturnType());
                    }
                    return super.answer(name, method, args);
            }
        }

        private void move(CameraPosition to) {
            CameraPosition now = new CameraPosition(to.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom)), to.tilt, to.bearing);
            camera = now;
            Object listener = kept.get("OnCameraChangeListener");
            if (listener != null) {
                post(() -> ((zzl) listener).onCameraChange(now));
            }
        }

        /** Padding set by setPadding: 0 left, 1 top, 2 right, 3 bottom. */
        int padding(int side) {
            Object[] padding = (Object[]) kept.get("Padding");
            return padding == null ? 0 : (Integer) padding[side];
        }

        /** The camera that shows the bounds in the view less the padding, north up. */
        CameraPosition fit(LatLngBounds bounds, int margin) {
            double width = view.getWidth() - padding(0) - padding(2) - 2 * margin;
            double height = view.getHeight() - padding(1) - padding(3) - 2 * margin;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0 after padding. Most likely, layout has not yet occurred for the map view.");
            }
            double west = x(bounds.southwest), spanX = (x(bounds.northeast) - west + 1) % 1;
            double north = y(bounds.northeast), spanY = y(bounds.southwest) - north;
            double zoom = Math.log(Math.min(width / spanX, height / spanY) / (256 * density)) / Math.log(2);
            return new CameraPosition(latLng(west + spanX / 2, north + spanY / 2), (float) zoom, 0, 0);
        }

        private void post(Call call) {
            main.post(() -> {
                try {
                    call.run();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            });
        }
    }

    private interface Call {
        void run() throws RemoteException;
    }

    /** A marker, polyline, circle…: starts with what its options hold. */
    private static final class Shape extends Kept {
        private final String id;

        Shape(String id, Object options) {
            this.id = id;
            for (Method getter : options.getClass().getDeclaredMethods()) {
                if (getter.getParameterCount() == 0 && Modifier.isPublic(getter.getModifiers())
                        && getter.getName().matches("(get|is)[A-Z].*")) {
                    try {
                        kept.put(getter.getName().replaceFirst("^(get|is)", ""), getter.invoke(options));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        @Override
        Object answer(String name, Method method, Object[] args) throws RemoteException {
            switch (name) {
                case "getId": return id;
                case "zze": kept.put("Tag", args[0]); return null; // setTag
                case "zzk": return kept.get("Tag"); // getTag
                case "zzj": if (args.length == 0) return System.identityHashCode(self); // hashCode
            }
            if (args.length == 1 && method.getParameterTypes()[0] == method.getDeclaringClass()) {
                return self == args[0]; // equals
            }
            return super.answer(name, method, args);
        }
    }

    /** The projection of the camera at the time it was asked for. */
    private static final class Projection extends Kept {
        private final double targetX, targetY, centreX, centreY, scale;

        Projection(MapDelegate map) {
            targetX = x(map.camera.target);
            targetY = y(map.camera.target);
            centreX = (map.padding(0) + map.view.getWidth() - map.padding(2)) / 2.0;
            centreY = (map.padding(1) + map.view.getHeight() - map.padding(3)) / 2.0;
            // A bearing or tilt set through newCameraPosition stays in the camera but is ignored
            // here, while Google's projection rotates and tilts with it.
            scale = 256 * map.density * Math.pow(2, map.camera.zoom);
        }

        @Override
        Object answer(String name, Method method, Object[] args) throws RemoteException {
            switch (name) {
                case "toScreenLocation":
                    LatLng at = (LatLng) args[0];
                    return ObjectWrapper.wrap(new Point((int) Math.round(centreX + (x(at) - targetX) * scale),
                            (int) Math.round(centreY + (y(at) - targetY) * scale)));
                case "fromScreenLocation":
                    Point point = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return latLng(targetX + (point.x - centreX) / scale, targetY + (point.y - centreY) / scale);
                default: return super.answer(name, method, args);
            }
        }
    }

    /** A camera update made by CameraUpdateFactory. */
    private interface Update {
        CameraPosition to(MapDelegate map);
    }

    private static final class CameraUpdates extends Kept {
        @Override
        Object answer(String name, Method method, Object[] args) {
            Update update;
            switch (name) {
                case "zoomIn": update = map -> at(map.camera, map.camera.target, map.camera.zoom + 1); break;
                case "zoomTo": update = map -> at(map.camera, map.camera.target, (Float) args[0]); break;
                case "newCameraPosition": update = map -> (CameraPosition) args[0]; break;
                case "newLatLng": update = map -> at(map.camera, (LatLng) args[0], map.camera.zoom); break;
                case "newLatLngZoom": update = map -> at(map.camera, (LatLng) args[0], (Float) args[1]); break;
                case "newLatLngBounds": update = map -> map.fit((LatLngBounds) args[0], (Integer) args[1]); break;
                // Other CameraUpdateFactory methods, such as scrollBy, zoomOut and zoomBy, which
                // Google's renderer supports, throw here.
                default: throw new UnsupportedOperationException("CameraUpdateFactory." + name + " is not in the stand-in renderer");
            }
            return ObjectWrapper.wrap(update);
        }

        private static CameraPosition at(CameraPosition camera, LatLng target, float zoom) {
            return new CameraPosition(target, zoom, camera.tilt, camera.bearing);
        }
    }

    /** Web Mercator: the world is 1 wide and 1 high, west and north at 0. */
    private static double x(LatLng at) {
        return (at.longitude + 180) / 360;
    }

    private static double y(LatLng at) {
        double sin = Math.sin(Math.toRadians(at.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
