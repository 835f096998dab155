/*
 * Builds registration pre-fill data from a Facebook account. loadFromFacebook marks the controller
 * busy and starts an AsyncTask whose background step runs buildPrePopulation. That step queries
 * the Graph "me" endpoint synchronously for names, email and a large picture, then downloads the
 * picture into a new image file. onPostExecute hands the result to deliverPrePopulation, which
 * unregisters the activity and calls the optional onPrePopulated callback. Failures inside the
 * build are swallowed, so the callback gets whatever fields were filled before the error.
 */
package com.zalretro.passenger.controller.facebook

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.support.annotation.AnyThread
import android.support.annotation.MainThread
import android.support.annotation.WorkerThread
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.zalretro.network.b.FileDownloader
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.EmptyRequest
import com.zalretro.passenger.friends.RegistrationPrePop
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.PhotoUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ExecutionException

class FacebookPrePopulator @AnyThread constructor(
    context: Context,
    private val onPrePopulated: ((RegistrationPrePop) -> Unit)?
) : BaseRequestController<EmptyRequest, EmptyRequest.ResponseData>(context) {

    companion object

    private inner class FetchFacebookProfileTask : AsyncTask<AccessToken, Void, RegistrationPrePop>() {

        override fun doInBackground(vararg params: AccessToken): RegistrationPrePop? {
            // Returns null unless exactly one token was passed.
            if (params.size == 1) {
                return buildPrePopulation(params[0])
            }
            return null
        }

        @MainThread
        override fun onPostExecute(registrationPrePop: RegistrationPrePop) {
            deliverPrePopulation(registrationPrePop)
        }
    }

    @MainThread
    fun loadFromFacebook(accessToken: AccessToken) {
        registerActivity()
        FetchFacebookProfileTask().execute(accessToken)
    }

    @MainThread
    fun deliverPrePopulation(registrationPrePop: RegistrationPrePop) {
        unregisterActivity()

        onPrePopulated?.invoke(registrationPrePop)
    }

    @WorkerThread
    private fun buildPrePopulation(token: AccessToken): RegistrationPrePop {
        val prePop = RegistrationPrePop(RegistrationPrePop.Provider.FACEBOOK)

        // Runs on the AsyncTask worker thread; executeAndWait and the download's get() both block.
        try {
            val input = GraphRequest.newMeRequest(token, null)
            val photoReq = GraphRequest.newGraphPathRequest(token, "/${token.userId}/picture", null)
            val parameters = Bundle()
            parameters.putString(
                "fields", "first_name" + "," + "last_name" + "," + "email" + ",picture.type(large)"
            )
            input.parameters = parameters

            val photoParams = Bundle()
            parameters.putString("type", "large")
            parameters.putString("redirect", "true")
            photoReq.parameters = photoParams

            val fieldsObj = input.executeAndWait().jsonObject
            prePop.email = getStringOrNull(fieldsObj, "email")
            prePop.firstName = getStringOrNull(fieldsObj, "first_name")
            prePop.lastName = getStringOrNull(fieldsObj, "last_name")

            // If the response has no picture object, getJSONObject throws and the outer catch ends
            // the build. The caller then gets the email and names with profileImagePath unset.
            val photoObj = fieldsObj.getJSONObject("picture").getJSONObject("data")
            val photoUrl = photoObj.getString("url")
            prePop.profileImagePath = downloadProfilePhoto(photoUrl)
        } catch (e: Exception) {
            //silent
        }

        return prePop
    }

    /**
     * Turns a missing or unreadable key into null, so one absent field does not abort the
     * remaining lookups.
     */
    private fun getStringOrNull(jsonObject: JSONObject, s: String): String? {
        return try {
            jsonObject.getString(s)
        } catch (ignored: JSONException) {
            null
        } catch (ignored: NullPointerException) {
            null
        }
    }

    /**
     * The target file is created before downloading. Its path is returned even when the download
     * fails or is interrupted; those errors are only logged.
     */
    private fun downloadProfilePhoto(URL: String): String {
        val file = PhotoUtils.instance.createImageFile(context!!)
        val filePath = file.absolutePath

        try {
            // get() waits on this worker thread until the download finishes.
            FileDownloader.download(URL, filePath, object : FileDownloader.Callback {
                override fun onComplete(e: Exception?, result: File?) {
                    if (e != null) {
                        Logger.logHolder.log("Failed to download bitmap URL [%s]", e, URL)
                    }
                }
            }).get()
        } catch (e: InterruptedException) {
            Logger.logHolder.log(false, "Something happened when loading Facebook profile photo URL", e)
        } catch (e: ExecutionException) {
            Logger.logHolder.log(false, "Something happened when loading Facebook profile photo URL", e)
        }

        return filePath
    }

}
