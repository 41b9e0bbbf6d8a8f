/*
 * Loads a remote JSON configuration off the main thread, copies its values into the shared
 * AppPrefs instance, then loads a second JSON list of apps from an address that the first response
 * supplies. load starts a FetchTask on the thread pool executor. onPreExecute shows the progress
 * bar, doInBackground runs both requests and all parsing, and onPostExecute, on the main thread,
 * calls onSuccess or onFailure and hides the bar. Any exception in either request or in parsing
 * clears the prefs instance and sets the failed flag that onPostExecute reads, so parsing must
 * finish before a callback runs.
 */
package com.syvolor.spin.one.cache

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.syvolor.spin.one.R
import com.syvolor.spin.one.ui.AppPrefs
import app.ui.listener.Action
import app.kit.common.net.http.HttpRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Silences the lint warning about the nested task keeping a ProgressBar and a Context in fields
 * while it runs.
 */
@SuppressLint("StaticFieldLeak")
class SpinDataLoader {
    companion object Starter {
        /**
         * Returns at once, and the callbacks fire later from onPostExecute. FetchTask takes
         * onFailure before onSuccess, so the two are passed in swapped order here to match.
         * THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
         * behind them.
         */
        fun load(progressBar: ProgressBar, context: Context, onSuccess: Action?, onFailure: Action?) {
            FetchTask(progressBar, context, onFailure, onSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        /**
         * The String result is always empty, and the outcome travels through failed instead.
         */
        class FetchTask(private val progressBar: ProgressBar, private val context: Context, private val onFailure: Action?, private val onSuccess: Action?) : AsyncTask<Void, Void, String>() {
            /**
             * AsyncTask runs doInBackground before onPostExecute, so a value set in the catch
             * block is the one onPostExecute checks.
             */
            private var failed: Boolean = false

            override fun doInBackground(vararg params: Void?): String {
                try {
                    // The body must parse as a JSON array, and only its first object is read. Any
                    // missing key or wrong value type throws a JSONException and ends in the catch
                    // block.
                    val firstRequest = HttpRequest("https://config.example/index_21.json", "GET", 30000)
                    val root = JSONArray(firstRequest.execute()).getJSONObject(0)
                    // Fields are written one by one as parsing proceeds, so a failure partway
                    // through leaves earlier fields set until the catch block calls clearInstance.
                    val appPrefs = AppPrefs.getInstance(context)
                    appPrefs.faq = root.getString("FAQ")
                    appPrefs.faqEnabled = root.getBoolean("FAQEnable")
                    appPrefs.dailyRewardLimit = root.getInt("DailyReward")
                    appPrefs.dailyRewardEnabled = root.getBoolean("DailyRewardEnable")
                    appPrefs.pointTarget = root.getInt("Milestone")
                    appPrefs.giftReward = root.getInt("GiftReward")
                    appPrefs.spinDurationSec = root.getInt("SpinDurationSec")
                    appPrefs.wonPrize = root.getBoolean("LicenseCheck")
                    appPrefs.spinLocked = root.getBoolean("StoreCheck")

                    val vendors = root.getJSONArray("Vendors")
                    // Vendor names replace those of an earlier load on the same prefs instance.
                    appPrefs.names.clear()
                    for (i in 0 until vendors.length()) {
                        appPrefs.names.add(vendors.getString(i))
                    }

                    // The same twelve keys are looked up in ADsEnability, ADsId and ADsTimer.
                    // Three of them (congo_i_1, double_i_1, gift_r_1) go through setEnabled
                    // instead of setShown, and they also get a total limit from ADsMax and a cycle
                    // limit from ADsInterval.
                    val ads = root.getJSONObject("ADsEnability")
                    appPrefs.launchOne.setShown(ads.getBoolean("launch_m_1"))
                    appPrefs.launchTwo.setShown(ads.getBoolean("launch_m_2"))
                    appPrefs.pointOne.setShown(ads.getBoolean("point_s_1"))
                    appPrefs.spinOne.setShown(ads.getBoolean("spin_s_1"))
                    appPrefs.congoItem.setEnabled(ads.getBoolean("congo_i_1"))
                    appPrefs.doubleItem.setEnabled(ads.getBoolean("double_i_1"))
                    appPrefs.giftItem.setEnabled(ads.getBoolean("gift_r_1"))
                    appPrefs.mailItem.setShown(ads.getBoolean("mail_s_1"))
                    appPrefs.appsItem.setShown(ads.getBoolean("apps_m_1"))
                    appPrefs.aboutItem.setShown(ads.getBoolean("about_m_1"))
                    appPrefs.updateItem.setShown(ads.getBoolean("update_s_1"))
                    appPrefs.noteItem.setShown(ads.getBoolean("note_m_1"))

                    val adsId = root.getJSONObject("ADsId")
                    appPrefs.launchOne.placementId = adsId.getString("launch_m_1")
                    appPrefs.launchTwo.placementId = adsId.getString("launch_m_2")
                    appPrefs.pointOne.placementId = adsId.getString("point_s_1")
                    appPrefs.spinOne.placementId = adsId.getString("spin_s_1")
                    appPrefs.congoItem.placementId = adsId.getString("congo_i_1")
                    appPrefs.doubleItem.placementId = adsId.getString("double_i_1")
                    appPrefs.giftItem.placementId = adsId.getString("gift_r_1")
                    appPrefs.mailItem.placementId = adsId.getString("mail_s_1")
                    appPrefs.appsItem.placementId = adsId.getString("apps_m_1")
                    appPrefs.aboutItem.placementId = adsId.getString("about_m_1")
                    appPrefs.updateItem.placementId = adsId.getString("update_s_1")
                    appPrefs.noteItem.placementId = adsId.getString("note_m_1")

                    // Only the three keys handled through setEnabled are read here, so other keys
                    // in this object are ignored.
                    val adsMax = root.getJSONObject("ADsMax")
                    appPrefs.congoItem.totalLimit = adsMax.getInt("congo_i_1")
                    appPrefs.doubleItem.totalLimit = adsMax.getInt("double_i_1")
                    appPrefs.giftItem.totalLimit = adsMax.getInt("gift_r_1")

                    val adsTimer = root.getJSONObject("ADsTimer")
                    // getLong also accepts an integer JSON number, and each value is stored
                    // without any range check.
                    appPrefs.launchOne.intervalMillis = adsTimer.getLong("launch_m_1")
                    appPrefs.launchTwo.intervalMillis = adsTimer.getLong("launch_m_2")
                    appPrefs.pointOne.intervalMillis = adsTimer.getLong("point_s_1")
                    appPrefs.spinOne.intervalMillis = adsTimer.getLong("spin_s_1")
                    appPrefs.congoItem.setIntervalMillis(adsTimer.getLong("congo_i_1"))
                    appPrefs.doubleItem.setIntervalMillis(adsTimer.getLong("double_i_1"))
                    appPrefs.giftItem.setIntervalMillis(adsTimer.getLong("gift_r_1"))
                    appPrefs.mailItem.intervalMillis = adsTimer.getLong("mail_s_1")
                    appPrefs.appsItem.intervalMillis = adsTimer.getLong("apps_m_1")
                    appPrefs.aboutItem.intervalMillis = adsTimer.getLong("about_m_1")
                    appPrefs.updateItem.intervalMillis = adsTimer.getLong("update_s_1")
                    appPrefs.noteItem.intervalMillis = adsTimer.getLong("note_m_1")

                    val adsInterval = root.getJSONObject("ADsInterval")
                    appPrefs.congoItem.setCycleLimit(adsInterval.getInt("congo_i_1"))
                    appPrefs.doubleItem.setCycleLimit(adsInterval.getInt("double_i_1"))
                    appPrefs.giftItem.setCycleLimit(adsInterval.getInt("gift_r_1"))

                    val promote = root.getJSONObject("Promote")
                    appPrefs.promoteIcon = promote.getString("Icon")
                    appPrefs.promoteVisible = promote.getBoolean("IsVisible")
                    appPrefs.promotePackage = promote.getString("Package")

                    appPrefs.markerImage = root.getString("MarkerImage")
                    appPrefs.privacyUrl = root.getString("Privacy")
                    appPrefs.termsUrl = root.getString("Terms")

                    val update = root.getJSONObject("Update")
                    appPrefs.updateMandatory = update.getBoolean("Mandatory")
                    appPrefs.updateVersion = update.getString("Version")
                    appPrefs.updateChanges = update.getString("Changes")

                    // The second request can only start after the first response has been parsed
                    // this far, because its URL is read from that response.
                    val request = HttpRequest(root.getString("AppList"), "GET", 30000)
                    val array = JSONArray(request.execute())
                    // Apps replace those of an earlier load the same way, so each is listed once.
                    appPrefs.apps.clear()
                    // For example, with three items where only the second has Enabled false, apps
                    // ends with the first and third entries in their original order.
                    for (i in 0 until array.length()) {
                        val item = array.getJSONObject(i)
                        val appEntry = AppEntry()
                        appEntry.icon = item.getString("Icon")
                        appEntry.packageName = item.getString("Package")
                        appEntry.tag = item.getBoolean("Tag")
                        appEntry.enabled = item.getBoolean("Enabled")
                        // Both "en" and "hi" objects must exist in every item. A missing "hi"
                        // throws and fails the whole load, even though getText would fall back to
                        // English.
                        val textToken = item.getJSONObject("Text")
                        val enText = AppText()
                        val textEn = textToken.getJSONObject("en")
                        enText.name = textEn.getString("Name")
                        enText.desc = textEn.getString("Desc")
                        appEntry.texts["en"] = enText
                        val hiText = AppText()
                        val textHi = textToken.getJSONObject("hi")
                        hiText.name = textHi.getString("Name")
                        hiText.desc = textHi.getString("Desc")
                        appEntry.texts["hi"] = hiText
                        // Only enabled apps are listed
                        if (appEntry.enabled == true) {
                            appPrefs.apps.add(appEntry)
                        }
                    }
                } catch (e: Exception) {
                    // Every Exception type ends here, whether it comes from either network call or
                    // from JSON parsing, and the shared prefs are handed to clearInstance.
                    AppPrefs.getInstance(context).clearInstance()
                    failed = true
                }
                // The returned value is unused, and onPostExecute decides only by failed.
                return ""
            }

            override fun onPreExecute() {
                super.onPreExecute()
                // Runs on the main thread before doInBackground starts, so the bar is visible
                // during both requests.
                progressBar.visibility = View.VISIBLE
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                if (failed) {
                    // The same message is shown for network and parse failures alike. The Toast
                    // uses the bar's own context rather than the context field.
                    Toast.makeText(progressBar.context, R.string.s_no_internet, Toast.LENGTH_SHORT).show()
                    onFailure?.perform()
                } else {
                    onSuccess?.perform()
                }
                // The bar is hidden only after the chosen callback returns, in both outcomes.
                progressBar.visibility = View.GONE
            }
        }
    }
}
