/*
 * Typed request that turns its parameters into message data and routes the server's outcome to
 * abstract hooks. prepare() serializes the parameters with the registry's shared Gson. Each
 * instance installs its own delegate, which parses response data into the type from
 * getResponseDataType(). The delegate then posts either onReceivedResponse or one of the exception
 * hooks onto a Handler for the given Looper. Without a Looper, that Handler uses the context's
 * main Looper or the constructing thread.
 */
package com.zalretro.network.i;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalretro.network.ErrorResponse;
import com.zalretro.network.NetworkRegistry;
import com.zalretro.network.c.Parameters;
import com.zalretro.network.exception.NetworkException;
import com.zalretro.network.exception.ResponseErrorException;

import java.lang.reflect.Type;

public abstract class ApiRequest<P extends Parameters, R extends com.zalretro.network.c.Response, T extends com.zalretro.network.c.Message> extends Request {

    /**
     * Transient, so GSON never writes these into the request JSON.
     */
    private final transient Context context;
    private final transient T delegate;
    private final transient P requestParameters;
    private final transient Type responseType;

    private final transient Handler uiThreadHandler;

    protected ApiRequest(Context context, String method, P requestParameters, T delegate) {
        // A null Looper makes the other constructor fall back to the context's main Looper.
        this(context, null, method, requestParameters, delegate);
    }

    protected ApiRequest(Context context, Looper looper, String method, P requestParameters, T delegate) {
        setMethod(method);
        this.context = context;
        this.delegate = delegate;
        this.requestParameters = requestParameters;
        // Called from the constructor before subclass fields are initialized, so an override must
        // not rely on its own instance fields.
        this.responseType = getResponseDataType();

        if (looper == null && context != null) {
            looper = context.getMainLooper();
        }
        // new Handler() uses the constructing thread's Looper, so that thread must have one when
        // both context and looper are null.
        uiThreadHandler = (looper == null) ? new Handler() : new Handler(looper);

        // Instance initializers run before this body, so requestDelegate is already built here
        // despite being declared further down.
        setRequestDelegate(requestDelegate);
    }

    @Override
    public void prepare() {
        setData(serializeParams());
    }

    protected void onPreCallback() {
    }

    protected Context getContext() {
        return context;
    }

    public T getDelegate() {
        return delegate;
    }

    protected abstract Type getResponseDataType();

    protected abstract void onReceivedResponse(Response response, R responseData);

    protected abstract void onNotAuthorizedException(NetworkException exception);

    protected abstract boolean onI18nShowException(NetworkException exception);

    protected boolean onReceivedException(NetworkException exception) {
        return false;
    }

    protected abstract void onUnhandledException(NetworkException exception);

    /**
     * Callback within {@link #requestDelegate} to process the response of a request.
     */
    private final RequestDelegate requestDelegate = new RequestDelegate() {
        @Override
        public void onReceiveResponse(final Response response) {
            JsonObject responseJson = response.getData();
            if (responseJson == null) {
                // assures that responseData is not null (mandatory for the call of onReceivedResponse())
                responseJson = new JsonObject();
            }

            // Parsing an empty object yields an R with default field values instead of null.
            final R responseData = getGsonSerializer().fromJson(responseJson, responseType);

            // Runs synchronously on the delivering thread, before onReceivedResponse is posted.
            onPreCallback();

            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ApiRequest.this.onReceivedResponse(response, responseData);
                }
            });
        }

        @Override
        public void onRequestException(final NetworkException e) {
            if (e instanceof ResponseErrorException) {
                final ErrorResponse errorResponse = ((ResponseErrorException) e).getErrorResponse();

                // Group 401 goes only to onNotAuthorizedException, unless the error number is
                // 1002, which falls through to the general path below.
                if (errorResponse.getErrorGroup() == 401 && errorResponse.getErrorNumber() != 1002) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ApiRequest.this.onNotAuthorizedException(e);
                        }
                    });
                    return;
                }
            }
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // onReceivedException always runs first, and onI18nShowException always runs
                    // next. onUnhandledException runs only when both return false; for example,
                    // received false and i18n true means it is not called.
                    final boolean consumed = onReceivedException(e);
                    if (!onI18nShowException(e) && !consumed) {
                        onUnhandledException(e);
                    }
                }
            });
        }
    };

    public P getRequestParameters() {
        return requestParameters;
    }

    /**
     * Returns the GSON-Serialized json object for the request.
     *
     * @return the json element for the serialized request parameters
     */
    public JsonObject serializeParams() {
        // With no parameters this returns null, so prepare() clears data and serialization skips
        // encoding.
        return requestParameters != null ? getGsonSerializer().toJsonTree(requestParameters).getAsJsonObject() : null;
    }

    private Gson getGsonSerializer() {
        // The same registry Gson serves both serializing parameters and parsing responses, so
        // their type adapters must match.
        return NetworkRegistry.getInstance().getGson();
    }

    @Override
    public void setRequestDelegate(RequestDelegate requestDelegate) {
        super.setRequestDelegate(requestDelegate);
    }
}
