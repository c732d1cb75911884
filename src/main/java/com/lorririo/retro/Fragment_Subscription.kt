package com.lorririo.retro

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.amazon.device.iap.PurchasingService
import com.android.billingclient.api.SkuDetails
import com.lorririo.common.CommonUtils
import com.lorririo.retro.amazon_iap.AmazonUserState
import com.lorririo.retro.amazon_iap.SubscriptionManager
import com.lorririo.retro.argonui.ArgonWrapper

// TODO: rename this to Fragment_Subscription_{Platform}
class Fragment_Subscription: Fragment() {

    // TODO: how about instantiating conditionally to begin with, and not check for null on use?
    var subscriptionManager: SubscriptionManager? = null

    lateinit var fViewModel: ViewModel_GoogleSub

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to the activity, so purchase state outlives this fragment's view and is shared
        // with anything else using the activity's ViewModelProvider.
        fViewModel = ViewModelProvider(requireActivity())[ViewModel_GoogleSub::class.java]
        return ComposeView(requireContext()).apply {
            val onClick: ((SkuDetails, String) -> Unit)? = if (CommonUtils.sIsGooglePlayServicesAvailable()) {
                { skuDetails, purchaseToken ->
                    fViewModel.launchBillingFlow(requireActivity(), skuDetails, purchaseToken)
                }
            } else null
            // Amazon is only used when Google Play services are not available
            val onAmazonClick: ((String) -> Unit)? = if (!CommonUtils.sIsGooglePlayServicesAvailable() && CommonUtils.sIsAmazonAvailable()) {
                // Assigned while building the Amazon handler, so it is set before setContent below
                // reads it; it stays null on Google or when neither store is available.
                subscriptionManager = SubscriptionManager.getInstance(false);
                { sku ->
                    Log.d("Fragment_Subscription", "Starting subscription UI for $sku")
                    // Returns without the outcome; the purchase result arrives asynchronously
                    // through the Amazon purchasing listener.
                    PurchasingService.purchase(sku)
                }
            } else null
            // The Google handler opens the URL it is given; the Amazon handler ignores its
            // argument and always opens the fixed subscriptions page.
            val onManageSub: ((String) -> Unit)? = if (CommonUtils.sIsGooglePlayServicesAvailable()) {
                { url ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            } else if (CommonUtils.sIsAmazonAvailable()) {
                {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://amazon.com/gp/mas/your-account/myapps/yoursubscriptions/ref=mas_ya_subs")
                    )
                    startActivity(intent)
                }
            } else null
            val onCancelSub: ((String, String) -> Unit)? = if (CommonUtils.sIsGooglePlayServicesAvailable()) {
                { sku, purchaseToken ->
                    fViewModel.cancelSub(requireActivity(), sku, purchaseToken)
                }
            } else null
            setContent {
                ArgonWrapper {
                    // Remembered per composition, so both reset to defaults when the view is
                    // recreated.
                    val subState = remember { mutableStateOf(Info_GoogleSub()) }
                    val amiState = remember { mutableStateOf(AmazonUserState()) }
                    // Runs on every recomposition, handing the manager the current remembered
                    // state object.
                    subscriptionManager?.amazonUserState = amiState.value
                    // Keyed on Unit, so collection starts once per composition and is cancelled
                    // when the view's composition is disposed.
                    LaunchedEffect(Unit) {
                        fViewModel.stateFlow.collect {
                            subState.value = it
                        }
                    }
                    // Null until the LiveData first emits, hence the empty-map fallback.
                    val subs = GameList.sGet().userSubs_LD.observeAsState()
                    Show_SubscriptionStuff(
                        subs = subs.value ?: mapOf(),
                        dataState = subState.value,
                        onClick = onClick,
                        subscriptionManager = subscriptionManager,
                        onAmazonClick = onAmazonClick,
                        onManageSub = onManageSub,
                        onCancelSub = onCancelSub,
                    )
                }
            }
        }
    }
}
