/*
 * Links the Amazon Appstore purchasing and licensing SDK to Firebase. It reads the active "amazon"
 * subscription offers from Firestore, asks the Appstore for their product data and the user's
 * receipts, and sends receipts to callable Cloud Functions. The shared instance comes from
 * getInstance, and creating it starts loadAvailableSubscriptions, which registers this object as
 * the SDK listener once. The SDK then calls back asynchronously into the on...Response methods.
 * Results collect in subscriptionSKUs, userIapData and userSubscriptions, and progress is reported
 * through the optional userState flags. The emulator fields send Firestore and Functions traffic
 * to a local host when useEmulator is set.
 */
package com.lorririo.retro.amazon_iap

import android.util.Log
import com.amazon.device.drm.LicensingListener
import com.amazon.device.drm.LicensingService
import com.amazon.device.drm.model.LicenseResponse
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.amazon.device.iap.model.UserDataResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.functions.FirebaseFunctions
import com.lorririo.retro.App
import java.util.Date

/**
 * Acts as both the purchasing and the licensing listener, so the SDK delivers every response to
 * this one object once it is registered.
 */
class SubscriptionManager : PurchasingListener, LicensingListener {



    // ----- Statics and Singleton and Ctors ----- \\
    companion object {
        /**
         * Volatile, so an instance written on one thread is seen by reads on other threads.
         */
        @Volatile private var INSTANCE: SubscriptionManager? = null

        /**
         * Returns the cached instance, or builds one and starts loading at once. With
         * resetSingleton true, the old instance is dropped first, so a fresh one reruns the
         * Firestore and SDK queries and, starting with registered false, registers itself with the
         * SDK again. The declared type is nullable, but every path shown returns an instance.
         */
        fun getInstance(resetSingleton: Boolean = false): SubscriptionManager? {

            if( resetSingleton && INSTANCE != null ) {
                INSTANCE = null  //force reload of subscriptions
            }

            return INSTANCE ?: SubscriptionManager().also {
                INSTANCE = it
                // INSTANCE is assigned before loading starts, so a getInstance call made during
                // loading gets this object instead of building a second one.
                INSTANCE!!. loadAvailableSubscriptions()
            }

        }
    }

    // User state
    private lateinit var auth: FirebaseAuth
    /**
     * Captured by loadAvailableSubscriptions and only read by loadUserSubscriptions, which skips
     * the user query while this is null.
     */
    var firebaseUser: FirebaseUser? = null
    /**
     * Becomes true after any product data response, whether it succeeded or failed, so it marks
     * completion rather than success.
     */
    var getProductDataComplete: Boolean = false

    /**
     * Makes the license check and listener registration run once per instance, shared between
     * loadAvailableSubscriptions and loadPurchases.
     */
    private var registered = false
    var userIapData: AmazonUserIAPData? = null
    var userState: AmazonUserState? = null
    /**
     * Product data from the Appstore, keyed by SKU and filled by onProductDataResponse.
     */
    var subscriptionSKUs: HashMap<String, Product> = HashMap()
    /**
     * Holds the current user's Firestore subscription records and is cleared at the start of each
     * loadUserSubscriptions call.
     */
    var userSubscriptions: MutableList<UserSubscription> = mutableListOf()

    //Firebase
    internal val TAG = "SubscriptionManager"

    /**
     * Read every time a Firestore or Functions instance is used. getInstance starts the first load
     * before a caller can change it, so that first load uses the default endpoints.
     */
    var useEmulator = false
    var firebaseURL = "http://localhost:5001/your-project-id/us-central1/"
    var firebaseIP = "10.0.0.173"
    var firestorePort = "8080"
    var realtimeDatabasePort = "9000"
    /**
     * An Int because the Functions emulator call takes a numeric port, while the Firestore host
     * string is built from firestorePort.
     */
    var cloudFunctionPort = 5001
    var projectID = "your-project-id"


    // ------------------------------------------- \\
    // -----           Implement Logic       ----- \\
    // ------------------------------------------- \\

