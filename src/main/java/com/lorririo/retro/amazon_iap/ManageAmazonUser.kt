/*
 * Hosts the Amazon subscription screen: it lists the subscription offers, shows buttons to manage
 * the subscription, reload purchases or exit, and sends each button press to Amazon in-app
 * purchasing, a browser URL, or finish(). onCreate fetches the singleton SubscriptionManager,
 * gives it this activity's userState, and starts loading offers before composing the screen. The
 * screen decides what to show from userState's flags and builds one button per entry in the
 * manager's subscriptionSKUs. So the manager must be assigned before the first composition, and
 * the manager and the screen share a single AmazonUserState.
 */
package com.lorririo.retro.amazon_iap

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.RequestId
import com.lorririo.retro.R
import com.lorririo.retro.theming.Theme_Argon

class ManageAmazonUser : ComponentActivity() {

    /**
     * The same instance is handed to the subscription manager in onCreate, so the flags the
     * manager sets are the ones the screen reads.
     */
    var userState = AmazonUserState()
    /**
     * Overwritten by each SUBSCRIBE press, so it holds only the most recent purchase request.
     */
    private var pendingRequestId: RequestId? = null

    /**
     * Assigned in onCreate. Reading it earlier, from the PURCHASE_INFO branch or the screen's SKU
     * loop, throws UninitializedPropertyAccessException.
     */
    private lateinit var subscriptionManager: SubscriptionManager
    /**
     * Only SUBSCRIBE uses skuName; the other buttons pass an empty string.
     */
    fun handleButtonHit(button: AmazonButtonCode, skuName: String) {
        when (button) {
            AmazonButtonCode.SUBSCRIBE -> {
                Log.d(TAG, "Starting subscription UI for $skuName")
                // purchase returns a RequestId at once, while the outcome arrives later through
                // the Amazon purchasing listener.
                var savedRequestId = PurchasingService.purchase(skuName)
                pendingRequestId = savedRequestId
            }
            AmazonButtonCode.MANAGE -> {
                // Open the 'manage' URL for subscriptions
                startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://amazon.com/gp/mas/your-account/myapps/yoursubscriptions/ref=mas_ya_subs")))
            }
            AmazonButtonCode.PURCHASE_INFO -> {
                // Load the purchases from Amazon
                subscriptionManager.loadPurchases()
            }
            AmazonButtonCode.EXIT -> {
                finish()
            }
            else -> {
            }
        }
    }

    @Preview
    @Composable
    fun DefaultPreview(
    ) {
        // A no-op handler, so presses in the preview start no purchase and close nothing.
        var dummyHit = { _: AmazonButtonCode, _: String -> }
        var dummyUserState = AmazonUserState()
        (Theme_Argon {
            ManageAmazonUserScreen(dummyHit, dummyUserState)
        })
    }

    @Composable
    fun ManageAmazonUserScreen(
        onHit: (AmazonButtonCode, String) -> Unit,
        userState: AmazonUserState,
    ) {
        // Every button uses this fixed 250 by 50 dp size, so they line up in the centered column.
        val boxW = 250.dp
        val boxH = 50.dp
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Amazon Subscription")
            Spacer(modifier = Modifier.height(10.dp))
            // Each SKU entry's value supplies both the SKU sent on press and the label. For
            // example, a period of "Monthly" and a price of "$1.99" give the label "Monthly
            // $1.99".
            if (userState.subscriptionsAvailable) {
                // Create a button for each subscription option
                for(currentSubscription in subscriptionManager.subscriptionSKUs) {
                    Button(
                        onClick = { onHit( AmazonButtonCode.SUBSCRIBE,currentSubscription.value.sku) },
                        modifier = Modifier
                            .width(boxW)
                            .height(boxH)
                    ) {
                        Text(currentSubscription.value.subscriptionPeriod + " " + currentSubscription.value.price)
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                }
            } else {
                // No offers received
                val info: String? = if (!userState.isSubscriptionAvailabityLoaded) {
                    "Waiting for Appstore to respond"
                } else if (userState.subscriptionsAvailable) {
                    null
                } else {
                    "No subscription options available for this Marketplace."
                }
                // The message depends on whether the availability load has finished: before it
                // finishes, the waiting text shows; after it finishes with no offers, the
                // marketplace text shows. Text is emitted only when info is non-null.
                info?.let { Text(it) }
            }
            // If they have subscribed, allow management
            if (userState.hasPurchasedSubscription) {
                // Shown only once the user state records a purchased subscription.
                Button(
                    onClick = { onHit(AmazonButtonCode.MANAGE, "") },
                    modifier = Modifier
                        .width(boxW)
                        .height(boxH)
                ) {
                    Text(stringResource(R.string.manage))
                }
                Spacer(modifier = Modifier.height(10.dp))
            }
            // Always shown; it asks the manager to reload the user's purchases from Amazon.
            Button(
                onClick = { onHit(AmazonButtonCode.PURCHASE_INFO, "") },
                modifier = Modifier
                    .width(boxW)
                    .height(boxH)
            ) {
                Text(stringResource(R.string.purchase_info))
            }
            Spacer(modifier = Modifier.height(10.dp))
            Button(
                onClick = { onHit(AmazonButtonCode.EXIT, "") },
                modifier = Modifier
                    .width(boxW)
                    .height(boxH)
            ) {
                Text(stringResource(R.string.exit))
            }
            Spacer(modifier = Modifier.height(10.dp))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize the subscription manager
        subscriptionManager = SubscriptionManager.getInstance()!!
        // Set before loadAvailableSubscriptions, so the results land in the object the screen is
        // already reading.
        subscriptionManager.userState = userState
        subscriptionManager.loadAvailableSubscriptions()

        setContent {
            Theme_Argon {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background
                ) {
                    // The function reference makes handleButtonHit the screen's onHit, so every
                    // button routes through its when branches.
                    ManageAmazonUserScreen(::handleButtonHit, userState)
                }
            }
        }
    }

    /**
     * Logs under the "SubscriptionManager" tag, not this activity's TAG.
     */
    fun showMessage(s: String) {
        Log.d("SubscriptionManager", s)
    }

    /**
     * Only logs a fixed message; nothing in this file calls it.
     */
    fun subscriptionManagerLoaded() {
        showMessage("Subscription Manager Loaded")
    }

    companion object {
        private const val TAG = "ManageAmazonUser"
    }

}