    private fun grantSubscriptionPurchase(receipt: Receipt, data: UserData) {

        // Any throw from saveSubscriptionRecord, such as its Date cast, lands in the catch and
        // reports UNAVAILABLE instead of FULFILLED.
        try {

            // FULFILLED is sent as soon as saveSubscriptionRecord returns, and that method only
            // queues the cloud call without waiting for its reply.
            val userId = data.userId

            // Save the purchase state to Firebase
            saveSubscriptionRecord(
                receipt,
                userId
            )

            // Let Amazon know we fulfilled purchase request
            PurchasingService.notifyFulfillment(receipt.receiptId, FulfillmentResult.FULFILLED)
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to grant entitlement purchase, with error " + e.message)
            // Let Amazon know we have not fulfilled purchase request
            PurchasingService.notifyFulfillment(receipt.receiptId, FulfillmentResult.UNAVAILABLE)
        }
    }

    /**
     * Only SUBSCRIPTION receipts are acted on; receipts of any other product type are ignored.
     */
    private fun handleReceipt(requestId: String, receipt: Receipt, data: UserData) {
        if (receipt.productType == ProductType.SUBSCRIPTION) {
            handleSubscriptionPurchase(receipt, data)
        }
    }

    private fun handleSubscriptionPurchase(receipt: Receipt, data: UserData) {
        try {

            // A canceled receipt takes the revoke path with the Amazon user id; any other receipt
            // is granted.
            if (receipt.isCanceled) {

                val userId = data.userId
                revokeSubscription(receipt, userId)

            } else {
                grantSubscriptionPurchase(receipt, data)
            }
        } catch(e: Throwable){

        }
    }

    private fun revokeSubscription(receipt: Receipt, userId: String) {
    }

    private fun purchaseFailed(sku: String) {
    }

    /**
     * Converts the receipt to JSON, adds a millisecond timestamp and posts it to the add callable.
     * On a map reply, the callback reloads offers and user records and sets
     * hasPurchasedSubscription on userState.
     */
    private fun saveSubscriptionRecord(receipt: Receipt, userId: String): Boolean {
        Log.d(TAG, "Saving subscription to Firebase")

        // convert to JSON and format for Firebase post
        val jsonStr = receipt.toJSON()

        // To avoid Firebase date parsing error, put date in appropriate format
        val purchaseDate = jsonStr["purchaseDate"] as Date
        // Stored as a decimal string of epoch milliseconds; for example, a Date 86,400,000 ms
        // after the epoch becomes "86400000". The cast above throws if purchaseDate is missing or
        // is not a Date.
        jsonStr.put("purchaseTimeMillis", purchaseDate.time.toString())

        Log.d(TAG, "Adding subscription record: " + jsonStr.toString(4));

        var recordAdded = false;
        val functions = FirebaseFunctions.getInstance()

        if (useEmulator)
            // Must be called on this Functions instance before getHttpsCallable so the call goes
            // to the emulator.
            functions.useEmulator(firebaseIP, cloudFunctionPort)


        functions.getHttpsCallable("amazon_iap-addAmazonSubscription")
            .call(jsonStr)
            .continueWith { task ->
                try {
                    // task.result throws if the call failed, and the catch below handles it. A
                    // non-map reply turns into null through the safe cast, so nothing changes.
                    val result = task.result?.data as? Map<String, Any>
                    result?.let {
                        recordAdded = true
                        // Re-runs the whole load: the Firestore offer query, the product data and
                        // full purchase-update requests, and the user record reload.
                        loadAvailableSubscriptions()

                        userState?.let {
                            it.setHasPurchasedSubscription(true)
                        }

                        // Runs after the flags above are already set, so if "result" is not a
                        // String, the cast fails into the catch and the flags stay set.
                        Log.d(TAG, result["result"] as String )
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

        return recordAdded
    }

    /**
     * A null id clears userIapData. A new id replaces it. The same id as before keeps the existing
     * object.
     */
    private fun setAmazonUserId(amazonUserId: String?, marketplace: String?) {
        if (amazonUserId == null) {
            if (userIapData != null) {
                userIapData = null
                Log.d(TAG, "No registered Amazon user")
            }
        } else {
            // The check compares only the user id, so a changed marketplace for the same user is
            // not stored.
            if (userIapData != null && amazonUserId == userIapData!!.amazonUserId) { return }

            userIapData = AmazonUserIAPData(amazonUserId, marketplace)
        }
    }

    /**
     * Scans the cached entries for a key equal to the receipt's SKU and returns null when that SKU
     * was never loaded by onProductDataResponse.
     */
    private fun skuFromReceipt(receipt: Receipt, skuKey: String): Product? {
        for (entry in subscriptionSKUs.entries) {
            if (entry.key == receipt.sku) {
                return entry.value
            }
        }
        return null
    }



    /**
     * Works like saveSubscriptionRecord but sends endDate as expiryTimeMillis to the update
     * callable and does not reload data afterwards. The Date cast is not inside a try here, so a
     * failure reaches the loop in onPurchaseUpdatesResponse.
     */
    private fun updateSubscription(
        receipt: Receipt,
        data: UserData
    ): Boolean {
        Log.d(TAG, "Updating subscription in Firebase")

        // convert to JSON and format for Firebase post
        val jsonStr = receipt.toJSON()

        // To avoid Firebase date parsing error, put date in appropriate format
        val purchaseDate = jsonStr["endDate"] as Date
        // Uses the same millisecond-string format as purchaseTimeMillis; for example, an end Date
        // 3,600,000 ms after the epoch becomes "3600000".
        jsonStr.put("expiryTimeMillis", purchaseDate.time.toString())

        Log.d(TAG, "Updating subscription record: " + jsonStr.toString(4));

        var didUpdate = false;
        val functions = FirebaseFunctions.getInstance()

        if (useEmulator)
            functions.useEmulator(firebaseIP, cloudFunctionPort)

        functions.getHttpsCallable("amazon_iap-updateAmazonSubscription")
            .call(jsonStr)
            .continueWith { task ->
                try {
                    val result = task.result?.data as? Map<String, Any>
                    result?.let {
                        didUpdate = true
                        Log.d(TAG, result["result"] as String)

                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        return  didUpdate
    }

    private fun verifyReceiptFromFirebase(
        requestId: String,
        data: UserData
    ): Boolean {
        return true
    }

    // utility functions
    fun displayTextForSubscription(): String {
        return "Display Text"
    }

    fun isSubscriptionValid(): Boolean {
        return false
    }

    /**
     * Re-reads the signed-in Firebase user, then queries the active amazon offers. In the success
     * callback it registers with the SDK if needed, requests their product data and the full
     * receipt history, flags availability as loaded and loads the user's records.
     */
    fun loadAvailableSubscriptions() {
        auth = FirebaseAuth.getInstance()
        firebaseUser = auth.currentUser


        // fetch all available subscriptions and display
        val db = FirebaseFirestore.getInstance()

        // Points Firestore at the emulator host and port, with TLS and the local persistence cache
        // turned off.
        if (useEmulator) {
            val settings = FirebaseFirestoreSettings.Builder()
                .setHost("$firebaseIP:$firestorePort")
                .setSslEnabled(false)
                .setPersistenceEnabled(false)
                .build()

            db.setFirestoreSettings(settings)
        }


        // Local to this call and filled only inside the success callback, so it holds nothing
        // until the query returns.
        val available_subscriptions: MutableList<AvailableSubscription> = ArrayList()


        // For each available sub (for the service)
        db.collection("available_subscriptions")
            .whereEqualTo("service", "amazon")
            .whereEqualTo("active", true)
            .get()
            .addOnSuccessListener { result ->
                for (document in result) {
                    val sub_data = AvailableSubscription.Factory.create(document.data)
                    available_subscriptions.add(sub_data) // accumulate
                }

                Log.d(TAG, "Found " + available_subscriptions.size.toString() + " available SKUs.")

                // With no offers found, the SDK is never registered or queried, but availability
                // is still flagged and user records still load.
                if(available_subscriptions.isNotEmpty())
                {
                    Log.d(TAG, "Fetching Amazon subscription data")
                    if (!registered) {
                        // verifyLicense answers through onLicenseCommandResponse. registerListener
                        // must come before the PurchasingService requests below so their responses
                        // reach this object.
                        LicensingService.verifyLicense(App.getAppApplicationContext(), this)
                        PurchasingService.registerListener(App.getAppApplicationContext(), this)

                        Log.d(TAG, "Appstore SDK Mode: " + LicensingService.getAppstoreSDKMode())

                        registered = true
                    }

                    // A set, so two offer documents with the same SKU produce one product id in
                    // the request.
                    val productIDs: MutableSet<String> = HashSet()
                    for(sub in available_subscriptions)
                        productIDs.add(sub.sku)

                    PurchasingService.getProductData(productIDs)

                    // true asks for the complete receipt history. Later pages are requested with
                    // false from onPurchaseUpdatesResponse while hasMore is true.
                    PurchasingService.getPurchaseUpdates(true)
                }

                userState?.let {
                    it.setSubscriptionAvailabityLoaded(true)
                }

                // Runs whether or not any offers were found, using the firebaseUser captured at
                // the top of this method.
                loadUserSubscriptions()

            }
            .addOnFailureListener { exception ->
                Log.d(TAG, "Error fetching available subscriptions", exception)
            }

    }

    /**
     * Sets purchasesUpdated to false, then requests the full receipt history. A successful
     * onPurchaseUpdatesResponse sets it back to true, while a failed one leaves it false.
     */
    fun loadPurchases() {
        Log.d(TAG, "Fetching Amazon subscription data")

        userState?.let {
            it.setPurchasesUpdated(false)
        }

        if (!registered) {
            LicensingService.verifyLicense(App.getAppApplicationContext(), this)
            PurchasingService.registerListener(App.getAppApplicationContext(), this)

            Log.d(TAG, "Appstore SDK Mode: " + LicensingService.getAppstoreSDKMode())

            registered = true
        }

        PurchasingService.getPurchaseUpdates(true)
    }

    //only want to load current user's records
    fun loadUserSubscriptions() {
        auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()

        if (useEmulator) {
            val settings = FirebaseFirestoreSettings.Builder()
                .setHost("$firebaseIP:$firestorePort")
                .setSslEnabled(false)
                .setPersistenceEnabled(false)
                .build()

            db.setFirestoreSettings(settings)
        }

        //clear existing records
        userSubscriptions.clear()

        // Uses the user captured by the last loadAvailableSubscriptions rather than reading auth
        // again, and the list was already cleared above even when this branch is skipped.
        if (firebaseUser != null) {

            val firebaseUserId = firebaseUser!!.uid
            val userSubsRef =
                db.collection("userSubs").document(firebaseUserId).collection("subs")


            // The listener fires once with the whole subs collection and again after each change,
            // and every time it appends each record that Factory.create accepts to
            // userSubscriptions.
            userSubsRef.addSnapshotListener() { snapshot, e ->

                Log.d(TAG, "Query results here")

                snapshot?.documents?.forEach {
                    Log.d(TAG, it.id)

                    it.data?.let {
                        // A record that makes Factory.create throw is logged and skipped, and the
                        // remaining documents still load.
                        try {
                            var subscription = UserSubscription.Factory.create(it)
                            if (subscription != null) {
                                userSubscriptions.add(subscription)
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "WARNING: Malformed userSub record detected.")
                        }
                    }
                }

                // Checked only after the loop. On an error the snapshot is null, so nothing was
                // added.
                if (e != null) {
                    Log.d(TAG, "Error fetching user subscriptions", e)
                }

            }

        } else {
            Log.d(TAG, "Error fetching user subscriptions: user ID unavailable")
        }
    }



    // Purchase listener
    override fun onLicenseCommandResponse(response: LicenseResponse) {
    }
    /**
     * Merges the returned products into subscriptionSKUs and reports setup and availability on
     * userState. FAILED and NOT_SUPPORTED only log, and every status ends by setting
     * getProductDataComplete.
     */
    override fun onProductDataResponse(response: ProductDataResponse) {
        var status = response.requestStatus
        Log.d(TAG, "onProductDataResponse: RequestStatus ($status)")
        when (status) {
            ProductDataResponse.RequestStatus.SUCCESSFUL -> {
                Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs")
                val unavailableSkus = response.unavailableSkus
                Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size + " unavailable skus")
                // cache the product data objects which have the prices for the SKUs
                for (currentSubscription in response.productData.entries) {
                    // Put replaces an existing entry for the same SKU, so repeated responses
                    // refresh products instead of duplicating them.
                    subscriptionSKUs.put(currentSubscription.key, currentSubscription.value)
                }

                userState?.let {
                    it.setAmazonPurchasingSetup(true)
                }

                userState?.let {
                    // Reflects the whole cache, so products kept from an earlier response keep
                    // this true even if the latest response returned none.
                    it.setSubscriptionsAvailable(!subscriptionSKUs.isEmpty())
                }
            }
            ProductDataResponse.RequestStatus.FAILED, ProductDataResponse.RequestStatus.NOT_SUPPORTED -> {
                Log.d(TAG, "onProductDataResponse: failed, should retry request")
            }
        }

        getProductDataComplete = true
    }

    /**
     * Only SUCCESSFUL reaches handleReceipt. FAILED and NOT_SUPPORTED go to purchaseFailed, and
     * the other statuses only log.
     */
    override fun onPurchaseResponse(response: PurchaseResponse) {
        val requestId = response.requestId.toString()
        val userId = response.userData.userId
        val status = response.requestStatus
        Log.d(TAG, "onPurchaseResponse: requestId ($requestId) \n                userId ($userId)\n                 purchaseRequestStatus ($status)")

        when (status) {
            PurchaseResponse.RequestStatus.SUCCESSFUL -> {
                val receipt = response.receipt

                Log.d(TAG,"onPurchaseResponse: receipt json:" + receipt.toJSON())
                handleReceipt(requestId = response.requestId.toString(), receipt = receipt, data = response.userData)
            }
            PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> {
                Log.d(TAG, "onPurchaseResponse: already purchased, you should verify the subscription purchase on your side and make sure the purchase was granted to customer")
            }
            PurchaseResponse.RequestStatus.INVALID_SKU -> {
                Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.")
                val skusToRemove: MutableSet<String> = HashSet()
                skusToRemove.add(response.receipt.sku)
            }
            PurchaseResponse.RequestStatus.FAILED,
                PurchaseResponse.RequestStatus.NOT_SUPPORTED -> {
                Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage")
                purchaseFailed(response.receipt.sku)
            }
        }
    }

    /**
     * On success, it records the Amazon user, sends every receipt on this page to the update
     * callable, asks for the next page while more remain and sets both userState flags. This
     * happens on every successful page, whether or not it held receipts.
     */
    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse) {
        Log.d(TAG, "onPurchaseUpdatesResponse: requestId  ${response.requestId}\n                    purchaseUpdatesResponseStatus ( ${response.requestStatus}\n                    ) userId ( ${response.userData.userId} )")

        val purchaseUpdatesResponseStatus = response.requestStatus
        when (purchaseUpdatesResponseStatus) {
            PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL -> {
                setAmazonUserId(response.userData.userId, response.userData.marketplace)

                // process receipts
                for (receipt in response.receipts) {
                    updateSubscription(receipt, response.userData)
                    Log.d(TAG, "User receipt: " + receipt.toJSON().toString(4))
                }

                // request the next page of receipts
                if (response.hasMore()) {
                    // false continues from the last page returned instead of restarting the
                    // history, so each page arrives here as its own callback.
                    PurchasingService.getPurchaseUpdates(false)
                }

                userState?.let {
                    it.setHasPurchasedSubscription(true)
                }

                userState?.let {
                    it.setPurchasesUpdated(true)
                }
            }
            PurchaseUpdatesResponse.RequestStatus.FAILED,
                    PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED
            -> {
                Log.d(TAG, "onProductDataResponse: failed, should retry request")
            }
        }
    }

    /**
     * Success stores the user id and marketplace. Failure or no support clears userIapData through
     * the null path of setAmazonUserId.
     */
    override fun onUserDataResponse(response: UserDataResponse) {
        val status = response.requestStatus
        Log.d(TAG, "onGetUserDataResponse: requestId (" + response.requestId + ") userIdRequestStatus: " + status + ")")
        when (status) {
            UserDataResponse.RequestStatus.SUCCESSFUL -> {
                Log.d(TAG, "onUserDataResponse: get user id (" + response.userData.userId + ", marketplace (" + response.userData.marketplace + ") ")
                setAmazonUserId(response.userData.userId, response.userData.marketplace)
            }
            UserDataResponse.RequestStatus.FAILED, UserDataResponse.RequestStatus.NOT_SUPPORTED -> {
                Log.d(TAG, "onUserDataResponse failed, status code is $status")
                setAmazonUserId(null, null)
            }
        }
    }

    /**
     * Until this is set, userState is null and every callback skips its flag updates, so flags
     * from responses that arrived earlier are never reported.
     */
    fun setAmazonUserState(newUserState: AmazonUserState) {
        userState = newUserState
    }
}
